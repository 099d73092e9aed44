/*
 * Ends widget editing by setting editWidgetId to null whenever a tap is detected on this pointer
 * input area.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.editWidgetTapHandler(
    editWidgetId: MutableState<String?>
) {
    detectTapGestures(onTap = { editWidgetId.value = null })
}
