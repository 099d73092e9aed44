/*
 * Callable object that forwards each Boolean it receives to `setNeonDragTrail` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class NeonDragTrailSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(enabled: Boolean) {
		viewModel.setNeonDragTrail(enabled)
	}
}
