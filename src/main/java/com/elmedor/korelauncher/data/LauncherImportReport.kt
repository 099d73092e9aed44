/*
 * Summarizes one launcher import attempt: its outcome, backup source, counts that default to zero,
 * warnings and summary text.
 */
package com.elmedor.korelauncher.data

data class LauncherImportReport(
    val status: LauncherImportStatus,
    val source: LauncherBackupSource,
    val importedApps: Int = 0,
    val importedFolders: Int = 0,
    val importedDockApps: Int = 0,
    val importedHiddenApps: Int = 0,
    val missingApps: Int = 0,
    val skippedWidgets: Int = 0,
    val warnings: List<String> = emptyList(),
    val summary: String,
) {
    /**
     * True for SUCCESS or PARTIAL; UNSUPPORTED and FAILED count as not applied.
     */
    val applied: Boolean get() = status == LauncherImportStatus.SUCCESS || status == LauncherImportStatus.PARTIAL
}
