package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

/**
 * Immutable set of four named Compose colors, compared by value.
 */
private data class EditorialPalette(
    val paper: Color, val blush: Color,
    val ink: Color, val field: Color,
)
