/*
 * The launchable apps minus those whose key is hidden, in their original order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun visibleApps(
    launchableApps: List<AppInfo>,
    hiddenKeys: Set<String>,
): List<AppInfo> = launchableApps.filterNot { it.key in hiddenKeys }
