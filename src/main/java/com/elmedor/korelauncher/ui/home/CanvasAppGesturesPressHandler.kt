package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/**
 * Reports the tile as pressed while the pointer is down and as released once it lifts.
 */
private class CanvasAppGesturesPressHandler(
    private val onPressed: (Boolean) -> Unit,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(pressGestureScope: PressGestureScope, offset: Offset) {
        onPressed(true)
        // The result of tryAwaitRelease is ignored, so the pressed state clears whether the
        // pointer lifts or the press is cancelled.
        pressGestureScope.tryAwaitRelease()
        onPressed(false)
    }
}
