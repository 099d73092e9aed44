/*
 * Hands the liquid glass reflection value unchanged to LauncherViewModel as a (Float) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

internal class LiquidGlassReflectionSetter(
	private val viewModel: LauncherViewModel,
) : (Float) -> Unit {
	override fun invoke(value: Float) {
		viewModel.setLiquidGlassReflection(value)
	}
}
