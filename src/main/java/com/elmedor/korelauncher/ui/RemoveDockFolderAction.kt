/*
 * Wraps removing a whole dock folder as a function value that takes the folder id.
 */
package com.elmedor.korelauncher.ui

internal class RemoveDockFolderAction(
    private val viewModel: LauncherViewModel,
) : (String) -> Unit {
    override fun invoke(folderId: String) {
        viewModel.removeDockFolder(folderId)
    }
}
