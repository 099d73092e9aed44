/*
 * Wraps folder deletion as a function value that takes the folder id and forwards it to the view
 * model.
 */
package com.elmedor.korelauncher.ui

internal class DeleteFolderAction(
    private val viewModel: LauncherViewModel,
) : (String) -> Unit {
    override fun invoke(folderId: String) {
        viewModel.deleteFolder(folderId)
    }
}
