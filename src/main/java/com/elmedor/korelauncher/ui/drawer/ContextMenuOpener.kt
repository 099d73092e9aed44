package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

// Opens a non-interactive menu for the app at the pointer position.
private class ContextMenuOpener(
    private val app: AppInfo,
    private val selectedApp: MutableState<DrawerMenuRequest?>
) : (Offset) -> Unit {
    override fun invoke(pressOffset: Offset) {
        // Non-interactive, so MenuDismissAction for the same app key clears it on dismissal.
        selectedApp.value = DrawerMenuRequest(app, pressOffset, interactive = false)
    }
}
