/*
 * Wraps the view model as an `(AccentChoice) -> Unit` callback that forwards each chosen accent to
 * `setAccent`.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.AccentChoice

internal class AccentSetter(private val viewModel: LauncherViewModel) : (AccentChoice) -> Unit {
	override fun invoke(choice: AccentChoice) {
		viewModel.setAccent(choice)
	}
}
