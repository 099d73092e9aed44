/*
 * Hands a notch tap GestureAction and its target string, both unchanged, to LauncherViewModel as
 * one two-argument callback.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.GestureAction

internal class NotchTapSetter(
	private val viewModel: LauncherViewModel,
) : (GestureAction, String) -> Unit {
	override fun invoke(action: GestureAction, target: String) {
		viewModel.setNotchTap(action, target)
	}
}
