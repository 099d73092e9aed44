/*
 * Callable object that passes the hour unchanged to `setScheduleDarkStart`, with no range check.
 */
package com.elmedor.korelauncher.ui

internal class ScheduleDarkStartSetter(private val viewModel: LauncherViewModel) : (Int) -> Unit {
	override fun invoke(hour: Int) {
		viewModel.setScheduleDarkStart(hour)
	}
}
