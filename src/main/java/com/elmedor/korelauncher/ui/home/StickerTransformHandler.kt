/*
 * Applies pan, pinch and rotate gestures to one sticker in a shared list. It replaces that entry
 * with a moved, scaled and rotated copy and reports the copy through the callback.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.elmedor.korelauncher.data.FreeSticker

/** Move + scale + rotate via detectTransformGestures. */
private class StickerTransformHandler(
    private val sticker: FreeSticker,
    private val stickers: SnapshotStateList<FreeSticker>,
    private val boxW: Float,
    private val boxH: Float,
    private val onUpdateSticker: (FreeSticker) -> Unit,
    private val selected: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, rot ->
            selected.value = sticker.id
            // The entry is looked up by id on every event, because the list holds the latest
            // values and the captured sticker does not.
            val idx = stickers.indexOfFirst { it.id == sticker.id }
            // A sticker that is no longer in the list is ignored, but it stays selected.
            if (idx < 0) return@detectTransformGestures
            val cur = stickers[idx]
            val newX = (cur.xNorm + pan.x / boxW).coerceIn(0f, 1f)
            val newY = (cur.yNorm + pan.y / boxH).coerceIn(0f, 1f)
            // For example, 0.4 × 0.5 = 0.2, which is clamped up to 0.3.
            val newScale = (cur.scale * zoom).coerceIn(0.3f, 4f)
            val updated = cur.copy(xNorm = newX, yNorm = newY, rotation = cur.rotation + rot, scale = newScale)
            stickers[idx] = updated
            onUpdateSticker(updated)
        }
    }
}
