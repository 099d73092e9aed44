/*
 * Turns a settings flow into a flow of theme IDs, emitting one for every settings value in order,
 * repeats included.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeIdFlow(private val source: Flow<LauncherSettings>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ThemeIdMappingCollector(collector))
    }
}
