/*
 * Emits the hourly counts map for each preferences snapshot, delegating decoding of the stored
 * value to the repository.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HourlyCountsCollector(
    private val downstream: FlowCollector<Map<String, Int>>,
    private val repository: HomeRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent value is passed to decodeCounts as null, so that method decides the result.
        downstream.emit(repository.decodeCounts(value[HomeRepository.Keys.HOURLY_COUNTS]))
    }
}
