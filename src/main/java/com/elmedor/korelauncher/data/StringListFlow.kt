/*
 * Wraps a preferences flow as a flow of string lists, routing every upstream snapshot through a
 * DockAppsCollector bound to the downstream collector.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringListFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(DockAppsCollector(collector))
    }
}
