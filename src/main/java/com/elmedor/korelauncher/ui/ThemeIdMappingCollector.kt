/*
 * Forwards only the theme ID of each settings value to the wrapped collector, suspending until it
 * accepts.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.FlowCollector

class ThemeIdMappingCollector(private val collector: FlowCollector<String>) : FlowCollector<LauncherSettings> {
    override suspend fun emit(value: LauncherSettings) {
        collector.emit(value.themeId)
    }
}
