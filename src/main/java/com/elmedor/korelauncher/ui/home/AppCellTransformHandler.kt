/*
 * Turns pan, pinch and rotate gestures on an app cell into a new FreeTransform, kept in a shared
 * map keyed by cell id. On each gesture event, it selects the cell and reads its stored transform.
 * It then changes the pixel pan into 0..1 coordinates, may snap the point to the grid, and clamps
 * the scale. Finally it writes the result back to the map and reports it.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.elmedor.korelauncher.data.FreeTransform

/** Move + scale + rotate for app cells, optionally snapped to the grid. */
private class AppCellTransformHandler(
    private val cell: HomeCell.App,
    private val transforms: SnapshotStateMap<String, FreeTransform>,
    private val boxW: Float,
    private val boxH: Float,
    private val snapToGrid: Boolean,
    private val columns: Int,
    private val gridRows: Int,
    private val onTransform: (String, FreeTransform) -> Unit,
    private val selected: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, rot ->
            selected.value = cell.id
            // A cell with no stored transform is skipped, but it has already been selected.
            val cur = transforms[cell.id] ?: return@detectTransformGestures
            // Pan is in pixels, so it is divided by the box size, which must be nonzero. For
            // example, 50px in a 500px box moves 0.1, and the result is clamped to 0..1.
            var newXn = (cur.xNorm + pan.x / boxW).coerceIn(0f, 1f)
            var newYn = (cur.yNorm + pan.y / boxH).coerceIn(0f, 1f)
            // Snap to grid if snap mode active.
            if (snapToGrid) {
                val (cx, cy) = snapToGridCenter(newXn, newYn, columns, gridRows)
                newXn = cx
                newYn = cy
            }
            // Zoom multiplies the scale. For example, 2.5 × 1.5 = 3.75, which is clamped to 3.
            // Rotation has no limit and keeps adding up.
            val newScale = (cur.scale * zoom).coerceIn(0.5f, 3f)
            val updated = cur.copy(xNorm = newXn, yNorm = newYn, rotation = cur.rotation + rot, scale = newScale)
            // The map is written first so that the next event reads this value as its starting
            // point.
            transforms[cell.id] = updated
            onTransform(cell.id, updated)
        }
    }
}
