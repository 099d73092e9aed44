/*
 * Restores a chosen backup archive on the IO dispatcher and reports success and whether any
 * storage-access grants were skipped. It reads the selected parts, re-registers the skipped URIs,
 * imports settings, applies the home layout, and then calls onDone.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun restoreBackupAndReport(
    viewModel: LauncherViewModel,
    uri: Uri,
    restoreFiles: Boolean,
    restoreSettings: Boolean,
    restoreHome: Boolean,
    onDone: (Boolean, Boolean) -> Unit,
) {
    // This is assigned inside the IO block and read after it completes, so it can already be true
    // even when ok is false.
    var safSkipped = false
    val ok = withContext(Dispatchers.IO) {
        runCatching {
            val archive = readKoreArchiveForRestore(
                viewModel,
                uri,
                restoreFiles,
                restoreSettings,
                restoreHome,
            )
            safSkipped = archive.safSkippedCount > 0
            if (archive.skippedUris.isNotEmpty()) {
                viewModel.settingsRepository.addSafUrisWithoutDialog(archive.skippedUris)
            }
            val s = archive.settings
            if (restoreSettings && s != null) {
                viewModel.settingsRepository.importSettings(s)
            }
            if (restoreHome) {
                viewModel.applyTransferredHomeLayout(s, archive.home, archive.folders)
            } else if (restoreSettings && s != null) {
                // A settings-only restore still reapplies the layout, passing null home items and
                // folders.
                viewModel.applyTransferredHomeLayout(s, homeItems = null, homeFolders = null)
            }
        }.isSuccess
    }
    onDone(ok, safSkipped)
}
