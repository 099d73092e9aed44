/*
 * Wraps clearing a folder's image as a function value that takes the folder id.
 */
package com.elmedor.korelauncher.ui

internal class ClearFolderImageAction(
    private val viewModel: LauncherViewModel,
) : (String) -> Unit {
    override fun invoke(folderId: String) {
        viewModel.clearFolderImage(folderId)
    }
}
