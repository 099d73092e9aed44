/*
 * A pointer handler that writes false to the shared startOpen state on every tap. Only taps are
 * handled, so long presses and drags leave the state unchanged.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class RetroHomeTapHandler(
    private val startOpen: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { startOpen.value = false })
    }
}
