/*
 * Listens for vertical drags and sets the shared Boolean state to true when a single drag event
 * moves down more than 6 px; nothing here sets it back to false.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Opens the control center once a vertical drag moves down by more than 6 px. */
internal class VerticalDragHandler(private val showControlCenterDelegate: MutableState<Boolean>) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val state = showControlCenterDelegate
        detectVerticalDragGestures(
            onVerticalDrag = { change, dragAmount -> onVerticalDrag(state, change, dragAmount) },
        )
    }

    private fun onVerticalDrag(
        state: MutableState<Boolean>,
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        // dragAmount is the y change of one event, positive downward: steps of 4 then 5 px never
        // trigger, while one 7 px step does.
        if (dragAmount > 6) state.value = true
    }
}
