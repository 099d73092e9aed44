/*
 * Forwards the drawer's pinned set from each preferences snapshot to the downstream collector,
 * emitting an empty set when the key is absent.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DrawerPinnedCollector(
    private val collector: FlowCollector<Set<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[HomeRepository.Keys.DRAWER_PINNED].orEmpty())
    }
}
