/*
 * Turns setFocusModeEnabled into a Boolean callback, so a caller can pass its new state directly.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setFocusModeEnabled]. */
private class SetFocusModeEnabled(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setFocusModeEnabled(value)
    }
}
