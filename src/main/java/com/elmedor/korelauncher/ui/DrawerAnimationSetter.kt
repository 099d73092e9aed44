/*
 * Wraps the view model as an `(DrawerAnimation) -> Unit` callback, so each selected animation goes
 * straight to `setDrawerAnimation`.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerAnimation

internal class DrawerAnimationSetter(private val viewModel: LauncherViewModel) : (DrawerAnimation) -> Unit {
	override fun invoke(animation: DrawerAnimation) {
		viewModel.setDrawerAnimation(animation)
	}
}
