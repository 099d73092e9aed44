/*
 * Wraps renaming a folder as a two-string function value, with the folder id first and the new
 * name second.
 */
package com.elmedor.korelauncher.ui

internal class RenameFolderAction(
    private val viewModel: LauncherViewModel,
) : (String, String) -> Unit {
    override fun invoke(folderId: String, name: String) {
        viewModel.renameFolder(folderId, name)
    }
}
