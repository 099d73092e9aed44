package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Observes pointer events on the Initial pass without consuming them and
 * records the x position of the first pressed pointer, or null when none is pressed.
 */
internal suspend fun AwaitPointerEventScope.trackDockMagnify(
    magnifyX: MutableState<Float?>,
) {
    // Never returns; this runs until the surrounding pointer-input coroutine is cancelled.
    while (true) {
        // Initial pass sees events before children, and nothing is consumed, so icon taps still
        // work.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val pos = event.changes.firstOrNull { it.pressed }?.position
        // Becomes null as soon as no pointer is pressed.
        magnifyX.value = pos?.x
    }
}
