/*
 * Returns true when any app is listed, whatever those apps are.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun migrateClockInstalledCheck(
    allApps: List<AppInfo>
): Boolean {
    return allApps.isNotEmpty()
}
