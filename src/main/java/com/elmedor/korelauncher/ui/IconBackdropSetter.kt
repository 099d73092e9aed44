/*
 * Function object that passes each IconBackdrop value straight through to
 * LauncherViewModel.setIconBackdrop.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.IconBackdrop

private class IconBackdropSetter(private val viewModel: LauncherViewModel) : (IconBackdrop) -> Unit {
    override fun invoke(value: IconBackdrop) {
        viewModel.setIconBackdrop(value)
    }
}
