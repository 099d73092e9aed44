/*
 * Maps recent keys to apps in recent order and drops keys that have no matching app.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun recentApps(
    allApps: List<AppInfo>,
    recentKeys: List<String>
): List<AppInfo> {
    val appsByKey = allApps.associateBy { it.key }
    return recentKeys.mapNotNull { key -> appsByKey[key] }
}
