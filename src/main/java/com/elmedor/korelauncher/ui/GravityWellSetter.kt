/*
 * Callable object that forwards each Boolean it receives to `setGravityWell` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class GravityWellSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setGravityWell(on)
	}
}
