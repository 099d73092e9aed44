/*
 * Publishes an interactive menu request for one app at the press offset, replacing any request
 * already held in the shared state.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

private class InteractiveMenuOpener(
    private val app: AppInfo,
    private val selectedApp: MutableState<DrawerMenuRequest?>
) : (Offset) -> Unit {
    override fun invoke(pressOffset: Offset) {
        selectedApp.value = DrawerMenuRequest(app, pressOffset, interactive = true)
    }
}
