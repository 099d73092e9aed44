package com.elmedor.korelauncher.ui

import android.net.Uri

/** Writes an export JSON file from prefs and launcher files, then reports the result to [onDone]. */
internal suspend fun LauncherViewModel.exportBackupAction(uri: Uri, onDone: (Boolean) -> Unit) {
    val ok = exportBackupWork(uri)
    // onDone runs back on the caller's context after the IO work ends.
    onDone(ok)
}
