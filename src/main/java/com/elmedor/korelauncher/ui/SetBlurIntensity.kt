/*
 * Forwards a blur intensity value unchanged to LauncherViewModel.setBlurIntensity.
 */
package com.elmedor.korelauncher.ui

internal class SetBlurIntensity(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(intensity: Float) {
        viewModel.setBlurIntensity(intensity)
    }
}
