/*
 * Maps each preferences snapshot to its hidden-app set, emitting an empty set rather than null
 * when the key is absent.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class HiddenAppsFlowCollector(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[HomeRepository.Keys.HIDDEN] ?: emptySet())
    }
}
