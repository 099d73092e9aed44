/*
 * Animates a ripple value from where it is up to 1 with a 440 ms tween.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateRipple(ripple: Animatable<Float, AnimationVector1D>) {
    ripple.animateTo(1f, tween(440))
}
