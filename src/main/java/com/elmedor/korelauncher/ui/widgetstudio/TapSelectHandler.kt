/*
 * Turns each tap on the element's pointer area into a selection of that element by its id, without
 * moving or editing it.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement

/** Tap → select this element. */
internal class TapSelectHandler(
    private val onSelect: (String) -> Unit,
    private val el: WidgetElement,
) : PointerInputEventHandler {
    /**
     * detectTapGestures keeps listening while this pointer input lives, so every tap reports the
     * id captured at construction.
     */
    override suspend fun PointerInputScope.invoke() = detectTapGestures { onSelect(el.id) }
}
