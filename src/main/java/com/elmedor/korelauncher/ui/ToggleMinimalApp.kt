/*
 * Passes an app's package name, as given, to LauncherViewModel.toggleMinimalApp.
 */
package com.elmedor.korelauncher.ui

internal class ToggleMinimalApp(private val viewModel: LauncherViewModel) : (String) -> Unit {
    override fun invoke(packageName: String) {
        viewModel.toggleMinimalApp(packageName)
    }
}
