/*
 * Forwards a chosen BlurStyle to the view model, and can be passed as a (BlurStyle) -> Unit
 * lambda.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BlurStyle

internal class SetBlurStyle(private val viewModel: LauncherViewModel) : (BlurStyle) -> Unit {
    override fun invoke(style: BlurStyle) {
        viewModel.setBlurStyle(style)
    }
}
