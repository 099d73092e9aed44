/*
 * Exposes a preferences flow as a flow of drawer tabs, decoding every upstream snapshot for each
 * separate collection.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DrawerTabsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository,
) : Flow<List<DrawerTab>> {
    override suspend fun collect(collector: FlowCollector<List<DrawerTab>>) {
        // Each call subscribes upstream anew, so two collectors each get their own stream.
        upstream.collect(DrawerTabsCollector(collector, repository))
    }
}
