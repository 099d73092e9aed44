/*
 * Turns each preferences snapshot into a map of label overrides by decoding the stored
 * label-overrides entry through the repository.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LabelOverridesCollector(
    private val collector: FlowCollector<Map<String, String>>,
    private val repository: HomeRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is unset, the decoder receives null.
        collector.emit(repository.decodeLabelOverrides(value[HomeRepository.Keys.LABEL_OVERRIDES]))
    }
}
