/*
 * Callable object that forwards each Boolean it receives to `setTapSeismicWave` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class TapSeismicWaveSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setTapSeismicWave(enabled)
	}
}
