package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class DeleteKoreWidgetRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (String) -> Unit {
    /**
     * The id is passed unchecked; empty or unknown ids are not filtered here.
     */
    override operator fun invoke(id: String) {
        viewModel.deleteKoreWidget(id)
    }
}
