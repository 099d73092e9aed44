package com.elmedor.korelauncher.ui.components

/**
 * All fields are val, so a drop never changes once built.
 */
internal data class Drop(val x: Float, val phase: Float, val speed: Float, val length: Float, val thickness: Float)
