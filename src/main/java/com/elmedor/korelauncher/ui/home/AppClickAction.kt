/*
 * Binds one app to a click callback as a no-argument action that forwards it.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

internal class AppClickAction(
    private val onAppClick: (AppInfo) -> Unit,
    private val app: AppInfo,
) : () -> Unit {
    override fun invoke() = onAppClick(app)
}
