/*
 * Passes a Float to setIslandWidthScale unchanged; no clamping or validation happens in this
 * wrapper.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandWidthScale]. */
private class SetIslandWidthScale(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        viewModel.setIslandWidthScale(scale)
    }
}
