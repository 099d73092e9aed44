/*
 * Hands the status bar background opacity unchanged to LauncherViewModel, usable wherever a
 * (Float) -> Unit callback is expected.
 */
package com.elmedor.korelauncher.ui

internal class StatusBarBackgroundOpacitySetter(
	private val viewModel: LauncherViewModel,
) : (Float) -> Unit {
	override fun invoke(value: Float) {
		viewModel.setStatusBarBackgroundOpacity(value)
	}
}
