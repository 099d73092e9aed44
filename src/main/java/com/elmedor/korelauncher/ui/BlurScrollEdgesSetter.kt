/*
 * Callable object that forwards each Boolean it receives to `setBlurScrollEdges` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class BlurScrollEdgesSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setBlurScrollEdges(on)
	}
}
