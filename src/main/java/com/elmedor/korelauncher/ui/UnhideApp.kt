/*
 * Passes the given AppInfo straight to LauncherViewModel.unhideApp, and can be used as an
 * (AppInfo) -> Unit callable.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

internal class UnhideApp(private val viewModel: LauncherViewModel) : (AppInfo) -> Unit {
    override fun invoke(app: AppInfo) {
        viewModel.unhideApp(app)
    }
}
