/*
 * Pointer handler that selects a sticker when it is tapped, by writing its id into shared
 * selection state, without moving it.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.elmedor.korelauncher.data.FreeSticker

/** Tap to select (no drag) for stickers. */
private class StickerTapHandler(
    private val sticker: FreeSticker,
    private val selected: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The id is taken from the sticker passed in when the handler was built.
        detectTapGestures(onTap = { selected.value = sticker.id })
    }
}
