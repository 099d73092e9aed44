/*
 * Applies non-blank label overrides by app key. With an empty override map the input list is
 * returned as is, with no copying.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun launcherApps(
    allApps: List<AppInfo>,
    labelOverrides: Map<String, String>
): List<AppInfo> {
    return allApps.let { apps ->
        if (labelOverrides.isEmpty()) {
            apps
        } else {
            apps.map { app ->
                val override = labelOverrides[app.key]?.takeIf { it.isNotBlank() }
                override?.let { app.copy(label = it) } ?: app
            }
        }
    }
}
