/*
 * Callable object that forwards each Boolean it receives to `setWeatherIcons` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class WeatherIconsSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setWeatherIcons(on)
	}
}
