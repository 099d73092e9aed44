/*
 * Wraps the view model as an `(BackgroundType) -> Unit` callback, so any caller expecting that
 * function type can pass each chosen type to `setBackgroundType`.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType

internal class BackgroundTypeSetter(private val viewModel: LauncherViewModel) : (BackgroundType) -> Unit {
	override fun invoke(type: BackgroundType) {
		viewModel.setBackgroundType(type)
	}
}
