/*
 * Casts each value to LauncherSettings and emits its background type and source as a pair; a value
 * of another type throws ClassCastException.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings

class BackgroundFlowCollector<T>(private val downstream: kotlinx.coroutines.flow.FlowCollector<Pair<BackgroundType, String>>) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val settings = value as LauncherSettings
        downstream.emit((settings.backgroundType to settings.backgroundSource))
    }
}
