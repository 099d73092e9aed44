/*
 * Callable object that forwards each Boolean it receives to `setDrawerTabSlam` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class DrawerTabSlamSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setDrawerTabSlam(enabled)
	}
}
