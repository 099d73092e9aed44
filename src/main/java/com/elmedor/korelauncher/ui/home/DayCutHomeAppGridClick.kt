/*
 * Used for the icon tap: it reports the bound app to the callback, then sets the shared flag false
 * to hide the list.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.AppInfo

internal class DayCutHomeAppGridClick(
    private val onAppClick: (AppInfo) -> Unit,
    private val app: AppInfo,
    private val showAppsDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAppClick(app)
        showAppsDelegate.value = false
    }
}
