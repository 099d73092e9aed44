/*
 * Immutable sticker record: normalized x/y position plus rotation, scale, dp size and z order.
 */
package com.elmedor.korelauncher.data

data class FreeSticker(
    val id: String,
    val file: String,
    val xNorm: Float,             // normalized position
    val yNorm: Float,
    val rotation: Float = 0f,
    val scale: Float = 1f,
    val sizeDp: Float = 96f,
    val z: Float = 0f,
)
