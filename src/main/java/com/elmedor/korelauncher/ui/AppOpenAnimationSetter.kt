/*
 * Adapts LauncherViewModel.setAppOpenAnimation into an (AppOpenAnimation) -> Unit function that
 * forwards each value unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.AppOpenAnimation

private class AppOpenAnimationSetter(private val viewModel: LauncherViewModel) : (AppOpenAnimation) -> Unit {
    override fun invoke(value: AppOpenAnimation) {
        viewModel.setAppOpenAnimation(value)
    }
}
