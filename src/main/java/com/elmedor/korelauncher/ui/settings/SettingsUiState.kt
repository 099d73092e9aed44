/*
 * Holds settings navigation state as process-wide Compose snapshot state. The getters hand out the
 * live mutable objects, so any caller's writes reach every reader.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Settings navigation state kept outside of composition.
object SettingsUiState {
    private val expanded = mutableStateMapOf<String, Boolean>()
    private val recentRoutes = mutableStateListOf<String>()
    private val activeRoute = mutableStateOf<String?>(null)

    fun getRecentRoutes(): SnapshotStateList<String> = recentRoutes

    fun getActiveRoute(): MutableState<String?> = activeRoute

    fun getExpanded(): SnapshotStateMap<String, Boolean> = expanded

    // Keeps the four most recently visited routes, newest first.
    fun recordRoute(route: String) {
        // Blank routes, sharehome and themestudio are skipped.
        if (route.isBlank() || route == "sharehome" || route == "themestudio") return
        // Removing first keeps a revisited route from appearing twice.
        recentRoutes.remove(route)
        recentRoutes.add(0, route)
        // Drops the oldest entries from the end.
        while (recentRoutes.size > 4) recentRoutes.removeAt(recentRoutes.lastIndex)
    }
}
