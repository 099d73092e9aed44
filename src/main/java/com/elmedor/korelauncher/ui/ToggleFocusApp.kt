/*
 * Exposes toggleFocusApp as a one-string callback, sending each package name to the view model
 * unchanged.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.toggleFocusApp]. */
private class ToggleFocusApp(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(packageName: String) {
        viewModel.toggleFocusApp(packageName)
    }
}
