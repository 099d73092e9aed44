package com.elmedor.korelauncher.ui.components

import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo

/**
 * Reordering entries changes their ordinals and the order of values().
 */
enum class WeatherFx { NONE, RAIN, SNOW, SUN }

/** The icon effect for these conditions: rain, snow or a clear sky; NONE for the rest or no reading. */
fun WeatherInfo?.weatherFx(): WeatherFx = when {
    this == null -> WeatherFx.NONE
    isRaining -> WeatherFx.RAIN
    description == "Snow" -> WeatherFx.SNOW
    description == "Clear" -> WeatherFx.SUN
    else -> WeatherFx.NONE
}
