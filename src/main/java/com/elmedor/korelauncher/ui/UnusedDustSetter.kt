/*
 * Callable object that forwards each Boolean it receives to `setUnusedDust` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class UnusedDustSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setUnusedDust(on)
	}
}
