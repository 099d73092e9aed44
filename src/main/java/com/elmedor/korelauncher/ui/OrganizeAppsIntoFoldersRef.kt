package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class OrganizeAppsIntoFoldersRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    () -> Unit {
    /**
     * Takes no arguments; any result is delivered later through the organize result state.
     */
    override operator fun invoke() {
        viewModel.organizeAppsIntoFolders()
    }
}
