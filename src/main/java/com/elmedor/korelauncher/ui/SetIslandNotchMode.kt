/*
 * Wraps setIslandNotchMode as a (Boolean) -> Unit, forwarding the flag unchanged to the view
 * model.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandNotchMode]. */
private class SetIslandNotchMode(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setIslandNotchMode(value)
    }
}
