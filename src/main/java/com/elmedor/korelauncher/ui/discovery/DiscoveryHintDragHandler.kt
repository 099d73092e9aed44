/*
 * Turns horizontal pointer drags into an offset held in a shared Animatable. While the finger is
 * down, the handler moves the offset directly. When the drag ends, it either animates the offset
 * off screen and reports the shown suggestion as dismissed, or springs it back to zero. Each
 * animation is launched in the supplied coroutine scope, so the gesture callbacks return without
 * waiting for it.
 */
package com.elmedor.korelauncher.ui.discovery

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.elmedor.korelauncher.data.discovery.Suggestion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Tracks a horizontal drag on the hint itself. On drag end:
 * past 32% of width → fly off + dismiss; otherwise spring back to rest.
 */
private class DiscoveryHintDragHandler(
    private val scope: CoroutineScope,
    private val dragX: Animatable<Float, AnimationVector1D>,
    private val onDismiss: (Suggestion) -> Unit,
    private val shown: Suggestion,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                scope.launch {
                    // Example: on a 1000 px wide hint, an offset of -400 exceeds 320 and
                    // dismisses, while -300 springs back.
                    if (abs(dragX.value) > size.width * 0.32f) {
                        val sign = if (dragX.value > 0f) 1f else -1f
                        val target = sign * size.width * 1.2f
                        dragX.animateTo(target, tween(180))
                        // This runs only after the 180 ms fly-off finishes, because animateTo
                        // suspends until the target is reached.
                        onDismiss(shown)
                    } else {
                        dragX.animateTo(0f, spring(dampingRatio = 0.6f, stiffness = 500f))
                    }
                }
            },
            onDragCancel = { scope.launch { dragX.animateTo(0f) } },
            onHorizontalDrag = { change, delta ->
                change.consume()
                scope.launch { dragX.snapTo(dragX.value + delta) }
            },
        )
    }
}
