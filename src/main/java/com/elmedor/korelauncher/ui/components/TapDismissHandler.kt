/*
 * Backdrop tap handler: each tap passes the current dismiss callback to dismissThen, unless
 * outside dismissal is turned off.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Dismisses on a backdrop tap when [dismissOnClickOutside]. */
internal class TapDismissHandler(
    private val dismissOnClickOutside: Boolean,
    private val dismissThen: (() -> Unit) -> Unit,
    private val latestDismiss: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The flag is read on each tap but is fixed when the handler is built, so changing it
        // needs a new handler instance.
        detectTapGestures(onTap = {
            if (dismissOnClickOutside) dismissThen(latestDismiss.value)  // always read current onDismiss
        })
    }
}
