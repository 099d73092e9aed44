package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Describes the size a widget is currently composed at, both in dp and in
 * grid cells.
 */
data class KoreWidgetSize(
    val width: Dp,
    val height: Dp,
    /** Span in grid columns/rows. */
    val cols: Int,
    val rows: Int
) {
    val cells: Int get() = cols * rows
    /**
     * Flags overlap: a 3x1 widget is both wide and a bar, and a 1x1 is tiny and a bar.
     */
    val isWide get() = cols >= 3
    val isTall get() = rows >= 3
    val isTiny get() = cols <= 1 && rows <= 1
    val isBar get() = rows <= 1
    /**
     * Needs two rows, so a 3x1 bar is wide but never large.
     */
    val isLarge get() = cols >= 3 && rows >= 2

    /** Shortest side. */
    val minEdge get() = if (width < height) width else height

    /**
     * Scale factor of the shortest side relative to [reference], clamped to
     * [min]..[max].
     */
    fun scale(reference: Dp = 168.dp, min: Float = 0.65f, max: Float = 2.6f): Float =
        (minEdge.value / reference.value).coerceIn(min, max)
}
