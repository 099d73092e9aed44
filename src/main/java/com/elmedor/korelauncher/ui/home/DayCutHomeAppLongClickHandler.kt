/*
 * Supplies the pointer handler for one app row: it runs tap detection inside the pointer scope and
 * forwards long presses to the callback.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.elmedor.korelauncher.data.AppInfo

internal class DayCutHomeAppLongClickHandler(
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val app: AppInfo,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only onLongPress is given, so plain taps get no callback here; each long press passes
        // its offset along with the bound app.
        detectTapGestures(onLongPress = DayCutHomeAppLongClickOffset(onAppLongClick, app))
    }
}
