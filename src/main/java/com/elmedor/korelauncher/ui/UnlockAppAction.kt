/*
 * Wraps unlocking an app as a function value that hands the given AppInfo to the view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal class UnlockAppAction(
    private val viewModel: LauncherViewModel,
) : (AppInfo) -> Unit {
    override fun invoke(info: AppInfo) {
        viewModel.unlockApp(info)
    }
}
