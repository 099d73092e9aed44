/*
 * Animates the given Animatable to 1 over a 700 ms tween, suspending until it finishes.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun appearAnimation(appear: Animatable<Float, AnimationVector1D>) {
    appear.animateTo(1f, animationSpec = tween(700))
}
