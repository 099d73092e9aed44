package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.ProduceStateScope

import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.data.widgetstudio.WeatherRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Mirrors the repository's weather state into the produced state and refreshes it every 15 minutes.
private suspend fun CoroutineScope.pollWeatherState(
    repository: WeatherRepository,
    produceScope: ProduceStateScope<WeatherInfo>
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
