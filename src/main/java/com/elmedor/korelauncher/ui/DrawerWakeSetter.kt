/*
 * Callable object that forwards each Boolean it receives to `setDrawerWake` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class DrawerWakeSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setDrawerWake(enabled)
	}
}
