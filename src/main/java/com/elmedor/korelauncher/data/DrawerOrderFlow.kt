/*
 * Exposes the drawer order as a Flow. Each collect call collects the upstream preferences through
 * a fresh DrawerOrderCollector, so no decoding happens until collection.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DrawerOrderFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(DrawerOrderCollector(collector))
    }
}
