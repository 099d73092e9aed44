/*
 * Forwards the chosen icon shape to the view model; usable as a plain callback.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.IconShape

class IconShapeSetter(private val viewModel: LauncherViewModel) : (IconShape) -> Unit {
    override fun invoke(shape: IconShape) {
        viewModel.setIconShape(shape)
    }
}
