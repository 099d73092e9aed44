/*
 * Returns true when the app list holds at least one app.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun populateIosHomeAppKeysCheck(
    allApps: List<AppInfo>
): Boolean {
    return allApps.isNotEmpty()
}
