/*
 * Parses the stored last-opened text from each preferences snapshot into a key-to-timestamp map
 * and emits it downstream.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastOpenedCollector(
    private val downstream: FlowCollector<Map<String, Long>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent value splits into a single empty line, which is skipped, so the result is an
        // empty map.
        val raw = value[HomeRepository.Keys.LAST_OPENED] ?: ""
        // One "key=timestamp" entry per line; malformed lines are skipped.
        val map = raw.split("\n").mapNotNull { line ->
            val idx = line.indexOf("=")
            // Rejects lines with no "=" and lines with an empty key, such as "=5".
            if (idx <= 0) return@mapNotNull null
            // The split is at the first "=", so "a=5" gives a→5, while "a=5=6" fails the Long
            // parse.
            val ts = line.substring(idx + 1).toLongOrNull() ?: return@mapNotNull null
            // If a key repeats, toMap keeps the timestamp from the last matching line.
            line.substring(0, idx) to ts
        }.toMap()
        downstream.emit(map)
    }
}
