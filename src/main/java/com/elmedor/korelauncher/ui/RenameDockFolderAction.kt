/*
 * Wraps renaming a dock folder as a two-string function value, with the folder id first and the
 * new name second.
 */
package com.elmedor.korelauncher.ui

internal class RenameDockFolderAction(
    private val viewModel: LauncherViewModel,
) : (String, String) -> Unit {
    override fun invoke(folderId: String, name: String) {
        viewModel.renameDockFolder(folderId, name)
    }
}
