/*
 * Hands the liquid glass blur value unchanged to LauncherViewModel as a (Float) -> Unit callback.
 */
package com.elmedor.korelauncher.ui

internal class LiquidGlassBlurSetter(
	private val viewModel: LauncherViewModel,
) : (Float) -> Unit {
	override fun invoke(value: Float) {
		viewModel.setLiquidGlassBlur(value)
	}
}
