/*
 * Boolean callback that forwards each value unchanged to LauncherViewModel.setIdleShimmer.
 */
package com.elmedor.korelauncher.ui

private class IdleShimmerSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setIdleShimmer(value)
    }
}
