package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.runtime.ProduceStateScope
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Mirrors the repository's shared weather state into the produced value and
 * asks the repository to refresh every 15 minutes.
 */
internal suspend fun ProduceStateScope<WeatherInfo?>.refreshWeather(app: KoreApp) {
    // Child coroutine keeps mirroring state while the loop below blocks; both stop with the scope.
    launch { app.weatherRepository.state.collect { value = it } }
    // Ends only on cancellation, which delay observes.
    while (true) {
        app.weatherRepository.refresh()
        delay(15 * 60_000L)
    }
}
