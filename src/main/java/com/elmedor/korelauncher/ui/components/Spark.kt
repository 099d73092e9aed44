/*
 * Immutable holder for one spark's angle, distance, size and phase values.
 */
package com.elmedor.korelauncher.ui.components

internal class Spark(
    val angle: Float,
    val dist: Float,
    val size: Float,
    val phase: Float,
)
