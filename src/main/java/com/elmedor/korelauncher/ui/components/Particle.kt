/*
 * Declares a file-private, immutable particle record holding a home position, a color and velocity
 * components.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.graphics.Color

private class Particle(
    val homeX: Float,
    val homeY: Float,
    val color: Color,
    val vx: Float,
    val vy: Float,
)
