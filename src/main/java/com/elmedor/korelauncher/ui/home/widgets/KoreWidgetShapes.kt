/*
 * Builds the custom widget container outlines that KoreWidgetShape.toShape picks from, each as a
 * GenericShape whose path is recomputed from the layout size at draw time. Curves and cuts scale
 * with the shorter edge, so one shape stays in proportion on wide, tall or square widgets.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import kotlin.math.cos
import kotlin.math.min

// Custom widget container shapes.

private fun shorterEdge(size: Size): Float = minOf(size.width, size.height)

/**
 * A corner radius of half the shorter edge fully rounds the two short sides, e.g. 200x100 gives
 * radius 50.
 */
internal fun stadiumShape(): Shape = GenericShape { size, _ ->
    addRoundRect(
        RoundRect(
            rect = Rect(0f, 0f, size.width, size.height),
            cornerRadius = CornerRadius(shorterEdge(size) / 2f),
        ),
    )
}

/**
 * At 30% of the shorter edge, a 100-unit edge gets 30-unit corners.
 */
internal fun squircleShape(): Shape = GenericShape { size, _ ->
    addRoundRect(
        RoundRect(
            rect = Rect(0f, 0f, size.width, size.height),
            cornerRadius = CornerRadius(shorterEdge(size) * 0.30f),
        ),
    )
}

/**
 * Example at depth 0.055 for 200x100: amplitude 5.5, perimeter 600, bumps 600/25 = 24, steps 192.
 */
internal fun scallopShape(depth: Float): Shape = GenericShape { size, _ ->
    val amplitude = shorterEdge(size) * depth
    val perimeter = 2f * (size.width + size.height)
    // An empty size draws nothing instead of dividing by a zero perimeter below.
    if (perimeter <= 0f) return@GenericShape
    val bumps = (perimeter / (shorterEdge(size) / 4f))
        .toInt()
        .coerceAtLeast(4)
    // Eight points per bump keep each wave smooth enough for straight segments.
    val steps = bumps * 8

    // Walk the perimeter clockwise, offsetting inward by a cosine wave.
    for (step in 0..steps) {
        // d is the distance travelled along the outline, from the top-left corner across the top,
        // down the right, back along the bottom and up the left.
        var d = perimeter * (step.toFloat() / steps.toFloat())
        // The wave starts and ends each bump at zero and peaks at amplitude, so the outline only
        // ever moves inward from the edge.
        val bumpWave = ((1f - cos(d / perimeter * bumps * 2f * Math.PI).toFloat()) * amplitude) / 2f
        val x: Float
        val y: Float
        when {
            d < size.width -> {
                x = d
                y = bumpWave
            }

            d < size.width + size.height -> {
                x = size.width - bumpWave
                y = d - size.width
            }

            d < 2f * size.width + size.height -> {
                val backward = d - (size.width + size.height)
                x = size.width - backward
                y = size.height - bumpWave
            }

            else -> {
                // After this, d measures how far the point is along the left edge from the bottom.
                d -= 2f * size.width + size.height
                x = bumpWave
                y = size.height - d
            }
        }
        if (step == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}

internal fun blobShape(): Shape = GenericShape { size, _ ->
    val w = size.width
    val h = size.height
    val minDim = min(w, h)
    // Capping each radius at half the shorter edge keeps opposite corner curves from crossing.
    fun r(value: Float) = value.coerceAtMost(minDim / 2f)
    // Each corner gets its own radius, e.g. minDim 100 gives 46 top-left, 30 top-right, 44
    // bottom-right, 32 bottom-left.
    val rb1 = r(minDim * 0.46f)
    val rb2 = r(minDim * 0.30f)
    val rb3 = r(minDim * 0.44f)
    val rb4 = r(minDim * 0.32f)
    // Control point offset from the corner for a quarter-circle cubic.
    val c = 0.44771528f
    moveTo(rb1, 0f)
    lineTo(w - rb2, 0f)
    cubicTo(w - rb2 * c, 0f, w, rb2 * c, w, rb2)
    lineTo(w, h - rb3)
    cubicTo(w, h - rb3 * c, w - rb3 * c, h, w - rb3, h)
    lineTo(rb4, h)
    cubicTo(rb4 * c, h, 0f, h - rb4 * c, 0f, h - rb4)
    lineTo(0f, rb1)
    cubicTo(0f, rb1 * c, rb1 * c, 0f, rb1, 0f)
    close()
}

internal fun octagonShape(): Shape = GenericShape { size, _ ->
    val cut = (shorterEdge(size) * 0.29f).coerceAtMost(min(size.width, size.height) / 2f)
    moveTo(cut, 0f)
    lineTo(size.width - cut, 0f)
    lineTo(size.width, cut)
    lineTo(size.width, size.height - cut)
    lineTo(size.width - cut, size.height)
    lineTo(cut, size.height)
    lineTo(0f, size.height - cut)
    lineTo(0f, cut)
    close()
}

internal fun diamondShape(): Shape = GenericShape { size, _ ->
    val half = min(size.width, size.height) / 2f
    moveTo(half, 0f)
    lineTo(size.width - half, 0f)
    lineTo(size.width, half)
    lineTo(size.width, size.height - half)
    lineTo(size.width - half, size.height)
    lineTo(half, size.height)
    lineTo(0f, size.height - half)
    lineTo(0f, half)
    close()
}

internal fun archShape(cornerRadius: Dp): Shape = GenericShape { size, _ ->
    val bottomR = shorterEdge(size) * 0.16f
    // The cap keeps the top arc above the bottom corner curves; 200x100 gives bottomR 16 and arc
    // 50.
    val arc = (shorterEdge(size) / 2f).coerceAtMost(size.height - bottomR)
    val c = 0.55f
    moveTo(0f, size.height - bottomR)
    quadraticTo(0f, size.height, bottomR, size.height)
    lineTo(size.width - bottomR, size.height)
    quadraticTo(size.width, size.height, size.width, size.height - bottomR)
    lineTo(size.width, arc)
    cubicTo(size.width, arc - arc * c, size.width - arc * c, 0f, size.width / 2f, 0f)
    cubicTo(arc * c, 0f, 0f, arc - arc * c, 0f, arc)
    close()
}
