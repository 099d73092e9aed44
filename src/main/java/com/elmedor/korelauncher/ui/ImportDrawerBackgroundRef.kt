/*
 * Function value that forwards each chosen Uri to importDrawerBackground on the held view model.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

internal class ImportDrawerBackgroundRef(private val viewModel: LauncherViewModel?) : Function1<Uri, Unit> {
    override fun invoke(p0: Uri) {
        viewModel!!.importDrawerBackground(p0)
    }
}
