/*
 * Lets launchAppPair be handed around as an (AppInfo, AppInfo) function value, passing first and
 * second through unchanged and in order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/** Reference to [LauncherViewModel.launchAppPair]. */
private class LaunchAppPair(private val viewModel: LauncherViewModel) :
    (AppInfo, AppInfo) -> Unit {
    override fun invoke(first: AppInfo, second: AppInfo) =
        viewModel.launchAppPair(first, second)
}
