/*
 * Adds a long-press-then-drag gesture to a drawer item, keeping each gesture's progress in
 * MutableStates owned by the caller so it can read the offset, the distance and whether the item
 * is lifted between events. A gesture ends in one of three ways: a long click if the item never
 * lifted, onDragEnd if it did, or a cancel.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Long-press shows a preview; dragging 24px past that lifts the item and reports
 * its window position through the drag callbacks.
 */
fun Modifier.drawerDragItem(
    haptics: HapticFeedback,
    onLongPressPreview: (Offset) -> Unit,
    dragState: MutableState<Offset>,
    travelledState: MutableState<Float>,
    liftedState: MutableState<Boolean>,
    coordsState: MutableState<LayoutCoordinates?>,
    startWindowState: MutableState<Offset>,
    onDragEnd: () -> Unit,
    onLongClick: (Offset) -> Unit,
    onLongPressDismiss: () -> Unit,
    onDragCancel: () -> Unit,
    onDragStart: (Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
): Modifier = pointerInput(Unit) {
    // The detector calls onDragStart once the long press is recognised, then onDrag for each
    // movement, then onDragEnd or onDragCancel, and the resets in onDragStart rely on that order.
    detectDragGesturesAfterLongPress(
        onDragStart = {
            dragState.value = Offset.Zero
            travelledState.value = 0f
            liftedState.value = false
            startWindowState.value =
                coordsState.value?.let {
                    // Window position of the item's centre: for example, a 100x60 item maps local
                    // (50, 30) to the window. With no coordinates attached, the start falls back
                    // to Offset.Zero.
                    it.localToWindow(Offset(it.size.width / 2f, it.size.height / 2f))
                } ?: Offset.Zero
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onLongPressPreview(startWindowState.value)
        },
        onDragEnd = {
            if (liftedState.value) {
                onDragEnd()
            } else {
                // If the finger is released before 24px of travel, the release counts as a long
                // click at the item centre, even if the finger moved a little.
                onLongClick(startWindowState.value)
            }
        },
        onDragCancel = {
            onLongPressDismiss()
            if (liftedState.value) onDragCancel()
        },
        onDrag = { change, drag ->
            change.consume()
            dragState.value = dragState.value + drag
            travelledState.value =
                travelledState.value +
                    kotlin.math.hypot(drag.x.toDouble(), drag.y.toDouble()).toFloat()
            if (!liftedState.value && travelledState.value >= 24f) {
                // The travel distance is the path length, not the net displacement, so moves of
                // (3,4) then (-3,-4) give 10px even though the offset is back to zero. Setting
                // lifted here makes this branch run only once per gesture.
                liftedState.value = true
                onLongPressDismiss()
                onDragStart(startWindowState.value)
            }
            if (liftedState.value) {
                // Reports the item centre plus the summed drag, not the raw pointer: a start of
                // (200, 400) with a drag of (30, -10) gives (230, 390).
                onDragMove(startWindowState.value + dragState.value)
            }
        },
    )
}
