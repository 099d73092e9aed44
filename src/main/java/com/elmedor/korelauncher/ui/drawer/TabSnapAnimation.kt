package com.elmedor.korelauncher.ui.drawer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal class TabSnapAnimation(
    private val tabShift: Animatable<Float, AnimationVector1D>,
    private val from: Float
) {
    // No commit: snap to part of the drag distance, then spring back with a slight overshoot.
    suspend fun animate() {
        // Example: a 100px drag starts the spring from 35px, not from 100px.
        tabShift.snapTo(from * 0.35f)
        // Damping below 1 gives the overshoot.
        tabShift.animateTo(0f, spring(dampingRatio = 0.7f, stiffness = 500f))
    }
}
