/*
 * Forwards an integer from any (Int) -> Unit caller straight to setFocusEnd, unchanged.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setFocusEnd]. */
private class SetFocusEnd(private val viewModel: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.setFocusEnd(value)
    }
}
