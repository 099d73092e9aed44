/*
 * Callable object that forwards each Boolean it receives to `setConstellationIdle` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class ConstellationIdleSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setConstellationIdle(on)
	}
}
