/*
 * Maps gestures on the free-form home grid. A double tap calls onDoubleTap, and a tap clears both
 * the edited and previewed widget ids. A long press on an empty cell calls onEmptyLongPress,
 * unless gravity well mode is on. In that mode, a press on an empty cell instead publishes the
 * finger position in gravityFinger until release.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.freeFormTapHandler(
    onDoubleTap: () -> Unit,
    gravityWell: Boolean,
    items: List<HomeCell>,
    cellWpx: Float,
    cellHpx: Float,
    onEmptyLongPress: () -> Unit,
    gravityFinger: MutableState<Offset?>,
    editWidgetId: MutableState<String?>,
    previewWidgetId: MutableState<String?>
) {
    detectTapGestures(
        onDoubleTap = { onDoubleTap() },
        onLongPress = { pos ->
            if (!gravityWell && !isCellOccupied(items, pos, cellWpx, cellHpx)) onEmptyLongPress()
        },
        onPress = { pos ->
            // Track the finger on empty cells while it is held down, then clear it on release.
            if (gravityWell && !isCellOccupied(items, pos, cellWpx, cellHpx)) {
                gravityFinger.value = pos
                tryAwaitRelease()
                gravityFinger.value = null
            }
        },
        onTap = { editWidgetId.value = null; previewWidgetId.value = null },
    )
}

/** Whether [pos] (in grid pixels) falls inside any of [items]' spans. */
internal fun isCellOccupied(items: List<HomeCell>, pos: Offset, cellWpx: Float, cellHpx: Float): Boolean {
    // Zero or negative cell sizes cannot be divided into columns or rows, so every position is
    // treated as free.
    if (cellWpx <= 0f || cellHpx <= 0f) return false
    // For example, x = 250 with cellWpx = 100 gives column 2, and an item at col 1 with spanX 2
    // covers columns 1 and 2.
    val col = (pos.x / cellWpx).toInt()
    val row = (pos.y / cellHpx).toInt()
    return items.any { col in it.col until it.col + it.spanX && row in it.row until it.row + it.spanY }
}
