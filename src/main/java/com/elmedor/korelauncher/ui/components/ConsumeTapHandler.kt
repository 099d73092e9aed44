/*
 * Runs tap detection with an empty callback, so taps on the panel are handled here and trigger
 * nothing.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Swallows taps on the dialog panel. */
internal object ConsumeTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { /* consume */ })
    }
}
