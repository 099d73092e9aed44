/*
 * Wraps setting a folder's colour as a function value that takes the folder id and a FolderColor,
 * and passes both unchanged to setFolderColorFor.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.FolderColor

internal class SetFolderColorForAction(
    private val viewModel: LauncherViewModel,
) : (String, FolderColor) -> Unit {
    override fun invoke(folderId: String, color: FolderColor) {
        viewModel.setFolderColorFor(folderId, color)
    }
}
