/*
 * Forwards a font scale value unchanged to LauncherViewModel.setFontScale.
 */
package com.elmedor.korelauncher.ui

internal class SetFontScale(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        viewModel.setFontScale(scale)
    }
}
