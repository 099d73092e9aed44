/*
 * Turns each preferences snapshot into a list of drawer tabs by decoding the stored drawer-tabs
 * entry through the repository.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DrawerTabsCollector(
    private val collector: FlowCollector<List<DrawerTab>>,
    private val repository: HomeRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is unset, the decoder receives null.
        collector.emit(repository.decodeDrawerTabs(value[HomeRepository.Keys.DRAWER_TABS]))
    }
}
