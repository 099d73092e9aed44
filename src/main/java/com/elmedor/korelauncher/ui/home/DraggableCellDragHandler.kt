/*
 * Turns a long press followed by a drag on a home grid cell into hold, lift, move, drop and cancel
 * callbacks, keeping the gesture's progress in the passed-in states. A long press resets those
 * states and records the start column, row, grab point and window start point. Each drag step adds
 * to the offset and path length, lifts the cell once 24 px is reached, and then reports positions.
 * Release drops a lifted cell and otherwise reports a tap-hold.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import kotlin.math.hypot

internal class DraggableCellDragHandler(
    val cell: HomeCell,
    val widgetsLocked: Boolean,
    val onHoldStart: (Offset) -> Unit,
    val dragState: MutableState<Offset>,
    val travelledState: MutableState<Float>,
    val liftedState: MutableState<Boolean>,
    val currentCellState: State<HomeCell>,
    val startColState: MutableState<Int>,
    val startRowState: MutableState<Int>,
    val grabOffsetState: MutableState<Offset>,
    val coordsState: MutableState<LayoutCoordinates?>,
    val startWindowState: MutableState<Offset>,
    val onDrop: (Offset) -> Unit,
    val onTapHold: (Offset) -> Unit,
    val onHoldCancel: () -> Unit,
    val onCancel: () -> Unit,
    val onHoldDragStart: () -> Unit,
    val onDragStart: (Offset) -> Unit,
    val onDragMove: (Offset, Float, Float, Float, Float) -> Unit,
    val cellWpxLiveState: State<Float>,
    val cellHpxLiveState: State<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val isWidgetCell = cell is HomeCell.Widget || cell is HomeCell.KoreWidget ||
            cell is HomeCell.NativeWidget || cell is HomeCell.Stack
        // Widget, KoreWidget, NativeWidget and Stack cells get no detector at all while widgets
        // are locked.
        if (widgetsLocked && isWidgetCell) return
        // Every detector offset is shifted by this inset on both axes before it is stored or
        // mapped to the window.
        val inset = HOME_CELL_HIT_INSET.toPx()
        detectDragGesturesAfterLongPress(
            onDragStart = { offset ->
                val inner = offset + Offset(inset, inset)
                dragState.value = Offset.Zero
                travelledState.value = 0f
                liftedState.value = false
                startColState.value = currentCellState.value.col
                startRowState.value = currentCellState.value.row
                grabOffsetState.value = inner
                startWindowState.value = coordsState.value?.localToWindow(inner) ?: inner
                onHoldStart(startWindowState.value)
            },
            onDragEnd = {
                if (liftedState.value) {
                    // The drop point is the window start plus the total drag, so a start of (100,
                    // 200) with a drag of (30, -10) drops at (130, 190).
                    onDrop(startWindowState.value + dragState.value)
                } else {
                    // A press released before 24 px of travel counts as a tap-hold at the start
                    // point.
                    onTapHold(startWindowState.value)
                }
            },
            onDragCancel = {
                onHoldCancel()
                if (liftedState.value) onCancel()
            },
            onDrag = { change, amount ->
                change.consume()
                dragState.value += amount
                travelledState.value += hypot(amount.x.toDouble(), amount.y.toDouble()).toFloat()
                // The cell lifts once the finger has travelled 24 px in total.
                if (!liftedState.value && travelledState.value >= 24f) {
                    // Lifting happens at most once per gesture, because onDragStart resets the
                    // flag.
                    liftedState.value = true
                    onHoldDragStart()
                    onDragStart(startWindowState.value)
                }
                if (liftedState.value) {
                    // The live sizes are read on every move, so a size change mid-drag shows up in
                    // the next positions.
                    val cellWuse = cellWpxLiveState.value
                    val cellHuse = cellHpxLiveState.value
                    val sc = startColState.value
                    val sr = startRowState.value
                    val grabUse = grabOffsetState.value
                    // The args are the window point, then the dragged cell centre and grab point
                    // in grid pixels: with sc = 2, a width of 100, drag x 30 and grab x 40, centre
                    // x is 280 and grab x is 270.
                    onDragMove(
                        startWindowState.value + dragState.value,
                        sc * cellWuse + dragState.value.x + cellWuse / 2f,
                        sr * cellHuse + dragState.value.y + cellHuse / 2f,
                        sc * cellWuse + grabUse.x + dragState.value.x,
                        sr * cellHuse + grabUse.y + dragState.value.y,
                    )
                }
            },
        )
    }
}
