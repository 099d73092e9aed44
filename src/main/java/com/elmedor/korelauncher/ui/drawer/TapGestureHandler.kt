/*
 * Suspends inside tap detection for the given pointer scope and runs an empty onTap handler for
 * each tap detected.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes taps without acting on them.
internal object TapGestureHandler {
    suspend operator fun invoke(
        scope: PointerInputScope
    ) = scope.detectTapGestures(
        onTap = { }
    )
}
