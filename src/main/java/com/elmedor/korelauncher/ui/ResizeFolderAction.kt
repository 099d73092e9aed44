/*
 * Wraps folder resizing as a function value that takes the folder id followed by the column count
 * and then the row count.
 */
package com.elmedor.korelauncher.ui

internal class ResizeFolderAction(
    private val viewModel: LauncherViewModel,
) : (String, Int, Int) -> Unit {
    override fun invoke(folderId: String, columns: Int, rows: Int) {
        viewModel.resizeFolder(folderId, columns, rows)
    }
}
