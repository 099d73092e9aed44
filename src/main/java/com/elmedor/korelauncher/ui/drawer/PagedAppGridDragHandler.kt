/*
 * Gives each app cell in a paged grid the same long-press lift behaviour, plus paging and
 * reordering while the app is lifted. Each move while lifted reports the touch position and calls
 * edgeFlip. When the touch is outside the home zone, it also calls liveReorder. On release, the
 * final position goes to handleDrop. draggingKeyState marks the lifted app, and edgeSinceState is
 * shared with those helpers.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates

import com.elmedor.korelauncher.data.AppInfo

import kotlinx.coroutines.CoroutineScope

fun Modifier.pagedAppGridDrag(
    haptics: HapticFeedback,
    onLongPressPreview: (AppInfo, Offset) -> Unit,
    app: AppInfo,
    dragState: MutableState<Offset>,
    travelledState: MutableState<Float>,
    liftedState: MutableState<Boolean>,
    coordsState: MutableState<LayoutCoordinates?>,
    startWindowState: MutableState<Offset>,
    onLongClick: (AppInfo, Offset) -> Unit,
    isOverHomeZone: () -> Boolean,
    onDragEnd: () -> Unit,
    onReorder: (List<String>) -> Unit,
    items: SnapshotStateList<AppInfo>,
    onDragCancel: () -> Unit,
    edgeSinceState: MutableState<Long?>,
    draggingKeyState: MutableState<String?>,
    onLongPressDismiss: (AppInfo) -> Unit,
    onDragStart: (AppInfo, Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    pagerState: PagerState,
    pageCount: Int,
    coroutineScope: CoroutineScope,
    pagerBoundsState: MutableState<Rect?>,
    columns: Int,
    perPage: Int,
): Modifier = pointerInput(app.key, pageCount, columns, perPage) {
    // Because the detector is keyed on app.key and the grid sizes, it restarts when any of them
    // changes, so its lambdas never keep an outdated app or layout.
    detectDragGesturesAfterLongPress(
        onDragStart = {
            dragState.value = Offset.Zero
            travelledState.value = 0f
            liftedState.value = false
            startWindowState.value =
                coordsState.value?.let {
                    // Uses the cell centre in window coordinates, or Offset.Zero when no
                    // coordinates are attached.
                    it.localToWindow(Offset(it.size.width / 2f, it.size.height / 2f))
                } ?: Offset.Zero
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onLongPressPreview(app, startWindowState.value)
        },
        onDragEnd = {
            if (liftedState.value) {
                // The drop position is recomputed as the start plus the summed drag, which is the
                // same value last sent to onDragMove. handleDrop receives the isOverHomeZone
                // function itself, not its current result.
                handleDrop(
                    isOverHome = isOverHomeZone,
                    onLeaveDrawer = onDragEnd,
                    onReorder = onReorder,
                    items = items,
                    onReset = onDragCancel,
                    edgeSinceState = edgeSinceState,
                    draggingKeyState = draggingKeyState,
                    touchWindow = startWindowState.value + dragState.value,
                )
            } else {
                // If the drag ended before 24px of travel, it counts as a long click on this app
                // at the cell centre.
                onLongClick(app, startWindowState.value)
            }
        },
        onDragCancel = {
            onLongPressDismiss(app)
            if (liftedState.value) {
                // The key is cleared only when the app was lifted, because draggingKeyState is set
                // only at the moment of lifting.
                draggingKeyState.value = null
                onDragCancel()
            }
        },
        onDrag = { change, drag ->
            change.consume()
            dragState.value = dragState.value + drag
            travelledState.value =
                travelledState.value +
                    kotlin.math.hypot(drag.x.toDouble(), drag.y.toDouble()).toFloat()
            if (!liftedState.value && travelledState.value >= 24f) {
                // This runs once per gesture: it dismisses the preview, records this app's key as
                // the dragged one, then starts the drag from the cell centre.
                liftedState.value = true
                onLongPressDismiss(app)
                draggingKeyState.value = app.key
                onDragStart(app, startWindowState.value)
            }
            if (liftedState.value) {
                val touchWindow = startWindowState.value + dragState.value
                onDragMove(touchWindow)
                // edgeFlip runs on every lifted move, even over the home zone.
                edgeFlip(
                    pagerState = pagerState,
                    pageCount = pageCount,
                    coroutineScope = coroutineScope,
                    pagerBoundsState = pagerBoundsState,
                    edgeSinceState = edgeSinceState,
                    touchWindow = touchWindow,
                )
                // Reordering is skipped while the touch is over the home zone, so the grid order
                // stays unchanged there.
                if (!isOverHomeZone()) {
                    liveReorder(
                        columns = columns,
                        pagerState = pagerState,
                        perPage = perPage,
                        items = items,
                        pagerBoundsState = pagerBoundsState,
                        draggingKeyState = draggingKeyState,
                        touchWindow = touchWindow,
                    )
                }
            }
        },
    )
}
