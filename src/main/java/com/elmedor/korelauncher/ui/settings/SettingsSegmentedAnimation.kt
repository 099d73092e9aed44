package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Slides the segmented control's indicator to the target offset.
internal suspend fun animateIndicator(indicatorX: Animatable<Float, AnimationVector1D>, t: Pair<Float, Float>) {
    // Suspends until the spring settles; a newer animateTo on indicatorX cancels this one.
    indicatorX.animateTo(t.first, settingsControlSpring())
}
