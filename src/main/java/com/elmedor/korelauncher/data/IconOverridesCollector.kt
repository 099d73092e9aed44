/*
 * Parses the stored icon-overrides text of each preferences snapshot into a map and emits it
 * downstream.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IconOverridesCollector(
    private val collector: FlowCollector<Map<String, String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Overrides are stored one per line as key=value; lines without a key are skipped.
        val encoded = value[HomeRepository.Keys.ICON_OVERRIDES].orEmpty()
        collector.emit(
            encoded
                .split("\n")
                .filter { it.isNotBlank() }
                .mapNotNull { line ->
                    val split = line.indexOf("=")
                    // Splits at the first '=', so "a=b=c" gives "a" to "b=c"; a line with no '='
                    // is dropped, and a later duplicate key wins in toMap.
                    if (split <= 0) null else line.substring(0, split) to line.substring(split + 1)
                }.toMap(),
        )
    }
}
