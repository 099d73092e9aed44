/*
 * Function object that passes a picked video Uri to the view model's video background import.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

internal class ImportVideoBackground(private val viewModel: LauncherViewModel) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        viewModel.importVideoBackground(uri)
    }
}
