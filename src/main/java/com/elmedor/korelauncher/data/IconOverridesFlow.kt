/*
 * Adapts a preferences flow into a flow of icon-override maps, giving each collection a fresh
 * IconOverridesCollector around the downstream collector.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IconOverridesFlow(private val upstream: Flow<Preferences>) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) = upstream.collect(IconOverridesCollector(collector))
}
