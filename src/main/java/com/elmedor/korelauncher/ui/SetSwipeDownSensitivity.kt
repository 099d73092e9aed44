/*
 * Forwards a swipe-down sensitivity value unchanged to LauncherViewModel.setSwipeDownSensitivity.
 */
package com.elmedor.korelauncher.ui

internal class SetSwipeDownSensitivity(private val viewModel: LauncherViewModel) : (Float) -> Unit {
    override fun invoke(sensitivity: Float) {
        viewModel.setSwipeDownSensitivity(sensitivity)
    }
}
