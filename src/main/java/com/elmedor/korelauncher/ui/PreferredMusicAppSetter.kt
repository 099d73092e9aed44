/*
 * Passes the chosen package name unchanged to LauncherViewModel's preferred music app setter,
 * usable as a (String) -> Unit callback.
 */
package com.elmedor.korelauncher.ui

internal class PreferredMusicAppSetter(
	private val viewModel: LauncherViewModel,
) : (String) -> Unit {
	override fun invoke(packageName: String) {
		viewModel.setPreferredMusicApp(packageName)
	}
}
