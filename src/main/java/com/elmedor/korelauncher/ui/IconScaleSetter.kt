/*
 * Forwards a chosen icon scale unchanged to the view model.
 */
package com.elmedor.korelauncher.ui

class IconScaleSetter(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        viewModel.setIconScale(scale)
    }
}
