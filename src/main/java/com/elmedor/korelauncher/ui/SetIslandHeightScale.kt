/*
 * Passes a Float to setIslandHeightScale unchanged; no clamping or validation happens in this
 * wrapper.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandHeightScale]. */
private class SetIslandHeightScale(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        viewModel.setIslandHeightScale(scale)
    }
}
