/*
 * Callable object that forwards each Boolean it receives to `setWallpaperParallax` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class WallpaperParallaxSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setWallpaperParallax(enabled)
	}
}
