package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Position-based trigger capture: attach [modifier] to the trigger composable,
 * then read [bounds] at click-time.
 */
class KoreTriggerBounds {
    /**
     * Stays Rect.Zero until the trigger is first laid out, so a click before placement reads an
     * empty rect.
     */
    var bounds: Rect = Rect.Zero
        private set

    val modifier: Modifier
        get() = Modifier.onGloballyPositioned { coords ->
            // Bounds are captured in window coordinates.
            bounds = coords.boundsInWindow()
        }
}
