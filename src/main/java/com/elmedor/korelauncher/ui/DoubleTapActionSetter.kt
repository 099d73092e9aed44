/*
 * Passes each chosen DoubleTapAction unchanged to LauncherViewModel, usable wherever a
 * (DoubleTapAction) -> Unit callback is expected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DoubleTapAction

internal class DoubleTapActionSetter(
	private val viewModel: LauncherViewModel,
) : (DoubleTapAction) -> Unit {
	override fun invoke(action: DoubleTapAction) {
		viewModel.setDoubleTapAction(action)
	}
}
