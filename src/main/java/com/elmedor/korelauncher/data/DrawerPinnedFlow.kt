/*
 * Wraps a preferences flow so that collecting it yields the drawer's pinned set; each collection
 * collects upstream through a fresh DrawerPinnedCollector.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class DrawerPinnedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(DrawerPinnedCollector(collector))
    }
}
