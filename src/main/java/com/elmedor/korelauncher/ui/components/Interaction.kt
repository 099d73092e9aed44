/*
 * Turns an interaction source's pressed flag into an animated scale factor, returned as State for
 * callers to apply to a tappable.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue

/** Animated press-scale that shrinks a tappable slightly while held, spring-bouncing back on release. */
@androidx.compose.runtime.Composable
fun pressScaleState(
    interactionSource: androidx.compose.foundation.interaction.InteractionSource,
    pressedScale: Float = 0.92f,
): androidx.compose.runtime.State<Float> {
    // Recomposes as presses start and end, flipping the target between pressedScale and 1.
    val isPressed by interactionSource.collectIsPressedAsState()
    // The medium-bouncy spring lets a release from the default 0.92 overshoot slightly past 1
    // before settling.
    return animateFloatAsState(
        if (isPressed) pressedScale else 1f,
        spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessMedium),
        label = "pressScale",
    )
}
