/*
 * Adapts a no-argument callback into a Compose pointer-input handler that calls it once for each
 * double tap detected.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Runs [dispatchDoubleTap] when the user double-taps.
 */
internal class DoubleTapGestureHandler(
    private val dispatchDoubleTap: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps waiting for gestures until the pointer scope is cancelled, so
        // this call suspends for the handler's lifetime.
        detectTapGestures(onDoubleTap = { dispatchDoubleTap() })
    }
}
