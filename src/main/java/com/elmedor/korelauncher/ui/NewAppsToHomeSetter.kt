/*
 * Forwards the new apps to home flag unchanged to LauncherViewModel as a (Boolean) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

internal class NewAppsToHomeSetter(
	private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
	override fun invoke(value: Boolean) {
		viewModel.setNewAppsToHome(value)
	}
}
