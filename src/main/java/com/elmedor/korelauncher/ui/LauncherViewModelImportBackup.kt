/*
 * Imports a launcher backup the user picked. On the IO dispatcher it finds a file name, then
 * streams the file into LauncherBackupImporter along with the current apps, grid columns and
 * effective home rows. It applies the resulting plan to the home repository, and passes a report
 * to onDone. If the stream cannot be opened, or any step throws, the result is a FAILED report
 * with an UNKNOWN source instead of an exception.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns

import com.elmedor.korelauncher.data.LauncherBackupImporter
import com.elmedor.korelauncher.data.LauncherBackupSource
import com.elmedor.korelauncher.data.LauncherImportReport
import com.elmedor.korelauncher.data.LauncherImportStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LauncherViewModel.importLauncherBackupFlow(
    uri: Uri,
    onDone: (LauncherImportReport) -> Unit
) {
    val report = withContext(Dispatchers.IO) {
        runCatching {
            val context = getApplication<Application>()
            // Uses the provider's display name when the query returns a row, and otherwise falls
            // back to the URI's last path segment.
            val fileName = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?: uri.lastPathSegment
            // If openInputStream returns null, the import is skipped and the "could not be opened"
            // report below is used.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                LauncherBackupImporter.importBackup(
                    input = inputStream,
                    fileName = fileName,
                    installedApps = launcherApps.value,
                    targetColumns = settings.value.gridColumns,
                    targetRows = effectiveHomeRows()
                )
            }?.let { import ->
                // The stream is already closed before the plan is applied.
                val plan = import.plan
                // The plan is applied only when it exists and the report marks it as applied.
                // Otherwise the report is passed on unchanged.
                if (plan != null && import.report.applied) {
                    homeRepository.applyLauncherImport(plan)
                }
                import.report
            } ?: LauncherImportReport(
                status = LauncherImportStatus.FAILED,
                source = LauncherBackupSource.UNKNOWN,
                summary = "The selected backup could not be opened."
            )
        }.getOrElse { error ->
            LauncherImportReport(
                status = LauncherImportStatus.FAILED,
                source = LauncherBackupSource.UNKNOWN,
                summary = "Launcher import failed safely: ${error.message ?: "invalid backup"}."
            )
        }
    }
    // onDone runs after withContext returns, in the caller's context rather than on the IO
    // dispatcher.
    onDone(report)
}
