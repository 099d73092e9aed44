/*
 * Forwards an integer from any (Int) -> Unit caller to setFocusStart without checking it.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setFocusStart]. */
private class SetFocusStart(private val viewModel: LauncherViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.setFocusStart(value)
    }
}
