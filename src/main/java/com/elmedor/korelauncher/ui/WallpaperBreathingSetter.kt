/*
 * Callable object that forwards each Boolean it receives to `setWallpaperBreathing` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class WallpaperBreathingSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setWallpaperBreathing(enabled)
	}
}
