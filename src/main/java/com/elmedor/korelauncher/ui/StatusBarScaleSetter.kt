/*
 * Callable object that passes the scale unchanged to `setStatusBarScale`, with no clamping.
 */
package com.elmedor.korelauncher.ui

internal class StatusBarScaleSetter(private val viewModel: LauncherViewModel) : (Float) -> Unit {
	override fun invoke(scale: Float) {
		viewModel.setStatusBarScale(scale)
	}
}
