/*
 * Resolves each background type and source pair to a color through the view model's settings
 * repository, emitting null when no color is returned.
 */
package com.elmedor.korelauncher.ui

class BackgroundColorCollector<T>(private val downstream: kotlinx.coroutines.flow.FlowCollector<Long?>, private val viewModel: LauncherViewModel) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val color = viewModel.settingsRepository.backgroundColor(
            (value as kotlin.Pair<com.elmedor.korelauncher.data.settings.BackgroundType, String>).first,
            value.second
        )
        // Treat the ARGB int as an unsigned 32-bit value
        downstream.emit(color?.toLong()?.and(0xffffffffL))
    }
}
