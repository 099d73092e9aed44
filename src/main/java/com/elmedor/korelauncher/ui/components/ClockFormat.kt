package com.elmedor.korelauncher.ui.components

import android.text.format.DateFormat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.elmedor.korelauncher.data.settings.ClockHourFormat

val LocalClockHourFormat = compositionLocalOf { ClockHourFormat.SYSTEM }

/** Whether clocks use 24-hour time, per [LocalClockHourFormat] or, for SYSTEM, the device setting. */
@Composable
fun clockIs24Hour(): Boolean = when (LocalClockHourFormat.current) {
    ClockHourFormat.H24 -> true
    ClockHourFormat.H12 -> false
    // The device setting is read on each composition; H24 and H12 ignore it.
    ClockHourFormat.SYSTEM -> DateFormat.is24HourFormat(LocalContext.current)
}

/** Hour pattern for the current clock format. */
@Composable
fun clockHourPattern(): String = if (clockIs24Hour()) "HH" else "hh"

/**
 * The 12-hour pattern is unpadded "h" (9:05), while 24-hour pads (09:05); clockHourPattern always
 * pads.
 */
@Composable
fun clockTimePattern(): String = if (clockIs24Hour()) "HH:mm" else "h:mm"
