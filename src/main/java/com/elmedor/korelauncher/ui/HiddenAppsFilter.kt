package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/**
 * Filters [apps] down to only those whose [AppInfo.key] appears in [hiddenKeys].
 */
internal fun filterHiddenApps(
    apps: List<AppInfo>,
    hiddenKeys: Set<String>,
): List<AppInfo> = apps.filter { it.key in hiddenKeys }
