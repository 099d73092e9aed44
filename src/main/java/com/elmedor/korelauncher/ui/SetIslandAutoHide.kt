/*
 * Wraps setIslandAutoHide as a Boolean callback; the flag reaches the view model exactly as given.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandAutoHide]. */
private class SetIslandAutoHide(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setIslandAutoHide(value)
    }
}
