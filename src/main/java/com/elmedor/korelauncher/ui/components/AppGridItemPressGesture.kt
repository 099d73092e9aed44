package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// Keeps the item marked as pressed until the press is released or cancelled.
internal suspend fun PressGestureScope.awaitPressRelease(pressed: MutableState<Boolean>) {
    pressed.value = true
    tryAwaitRelease()
    // Reached after either release or cancel; tryAwaitRelease's result is ignored.
    pressed.value = false
}
