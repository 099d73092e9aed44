/*
 * Wraps the view model's torch toggle as a no-argument function value.
 */
package com.elmedor.korelauncher.ui

internal class ToggleTorchReference(
    private val viewModel: LauncherViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTorch()
    }
}
