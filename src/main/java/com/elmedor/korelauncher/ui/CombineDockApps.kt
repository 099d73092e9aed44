/*
 * Turns installed apps, hidden keys and launch counts into the dock's app list, and hidden apps
 * are never included.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.LauncherSettings

// Smart dock picks the most launched visible apps; otherwise the dock follows the saved key order.
internal suspend fun combineDockApps(
    apps: List<AppInfo>,
    keys: List<String>,
    hiddenKeys: Set<String>,
    counts: Map<String, Int>,
    settings: LauncherSettings,
): List<AppInfo> {
    val visibleApps = apps.filter { app -> app.key !in hiddenKeys }
    if (settings.smartDockEnabled) {
        // The limit always falls between 8 and 10: 4 columns gives 8, and 12 columns gives 10.
        val limit = settings.gridColumns.coerceIn(3, 10).coerceAtLeast(8)
        // Apps with equal counts, including never-launched apps at 0, are sorted by lowercase
        // label.
        return visibleApps
            .sortedWith(
                compareByDescending<AppInfo> { app -> counts[app.key] ?: 0 }
                    .thenBy { app -> app.label.lowercase() },
            )
            .take(limit)
    } else {
        val byKey = visibleApps.associateBy { item -> item.key }
        // Keys without a visible app are dropped, and a duplicate key repeats its app.
        return keys.mapNotNull { key -> byKey[key] }
    }
}
