/*
 * Exposes viewModel.renameDrawerTab as a function taking the old then the new tab name, in that
 * order.
 */
package com.elmedor.korelauncher.ui

private class RenameDrawerTabRef(
    private val viewModel: LauncherViewModel
) : (String, String) -> Unit {
    override fun invoke(oldName: String, newName: String) {
        viewModel.renameDrawerTab(oldName, newName)
    }
}
