package com.elmedor.korelauncher.data

/** Transform di una free sticker */
data class FreeTransform(
    val xNorm: Float,
    val yNorm: Float,
    val rotation: Float = 0f,
    val scale: Float = 1f,
    val z: Float = 0f,
)
