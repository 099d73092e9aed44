/*
 * Ends a cell drag by clearing the shared dragged-app state to null.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.AppInfo

private class CellDragEndAction(
    private val dragApp: MutableState<AppInfo?>
) : () -> Unit {
    override fun invoke() {
        dragApp.value = null
    }
}
