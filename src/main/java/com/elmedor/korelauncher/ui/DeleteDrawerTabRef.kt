/*
 * Exposes viewModel.deleteDrawerTab as a (String) -> Unit function, forwarding the tab name.
 */
package com.elmedor.korelauncher.ui

private class DeleteDrawerTabRef(
    private val viewModel: LauncherViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.deleteDrawerTab(name)
    }
}
