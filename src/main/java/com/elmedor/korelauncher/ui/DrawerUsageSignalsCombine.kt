/*
 * Wraps launch counts, last-used times and pin counts into one DrawerUsageSignals value.
 */
package com.elmedor.korelauncher.ui

internal suspend fun drawerUsageSignalsCombine(
    launches: Map<String, Int>,
    lastUsed: Map<String, Long>,
    pinCounts: Map<String, Int>,
): DrawerUsageSignals = DrawerUsageSignals(
    launches,
    lastUsed,
    pinCounts,
)
