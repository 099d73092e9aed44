package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions a morphing popup against a corner of the trigger [Rect] chosen by [anchor], inset
 * vertically by [gapPx]. End anchors align the popup's end edge with the trigger's end edge (the
 * right edge, or the left one under a right-to-left layout direction).
 * The result is clamped so the popup stays inside the window.
 */
internal class MorphPositionProvider(
    private val trigger: Rect,
    private val anchor: KoreMorphAnchor,
    private val gapPx: Int,
) : PopupPositionProvider {

    /** Position comes only from trigger and layoutDirection; anchorBounds is not read. */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val rtl = layoutDirection == LayoutDirection.Rtl
        val x = when (anchor) {
            KoreMorphAnchor.TOP_END,
            KoreMorphAnchor.BOTTOM_END,
            -> if (rtl) trigger.left.toInt() else trigger.right.toInt() - popupContentSize.width
            else -> if (rtl) trigger.right.toInt() - popupContentSize.width else trigger.left.toInt()
        }
        // Bottom anchor example: trigger bottom 500, popup height 200, gapPx 8 gives y = 292.
        val y = when (anchor) {
            KoreMorphAnchor.TOP_END,
            KoreMorphAnchor.TOP_START,
            -> trigger.top.toInt() + gapPx
            else -> trigger.bottom.toInt() - popupContentSize.height - gapPx
        }
        // Clamp inside the window so the popup isn't painted off the drawable surface.
        val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
        val maxY = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
        // The max values are floored at 0 so coerceIn gets a valid range when the popup is larger
        // than the window; the popup then pins to 0.
        return IntOffset(x.coerceIn(0, maxX), y.coerceIn(0, maxY))
    }
}
