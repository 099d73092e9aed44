/*
 * Callable object that forwards each Boolean it receives to `setForceStopFracture` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class ForceStopFractureSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setForceStopFracture(on)
	}
}
