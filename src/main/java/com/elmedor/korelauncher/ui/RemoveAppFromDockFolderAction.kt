/*
 * Wraps removing one app from a dock folder as a two-string function value, with the folder id
 * first and the app id second.
 */
package com.elmedor.korelauncher.ui

internal class RemoveAppFromDockFolderAction(
    private val viewModel: LauncherViewModel,
) : (String, String) -> Unit {
    override fun invoke(folderId: String, appId: String) {
        viewModel.removeAppFromDockFolder(folderId, appId)
    }
}
