/*
 * Forwards the selected ThemeMode unchanged to LauncherViewModel, so it can be passed wherever a
 * (ThemeMode) -> Unit is expected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.ThemeMode

internal class ThemeModeSetter(
	private val viewModel: LauncherViewModel,
) : (ThemeMode) -> Unit {
	override fun invoke(mode: ThemeMode) {
		viewModel.setThemeMode(mode)
	}
}
