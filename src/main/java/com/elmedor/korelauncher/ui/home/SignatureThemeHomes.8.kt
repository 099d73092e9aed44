package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.util.Date
import kotlinx.coroutines.delay

@Composable
private fun rememberSignatureClock(): Date {
    val now = remember { mutableStateOf(Date()) }
    LaunchedEffect(Unit) {
        while (true) {
            now.value = Date()
            // Sleep until the start of the next minute.
            delay(60_000 - System.currentTimeMillis() % 60_000)
        }
    }
    // Reading the state here recomposes callers whenever the loop stores a new Date.
    return now.value
}

private fun signatureWeather(description: String?, tempC: Int?): String = buildString {
    append(description ?: "No advisories")
    // Only null is skipped; a zero temperature still appends "  ·  0°".
    if (tempC != null) append("  ·  $tempC°")
}
