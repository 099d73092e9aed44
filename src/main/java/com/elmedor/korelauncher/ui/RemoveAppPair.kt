/*
 * Exposes removeAppPair as a one-string callback; the package name reaches the view model
 * untouched.
 */
package com.elmedor.korelauncher.ui

/** Reference to [LauncherViewModel.removeAppPair]. */
private class RemoveAppPair(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(packageName: String) {
        viewModel.removeAppPair(packageName)
    }
}
