/*
 * Bundles the clock's display options into one value compared field by field.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockStyle

/**
 * Defaults: date and battery shown, scale 1f, no background.
 */
data class NativeClockSettings(
    val alignment: ClockAlignment = ClockAlignment.START,
    val style: ClockStyle = ClockStyle.DEFAULT,
    val showDate: Boolean = true,
    val showBattery: Boolean = true,
    val contentScale: Float = 1f,
    val removeBackground: Boolean = true
)
