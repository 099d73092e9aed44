/*
 * Callable object that forwards each Boolean it receives to `setDrawerHaptics` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class DrawerHapticsSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setDrawerHaptics(enabled)
	}
}
