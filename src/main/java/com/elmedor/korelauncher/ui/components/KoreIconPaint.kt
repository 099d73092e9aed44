package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Icon paint: the tile fill, the glyph color and whether a glass look applies.
 */
data class KoreIconPaint(
    /** Fill for the glyph's tile, or null for none. */
    val tile: Brush?,
    /** High-contrast glyph color readable on [tile]. */
    val glyph: Color,
    /** Whether the icon gets the glass look. */
    val glass: Boolean = false,
)
