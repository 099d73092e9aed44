package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.DiscoveryState
import com.elmedor.korelauncher.data.discovery.Suggestion
import com.elmedor.korelauncher.data.discovery.SuggestionEngine

class SuggestionCollector<T>(private val downstream: kotlinx.coroutines.flow.FlowCollector<Suggestion?>) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Casting to the nullable type lets a null state (not loaded yet) give no suggestion
        // instead of throwing.
        downstream.emit((value as DiscoveryState?)?.let { SuggestionEngine.pick(it) })
    }
}
