/*
 * Pairs an import report with a plan that may be null.
 */
package com.elmedor.korelauncher.data

data class LauncherImportResult(
    val plan: LauncherImportPlan?,
    val report: LauncherImportReport,
)
