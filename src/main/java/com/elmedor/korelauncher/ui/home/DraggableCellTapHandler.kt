/*
 * Reports a tap on a cell as a window-space point together with the cell's bounds in the window.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

internal class DraggableCellTapHandler(
    val onTap: (Offset, Rect) -> Unit,
    val coordsState: MutableState<LayoutCoordinates?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val inset = HOME_CELL_HIT_INSET.toPx()
        // Without coordinates, the inset local point and Rect.Zero are passed in their place.
        detectTapGestures(
            onTap = { offset ->
                val inner = offset + Offset(inset, inset)
                val windowPoint = coordsState.value?.localToWindow(inner) ?: inner
                onTap(windowPoint, coordsState.value?.boundsInWindow() ?: Rect.Zero)
            },
        )
    }
}
