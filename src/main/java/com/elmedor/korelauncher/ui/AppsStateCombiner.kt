/*
 * Bundles the five drawer inputs into one array in parameter order, so readers must index it by
 * position.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal suspend fun combineAppsState(apps: List<AppInfo>, query: String, hidden: Set<String>, order: List<String>, usageSignals: DrawerUsageSignals): Array<out Any?> =
    arrayOf(apps, query, hidden, order, usageSignals)
