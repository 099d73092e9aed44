/*
 * Maps each preferences snapshot to its minimal-app set, emitting an empty set rather than null
 * when the key is absent.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class MinimalAppsFlowCollector(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[HomeRepository.Keys.MINIMAL_APPS] ?: emptySet())
    }
}
