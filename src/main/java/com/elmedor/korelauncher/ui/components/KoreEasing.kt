package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** Shared easing curves. */
object KoreEasing {
    /** Elements entering — ease-out. */
    val Decelerate: Easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

    /** Elements exiting — accelerate out of view. */
    val Accelerate: Easing = CubicBezierEasing(0.4f, 0f, 1f, 1f)

    /** General-purpose easing. */
    val Standard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
}
