/*
 * Clears the shared menu request only when it belongs to this app (matched by key) and is
 * non-interactive; interactive requests stay open.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.AppInfo

private class MenuDismissAction(
    private val app: AppInfo,
    private val selectedApp: MutableState<DrawerMenuRequest?>
) : () -> Unit {
    override fun invoke() {
        if (selectedApp.value?.app?.key == app.key && selectedApp.value?.interactive == false) {
            selectedApp.value = null
        }
    }
}
