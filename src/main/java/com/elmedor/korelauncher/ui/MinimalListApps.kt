/*
 * Drops hidden apps first.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun minimalListApps(
    allApps: List<AppInfo>,
    hiddenApps: Set<String>,
    minimalVisibleApps: Set<String>
): List<AppInfo> {
    val nonHiddenApps = allApps.filter { it.key !in hiddenApps }
    // An empty minimal set means every non-hidden app is shown, not none.
    return if (minimalVisibleApps.isEmpty()) {
        nonHiddenApps
    } else {
        nonHiddenApps.filter { it.key in minimalVisibleApps }
    }
}
