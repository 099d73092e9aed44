/*
 * Normalized backup contents: placements, folders, nullable dock and hidden app lists, a skipped
 * widget count and warnings.
 */
package com.elmedor.korelauncher.data

data class NormalizedLauncherBackup(
    val source: LauncherBackupSource,
    val placements: List<NormalizedLauncherPlacement>,
    val folders: List<NormalizedLauncherFolder>,
    val dockApps: List<LauncherAppReference>?,
    val hiddenApps: List<LauncherAppReference>?,
    val skippedWidgetCount: Int,
    val warnings: List<String>,
)
