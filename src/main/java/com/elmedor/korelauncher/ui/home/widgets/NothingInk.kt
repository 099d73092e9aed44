/*
 * Fixed widget colors: two surface colors, one accent, and a dim shade for each surface.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.ui.graphics.Color

/** Nothing widget palette. */
object NothingInk {
    val black = Color(0xFF0B0B0D)
    val paper = Color(0xFFF4F4F6)
    val red = Color(0xFFD71921)
    val DimOnBlack = Color(0xFF6E7075)
    val DimOnPaper = Color(0xFF9A9CA3)
}
