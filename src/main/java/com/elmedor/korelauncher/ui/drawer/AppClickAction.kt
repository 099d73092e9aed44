/*
 * Binds one app to a click callback so a no-argument call forwards it.
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

private class AppClickAction(
    private val onAppClick: (AppInfo) -> Unit,
    private val app: AppInfo
) : () -> Unit {
    override fun invoke() {
        onAppClick(app)
    }
}
