/*
 * Waits for the first pointer press, even one another handler already consumed, and returns that
 * change.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun AwaitPointerEventScope.awaitFirstDownChange(): PointerInputChange =
    awaitFirstDown(requireUnconsumed = false)
