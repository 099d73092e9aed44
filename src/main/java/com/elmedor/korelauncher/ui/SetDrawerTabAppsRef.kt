/*
 * Exposes viewModel.setDrawerTabApps as a function taking a tab name and its app list.
 */
package com.elmedor.korelauncher.ui

private class SetDrawerTabAppsRef(
    private val viewModel: LauncherViewModel
) : (String, List<String>) -> Unit {
    override fun invoke(name: String, apps: List<String>) {
        viewModel.setDrawerTabApps(name, apps)
    }
}
