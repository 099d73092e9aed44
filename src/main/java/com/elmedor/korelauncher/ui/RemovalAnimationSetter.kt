/*
 * Adapts LauncherViewModel.setRemovalAnimation into a single-argument function object that
 * forwards each RemovalAnimation unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.RemovalAnimation

private class RemovalAnimationSetter(private val viewModel: LauncherViewModel) : (RemovalAnimation) -> Unit {
    override fun invoke(value: RemovalAnimation) {
        viewModel.setRemovalAnimation(value)
    }
}
