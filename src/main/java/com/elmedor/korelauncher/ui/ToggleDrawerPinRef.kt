/*
 * Exposes viewModel.toggleDrawerPin as an (AppInfo) -> Unit function, forwarding each app
 * unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

private class ToggleDrawerPinRef(
    private val viewModel: LauncherViewModel
) : (AppInfo) -> Unit {
    override fun invoke(app: AppInfo) {
        viewModel.toggleDrawerPin(app)
    }
}
