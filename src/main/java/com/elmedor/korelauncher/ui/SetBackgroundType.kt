/*
 * Forwards a selected BackgroundType to the view model, and can be used wherever a
 * (BackgroundType) -> Unit is expected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType

internal class SetBackgroundType(private val viewModel: LauncherViewModel) : (BackgroundType) -> Unit {
    override fun invoke(type: BackgroundType) {
        viewModel.setBackgroundType(type)
    }
}
