/*
 * Forwards a Float to setIslandOffsetX unchanged, so it can serve as a (Float) -> Unit; no bounds
 * apply here.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.setIslandOffsetX]. */
private class SetIslandOffsetX(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setIslandOffsetX(value)
    }
}
