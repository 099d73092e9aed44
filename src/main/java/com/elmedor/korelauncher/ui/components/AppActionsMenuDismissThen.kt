/*
 * Collapses a menu's reveal to 0 over 140 ms on an accelerating curve, then runs the chosen action
 * and closes the menu.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

private suspend fun dismissThen(
    reveal: Animatable<Float, AnimationVector1D>,
    action: () -> Unit,
    onDismiss: () -> Unit,
) {
    reveal.animateTo(
        0f,
        tween(
            durationMillis = 140,
            easing = CubicBezierEasing(0.4f, 0f, 1f, 1f),
        ),
    )
    // animateTo suspends until the collapse ends, so the action runs after the menu has visibly
    // closed, and onDismiss runs last.
    action()
    onDismiss()
}
