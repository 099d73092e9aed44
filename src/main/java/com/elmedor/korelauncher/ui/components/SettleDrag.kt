/*
 * Decides when a drag ends whether to dismiss, or to spring the drag offset back to zero.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State

internal suspend fun settleDrag(velocity: Float, dismissDistancePx: Float, dismissThen: (() -> Unit) -> Unit, dragY: MutableFloatState, latestDismiss: State<() -> Unit>) {
    val current = dragY.floatValue
    // Either condition alone dismisses: a short drag released at velocity 1500 still dismisses,
    // even though it is below the distance threshold.
    if (current > dismissDistancePx || velocity > 1400f) {
        dismissThen(latestDismiss.value)   // same stored read as tap-outside
    } else {
        // Snap back, seeded with the live drag velocity.
        animate(current, 0f, initialVelocity = velocity, animationSpec = spring(dampingRatio = 0.8f, stiffness = 500f)) { v, _ -> dragY.floatValue = v }
    }
}
