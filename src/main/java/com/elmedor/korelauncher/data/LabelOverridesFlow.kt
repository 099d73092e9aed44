/*
 * Exposes a preferences flow as a flow of label-override maps, decoding every upstream snapshot
 * for each separate collection.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LabelOverridesFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        // Each call subscribes upstream anew, so two collectors each get their own stream.
        upstream.collect(LabelOverridesCollector(collector, repository))
    }
}
