/*
 * Forwards the liquid glass on/off flag unchanged to LauncherViewModel.setLiquidGlass.
 */
package com.elmedor.korelauncher.ui

internal class SetLiquidGlass(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setLiquidGlass(enabled)
    }
}
