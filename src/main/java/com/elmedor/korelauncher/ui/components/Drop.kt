package com.elmedor.korelauncher.ui.components

/**
 * All fields are val, and the class is private, so only this file creates drops.
 */
private data class Drop(val x: Float, val phase: Float, val speed: Float, val length: Float, val thickness: Float)
