package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class ApplyIconPackRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    suspend (String?) -> Unit {
    /**
     * Null is passed straight through to the view model; it is not replaced here.
     */
    override suspend operator fun invoke(packageName: String?) =
        viewModel.applyIconPack(packageName)
}
