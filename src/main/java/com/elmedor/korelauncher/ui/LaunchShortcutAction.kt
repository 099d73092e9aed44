/*
 * Wraps shortcut launching as a function value that hands the given AppShortcut to the view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppShortcut

internal class LaunchShortcutAction(
    private val viewModel: LauncherViewModel,
) : (AppShortcut) -> Unit {
    override fun invoke(shortcut: AppShortcut) {
        viewModel.launchShortcut(shortcut)
    }
}
