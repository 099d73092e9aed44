/*
 * Hands the raw stored value to repository.decodeCounts, which gets null when the key was never
 * written, and emits the decoded map, so HomeRepository alone defines the format.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Decodes the stored launch counts from each preferences snapshot
public class LaunchCountsFlowCollector(
    private val downstream: FlowCollector<Map<String, Int>>,
    private val repository: HomeRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(repository.decodeCounts(value[HomeRepository.Keys.LAUNCH_COUNTS]))
    }
}
