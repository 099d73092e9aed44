/*
 * Exposes viewModel.createDrawerTab as a two-argument function, passing the name and app list
 * unchanged.
 */
package com.elmedor.korelauncher.ui

private class CreateDrawerTabRef(
    private val viewModel: LauncherViewModel
) : (String, List<String>) -> Unit {
    override fun invoke(name: String, apps: List<String>) {
        viewModel.createDrawerTab(name, apps)
    }
}
