/*
 * Suggests up to eight apps that are neither on home nor hidden, most launched first.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.HomeLayout

internal suspend fun suggestedApps(
    launchableApps: List<AppInfo>,
    layout: HomeLayout,
    hiddenKeys: Set<String>,
    frecency: Map<String, Int>,
): List<AppInfo> {
    val allKeys = layout.allKeys
    // An app with no count sorts as 0. For example, counts of 3, 0 and 0 put the counted app
    // first, then the other two alphabetically, ignoring case.
    return launchableApps
        .asSequence()
        .filterNot { it.key in allKeys || it.key in hiddenKeys }
        .sortedWith(compareByDescending<AppInfo> { frecency[it.key] ?: 0 }.thenBy { it.label.lowercase() })
        .take(8)
        .toList()
}
