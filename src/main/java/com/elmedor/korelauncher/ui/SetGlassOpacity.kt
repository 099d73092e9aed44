/*
 * Forwards a glass opacity value unchanged to LauncherViewModel.setGlassOpacity.
 */
package com.elmedor.korelauncher.ui

internal class SetGlassOpacity(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(opacity: Float) {
        viewModel.setGlassOpacity(opacity)
    }
}
