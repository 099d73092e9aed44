/*
 * Exposes the stored widget stacks as a flow; each collect starts one upstream collection and
 * passes the repository along to decode every snapshot.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flows
public class WidgetStacksFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository
) : Flow<List<WidgetStack>> {
    override suspend fun collect(collector: FlowCollector<List<WidgetStack>>) {
        upstream.collect(WidgetStacksFlowCollector(collector, repository))
    }
}
