package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Runs a dialog exit animation before invoking [action]. */
suspend fun animateRevealOut(reveal: Animatable<Float, AnimationVector1D>, action: () -> Unit) = with(reveal) {
    animateTo(0f, koreExitTween(180))
    // Runs only after animateTo finishes; cancellation skips it.
    action()
}
