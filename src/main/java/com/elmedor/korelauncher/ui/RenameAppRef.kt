/*
 * Exposes viewModel.renameApp as a two-argument function, and the nullable name is forwarded as
 * given, null included.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

private class RenameAppRef(
    private val viewModel: LauncherViewModel
) : (AppInfo, String?) -> Unit {
    override fun invoke(app: AppInfo, name: String?) {
        viewModel.renameApp(app, name)
    }
}
