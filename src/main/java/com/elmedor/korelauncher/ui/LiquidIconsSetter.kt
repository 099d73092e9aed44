/*
 * Boolean callback that forwards each value unchanged to LauncherViewModel.setLiquidIcons.
 */
package com.elmedor.korelauncher.ui

private class LiquidIconsSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setLiquidIcons(value)
    }
}
