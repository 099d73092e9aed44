/*
 * Turns nullable DiscoveryState values into nullable suggestions through SuggestionCollector,
 * which emits the SuggestionEngine pick per state, or null for a null state.
 */
package com.elmedor.korelauncher.ui

class SuggestionFlow(private val source: kotlinx.coroutines.flow.Flow<com.elmedor.korelauncher.data.discovery.DiscoveryState?>) : kotlinx.coroutines.flow.Flow<com.elmedor.korelauncher.data.discovery.Suggestion?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.elmedor.korelauncher.data.discovery.Suggestion?>) {
        source.collect(SuggestionCollector(collector))
    }
}
