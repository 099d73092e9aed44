/*
 * Keeps a Compose-state clock that refreshes at each minute boundary, and builds a weather line
 * from an optional description and Celsius temperature.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import java.util.Date
import kotlinx.coroutines.delay

@Composable
private fun rememberPremiumMinuteClock(): Date {
    // Reading clock.value on return subscribes the caller, so each update recomposes it.
    val clock = remember { mutableStateOf(Date()) }
    // Runs once while composed; leaving composition cancels the loop at its delay.
    LaunchedEffect(Unit) {
        while (true) {
            clock.value = Date()
            // Sleep until the start of the next minute.
            delay(60_000 - (System.currentTimeMillis() % 60_000))
        }
    }
    return clock.value
}

/**
 * Example: null and 21 give "Clear focus  ·  21°"; a null temperature drops the separator.
 */
private fun weatherLine(description: String?, tempC: Int?): String =
    buildString {
        append(description ?: "Clear focus")
        if (tempC != null) {
            append("  ·  ")
            append("${tempC.toInt()}°")
        }
    }
