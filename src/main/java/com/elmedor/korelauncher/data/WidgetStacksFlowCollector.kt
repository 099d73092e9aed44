/*
 * Hands the raw stored value to repository.decodeStacks, which gets null when the key was never
 * written, and emits the decoded list, so HomeRepository alone defines the format.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Decodes the stored widget stacks from each preferences snapshot
public class WidgetStacksFlowCollector(
    private val downstream: FlowCollector<List<WidgetStack>>,
    private val repository: HomeRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(repository.decodeStacks(value[HomeRepository.Keys.WIDGET_STACKS]))
    }
}
