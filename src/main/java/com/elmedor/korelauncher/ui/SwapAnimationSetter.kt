/*
 * Adapts LauncherViewModel.setSwapAnimation into a single-argument function object that forwards
 * each SwapAnimation unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.SwapAnimation

private class SwapAnimationSetter(private val viewModel: LauncherViewModel) : (SwapAnimation) -> Unit {
    override fun invoke(value: SwapAnimation) {
        viewModel.setSwapAnimation(value)
    }
}
