/*
 * Exposes a preferences flow as a flow of home layouts; every collection goes upstream through a
 * new LayoutCollector, which decodes each snapshot with the repository.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LayoutFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository,
) : Flow<HomeLayout?> {
    override suspend fun collect(collector: FlowCollector<HomeLayout?>) {
        upstream.collect(LayoutCollector(collector, repository))
    }
}
