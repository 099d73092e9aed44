package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/**
 * Drag moves the element by the drag delta, given as fractions of the canvas
 * size. Every drag event also selects it.
 */
internal class DragMoveHandler(
    private val onSelect: (String) -> Unit,
    private val el: WidgetElement,
    private val onMove: (String, Float, Float) -> Unit,
    private val wPx: Float,
    private val hPx: Float,
) : PointerInputEventHandler {
    /**
     * Each change is consumed so enclosing pointer handlers do not also react to it.
     */
    override suspend fun PointerInputScope.invoke() = detectDragGestures { change, drag ->
        change.consume()
        onSelect(el.id)
        // Fraction of canvas size: 50 px across a 200 px wide canvas gives 0.25.
        onMove(el.id, drag.x / wPx, drag.y / hPx)
    }
}
