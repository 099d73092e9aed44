/*
 * Forwards an AppInfo to the view model's toggleDock and can be passed as an (AppInfo) -> Unit
 * callback.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

private class ToggleDockFunction(private val viewModel: LauncherViewModel) : (AppInfo) -> Unit {
    override fun invoke(app: AppInfo) { viewModel.toggleDock(app) }
}
