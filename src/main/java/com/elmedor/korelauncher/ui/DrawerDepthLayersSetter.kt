/*
 * Callable object that forwards each Boolean it receives to `setDrawerDepthLayers` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class DrawerDepthLayersSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setDrawerDepthLayers(enabled)
	}
}
