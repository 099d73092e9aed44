package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class ResetIconFxRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) : () -> Unit {
    /**
     * Takes no arguments and holds no state except the view model reference.
     */
    override operator fun invoke() {
        viewModel.resetIconFx()
    }
}
