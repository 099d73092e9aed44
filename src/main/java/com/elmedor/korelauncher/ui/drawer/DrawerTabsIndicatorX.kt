/*
 * Springs indicatorX toward the first component of a target pair; the second component is ignored
 * here.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun animateIndicatorX(
    indicatorX: Animatable<Float, AnimationVector1D>,
    t: Pair<Float, Float>
) {
    indicatorX.animateTo(t.first, tabSpring())
}
