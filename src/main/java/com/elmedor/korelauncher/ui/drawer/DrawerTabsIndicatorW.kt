/*
 * Springs an animated width toward the second component of a target pair, using the shared tab
 * spring.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun animateIndicatorW(
    indicatorW: Animatable<Float, AnimationVector1D>,
    t: Pair<Float, Float>
) {
    indicatorW.animateTo(t.second, tabSpring())
}
