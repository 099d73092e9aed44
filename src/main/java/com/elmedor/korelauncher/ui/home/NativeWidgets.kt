package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.data.widgetstudio.WeatherRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Mirrors the repository's weather state into the produced state and refreshes it every 15 minutes.
private suspend fun CoroutineScope.pollWeatherState(
    repository: WeatherRepository,
    produceScope: ProduceStateScope<WeatherInfo?>
) {
    // Collect in a child coroutine; collect never returns, so inline it would block the refresh
    // loop.
    launch {
        repository.state.collect { produceScope.value = it }
    }
    while (true) {
        // Refreshes once immediately, before the first wait.
        repository.refresh()
        // 15 × 60 × 1000 = 900,000 ms.
        delay(15 * 60 * 1000L)
    }
}

/**
 * A static local invalidates the whole subtree under its provider when the value changes. Without
 * a provider, readers get a default-constructed NativeClockSettings.
 */
val LocalNativeClockSettings: ProvidableCompositionLocal<NativeClockSettings> =
    staticCompositionLocalOf { NativeClockSettings() }

val LocalNativeClockActions: ProvidableCompositionLocal<NativeClockActions> =
    staticCompositionLocalOf { NativeClockActions() }

/**
 * Stays false unless a caller provides true.
 */
val LocalNativeWidgetPreview: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }
