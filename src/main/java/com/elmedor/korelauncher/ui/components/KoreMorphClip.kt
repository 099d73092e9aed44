package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * A clip shape that morphs a rounded-rectangle from a small group rect toward
 * the full container at [progress] (0 = start-rect, 1 = full container).
 *
 * Progress is a single ratio applied to both width and height, each moving
 * from its start size toward the container size. The rect is placed inside the
 * container at the fractional position given by [originX] / [originY]
 * (0 = left/top edge, 1 = right/bottom edge).
 *
 * Use as the `shape` of a `clip()` modifier:
 *   Modifier.clip(KoreMorphClip(progress, groupW, groupH, groupRadius, fullRadius, originX, originY))
 */
class KoreMorphClip(
    private val progress: Float,
    private val startWidthPx: Float,
    private val startHeightPx: Float,
    private val startRadiusPx: Float,
    private val endRadiusPx: Float,
    private val originX: Float,
    private val originY: Float,
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Progress outside 0..1 is clamped, so overshooting input never grows the rect past the
        // container.
        val t = progress.coerceIn(0f, 1f)

        // Both dimensions advance at the same rate.
        val morphedWidth = (startWidthPx + (size.width - startWidthPx) * t)
            .coerceAtMost(size.width)
        val morphedHeight = (startHeightPx + (size.height - startHeightPx) * t)
            .coerceAtMost(size.height)
        // The radius is capped at half the smaller morphed side so opposite corners never overlap.
        // For example, a 40×20 rect allows at most a 10px radius.
        val morphedRadius = (startRadiusPx + (endRadiusPx - startRadiusPx) * t)
            .coerceIn(0f, minOf(morphedWidth, morphedHeight) / 2f)

        // Position the morphing rect within the free space according to the origin fractions.
        val left = (size.width - morphedWidth) * originX.coerceIn(0f, 1f)
        // Only the leftover space is scaled by the origin. For example, a 400px container, a 100px
        // rect and originX 0.5 give left = 150, which centres it.
        val top = (size.height - morphedHeight) * originY.coerceIn(0f, 1f)

        return Outline.Rounded(
            RoundRect(
                rect = Rect(left, top, left + morphedWidth, top + morphedHeight),
                cornerRadius = CornerRadius(morphedRadius),
            )
        )
    }

    override fun equals(other: Any?): Boolean =
        other is KoreMorphClip &&
            other.progress == progress &&
            other.startWidthPx == startWidthPx &&
            other.startHeightPx == startHeightPx &&
            other.startRadiusPx == startRadiusPx &&
            other.endRadiusPx == endRadiusPx &&
            other.originX == originX &&
            other.originY == originY

    /**
     * Only three of the seven fields feed the hash. This still keeps the equals contract, because
     * instances that compare equal always share those three values.
     */
    override fun hashCode(): Int = ((progress.hashCode() * 31 + originX.hashCode()) * 31 + originY.hashCode())
}
