package com.elmedor.korelauncher.data.widgetstudio

/**
 * Current conditions at the device's location, as [WeatherRepository] reads them.
 *
 * @property temperatureC air temperature in whole degrees Celsius.
 * @property description short readable condition, e.g. "Partly cloudy".
 * @property humidity relative humidity in percent.
 * @property isRaining drizzle, rain, showers or a storm (not snow).
 */
data class WeatherInfo(
    val temperatureC: Int,
    val description: String,
    val humidity: Int,
    val isRaining: Boolean,
)
