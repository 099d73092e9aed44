/*
 * A plain value holder for one ambient particle's position, phase, speed, size, sway and tint.
 */
package com.elmedor.korelauncher.ui.components

internal data class AmbientParticle(
    val x: Float,
    val y: Float,
    val phase: Float,
    val speed: Float,
    val size: Float,
    val sway: Float,
    val tint: Float,
)
