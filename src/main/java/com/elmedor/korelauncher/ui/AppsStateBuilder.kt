/*
 * Builds the app drawer's UI state from a positional array of combined inputs and the settings.
 * Hidden apps are dropped first; a blank query sorts the rest by the chosen drawer sort, while any
 * other query filters by label.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.currentHomeTimeBucket
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.LauncherSettings

internal fun buildAppsState(
    os: Array<Any?>,
    settings: LauncherSettings,
): AppsUiState {
    // Slots 0 to 4 must hold apps, query, hidden keys, custom order and usage signals, in that
    // order.
    val apps = os[0] as List<AppInfo>
    val query = os[1] as String
    val hiddenKeys = os[2] as Set<String>
    val customOrder = os[3] as List<String>
    val drawerSignals = os[4] as DrawerUsageSignals
    val counts = drawerSignals.counts

    val base =
        apps.filter { it.key !in hiddenKeys }

    return when {
        // Only an empty source list with no query counts as loading; if every app is hidden, Empty
        // comes back instead.
        apps.isEmpty() && query.isBlank() -> AppsUiState.Loading
        else -> {
            val filtered =
                if (query.isBlank()) {
                    when (settings.drawerSort) {
                        // Negated counts sort descending: A=5, B=5, C=2 yields A and B by label,
                        // then C.
                        DrawerSort.MOST_USED ->
                            base.sortedWith(
                                compareBy<AppInfo> { -(counts.getOrDefault(it.key, 0)) }
                                    .thenBy { it.label.lowercase() },
                            )
                        DrawerSort.CUSTOM -> {
                            // A repeated key keeps its last index; unlisted apps get Int.MAX_VALUE
                            // and follow all listed ones.
                            val order = customOrder.withIndex().associate { (idx, key) -> key to idx }
                            base.sortedWith(
                                compareBy<AppInfo> { order[it.key] ?: Int.MAX_VALUE }
                                    .thenBy { it.label.lowercase() },
                            )
                        }
                        DrawerSort.SUGGESTED -> {
                            // Launch counts for the current time bucket lead; total count, then
                            // label, break ties.
                            val bucket = currentHomeTimeBucket()
                            base.sortedWith(
                                compareBy<AppInfo> {
                                    -(drawerSignals.hourly["$bucket|${it.key}"] ?: 0)
                                }
                                    .thenBy { -(counts.getOrDefault(it.key, 0)) }
                                    .thenBy { it.label.lowercase() },
                            )
                        }
                        // Apps with no recorded open default to 0L and sort last.
                        DrawerSort.RECENTLY_USED ->
                            base.sortedWith(
                                compareBy<AppInfo> { -(drawerSignals.lastOpened[it.key] ?: 0L) }
                                    .thenBy { it.label.lowercase() },
                            )
                        DrawerSort.RECENT ->
                            base.sortedWith(
                                compareByDescending<AppInfo> { it.installTime }
                                    .thenBy { it.label.lowercase() },
                            )
                        else -> base.sortedBy { it.label.lowercase() }
                    }
                } else {
                    // Search results keep the incoming order, not the drawer sort; surrounding
                    // spaces in the query are trimmed.
                    base.filter {
                        it.label.contains(query.trim(), ignoreCase = true)
                    }
                }
            if (filtered.isEmpty()) {
                AppsUiState.Empty(query)
            } else {
                AppsUiState.Success(filtered)
            }
        }
    }
}
