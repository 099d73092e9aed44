package com.elmedor.korelauncher.ui.drawer

import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

// Starts dragging the app's cell from the given position.
private class CellDragStartAction(
    private val onCellDragStart: (AppInfo, Offset) -> Unit,
    private val app: AppInfo
) : (Offset) -> Unit {
    /**
     * Passes the press offset through unchanged, together with the bound app.
     */
    override fun invoke(offset: Offset) {
        onCellDragStart(app, offset)
    }
}
