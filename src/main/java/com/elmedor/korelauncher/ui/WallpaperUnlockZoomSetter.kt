/*
 * Callable object that forwards each Boolean it receives to `setWallpaperUnlockZoom` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class WallpaperUnlockZoomSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setWallpaperUnlockZoom(enabled)
	}
}
