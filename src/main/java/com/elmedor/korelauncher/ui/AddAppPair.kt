/*
 * Adapts a LauncherViewModel to a two-argument function type, forwarding both apps to addAppPair
 * in their given order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/** Reference to [LauncherViewModel.addAppPair]. */
private class AddAppPair(private val viewModel: LauncherViewModel) :
    (AppInfo, AppInfo) -> Unit {
    override fun invoke(first: AppInfo, second: AppInfo) {
        viewModel.addAppPair(first, second)
    }
}
