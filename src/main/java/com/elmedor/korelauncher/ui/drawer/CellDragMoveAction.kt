/*
 * Tracks a cell drag by overwriting the shared drag position with each offset received.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class CellDragMoveAction(
    private val dragPos: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        dragPos.value = offset
    }
}
