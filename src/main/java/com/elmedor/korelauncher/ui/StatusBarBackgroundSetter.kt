/*
 * Forwards the status bar background flag unchanged to LauncherViewModel as a (Boolean) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

internal class StatusBarBackgroundSetter(
	private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
	override fun invoke(value: Boolean) {
		viewModel.setStatusBarBackground(value)
	}
}
