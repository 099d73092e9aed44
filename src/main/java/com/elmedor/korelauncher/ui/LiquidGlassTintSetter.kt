/*
 * Hands the liquid glass tint value unchanged to LauncherViewModel as a (Float) -> Unit callback.
 */
package com.elmedor.korelauncher.ui

internal class LiquidGlassTintSetter(
	private val viewModel: LauncherViewModel,
) : (Float) -> Unit {
	override fun invoke(value: Float) {
		viewModel.setLiquidGlassTint(value)
	}
}
