/*
 * Opens a pointer-event scope, suspends until the next pointer event arrives, then returns that
 * event.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitOnePointerEvent(): PointerEvent = awaitPointerEventScope {
    awaitPointerEvent()
}
