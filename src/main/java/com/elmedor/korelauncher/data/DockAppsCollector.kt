/*
 * Turns each preferences snapshot into the dock list: the stored string is split on newlines,
 * blank entries are dropped, and an absent key gives an empty list.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DockAppsCollector(
    private val collector: FlowCollector<List<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[HomeRepository.Keys.DOCK_APPS]
                ?.split("\n")
                ?.filter { it.isNotBlank() }
                .orEmpty(),
        )
    }
}
