/*
 * Forwards the home layout lock flag unchanged to LauncherViewModel as a (Boolean) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

internal class HomeLayoutLockedSetter(
	private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
	override fun invoke(value: Boolean) {
		viewModel.setHomeLayoutLocked(value)
	}
}
