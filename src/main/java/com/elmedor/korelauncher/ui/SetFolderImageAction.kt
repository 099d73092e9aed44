/*
 * Wraps setting a folder's image as a function value that takes the folder id and an image Uri.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

internal class SetFolderImageAction(
    private val viewModel: LauncherViewModel,
) : (String, Uri) -> Unit {
    override fun invoke(folderId: String, image: Uri) {
        viewModel.setFolderImage(folderId, image)
    }
}
