/*
 * Passes a Float straight to setIslandScale, letting it serve as a (Float) -> Unit.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandScale]. */
private class SetIslandScale(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        viewModel.setIslandScale(scale)
    }
}
