/*
 * Maps each preferences snapshot to the drawer order as a list of entries, emitting one list per
 * snapshot.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DrawerOrderCollector(
    private val downstream: FlowCollector<List<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Text such as "a\n\nb\n" yields [a, b], since blank lines are dropped; an absent value
        // yields an empty list.
        downstream.emit(value[HomeRepository.Keys.DRAWER_ORDER]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList())
    }
}
