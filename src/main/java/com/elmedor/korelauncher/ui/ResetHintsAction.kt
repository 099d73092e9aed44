/*
 * No-argument callable that calls `resetHints` once on each invocation.
 */
package com.elmedor.korelauncher.ui

internal class ResetHintsAction(private val viewModel: LauncherViewModel) : () -> Unit {
	override fun invoke() {
		viewModel.resetHints()
	}
}
