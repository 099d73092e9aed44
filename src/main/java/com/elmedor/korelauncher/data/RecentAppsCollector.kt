/*
 * Maps each preferences snapshot to the list of recent app entries, emitting one list per
 * snapshot.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RecentAppsCollector(
    private val downstream: FlowCollector<List<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Blank lines are dropped, so "x\n\ny" gives [x, y]; an absent value gives an empty list.
        downstream.emit(value[HomeRepository.Keys.RECENT_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList())
    }
}
