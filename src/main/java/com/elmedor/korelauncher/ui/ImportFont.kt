/*
 * Callable wrapper that forwards a chosen font Uri to LauncherViewModel.importFont.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

internal class ImportFont(private val viewModel: LauncherViewModel) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        viewModel.importFont(uri)
    }
}
