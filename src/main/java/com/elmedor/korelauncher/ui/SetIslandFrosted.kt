/*
 * Wraps setIslandFrosted as a Boolean callback, passing the flag to the view model as given.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandFrosted]. */
private class SetIslandFrosted(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setIslandFrosted(value)
    }
}
