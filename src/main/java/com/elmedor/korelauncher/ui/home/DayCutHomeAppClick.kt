/*
 * Wraps a click callback with one app, so a tap reports that app and then hides the app list.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.AppInfo

internal class DayCutHomeAppClick(
    private val onAppClick: (AppInfo) -> Unit,
    private val app: AppInfo,
    private val showAppsDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAppClick(app)
        showAppsDelegate.value = false
    }
}
