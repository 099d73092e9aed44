/*
 * Forwards the infinite scroll flag unchanged to LauncherViewModel through a (Boolean) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

internal class InfiniteScrollSetter(
	private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
	override fun invoke(value: Boolean) {
		viewModel.setInfiniteScroll(value)
	}
}
