/*
 * Callable object that passes the zoom unchanged to `setWallpaperZoom`, with no clamping.
 */
package com.elmedor.korelauncher.ui

internal class WallpaperZoomSetter(private val viewModel: LauncherViewModel) : (Float) -> Unit {
	override fun invoke(zoom: Float) {
		viewModel.setWallpaperZoom(zoom)
	}
}
