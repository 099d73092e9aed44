package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import com.elmedor.korelauncher.data.settings.PageTransition
import kotlin.math.abs

/**
 * Applies a visual transition to a page during a swipe. [off] is the page's
 * offset from the settled position (0 = current page).
 */
fun GraphicsLayerScope.applyPageTransition(transition: PageTransition, off: Float) {
    // Only the magnitude drives scale and fade. The sign of off picks the rotation direction and
    // the pivot edge.
    val absOff = abs(off)
    when (transition) {
        PageTransition.SLIDE -> Unit // no extra transform
        PageTransition.FADE -> alpha = 1f - absOff
        PageTransition.STACK -> {
            // Example: off = 0.5 gives scale 0.94 and alpha 0.8. scaleY copies scaleX, so the page
            // keeps its aspect ratio.
            scaleX = 1f - absOff * 0.12f; scaleY = scaleX; alpha = 1f - absOff * 0.4f
        }
        PageTransition.CUBE_IN -> {
            // cameraDistance is in pixels, so it is multiplied by density to keep the same
            // perspective depth on every screen density.
            rotationY = 90f * off; cameraDistance = 18f * density
            // The pivot is the right edge for non-negative offsets and the left edge otherwise, so
            // the sign of off picks the hinge side.
            transformOrigin = TransformOrigin(if (off >= 0f) 1f else 0f, 0.5f)
            alpha = 1f - absOff * 0.3f
        }
        PageTransition.CUBE -> {
            // Hinged on the edge the two pages share, as Cube in, so both stay in view.
            rotationY = -90f * off; cameraDistance = 18f * density
            transformOrigin = TransformOrigin(if (off >= 0f) 1f else 0f, 0.5f)
        }
        // This adds to translationX instead of replacing it, so any translation set earlier on
        // this layer is kept.
        PageTransition.PARALLAX -> { translationX += size.width * 0.5f * off; alpha = 1f - absOff * 0.9f }
        PageTransition.FLIP -> {
            rotationY = -55f * off; cameraDistance = 14f * density
            scaleX = 1f - absOff * 0.16f; scaleY = scaleX
            alpha = 1f - absOff * 0.35f
            transformOrigin = TransformOrigin(if (off >= 0f) 0f else 1f, 0.5f)
        }
        PageTransition.CAROUSEL -> {
            val scale = 1f - absOff * 0.18f
            scaleX = scale; scaleY = scale
            rotationY = -22f * off
            cameraDistance = 16f * density
            translationX += size.width * 0.1f * off
            alpha = 1f - absOff * 0.25f
        }
        // Pages with a non-negative offset shrink, fade and shift back like a card in a pile.
        PageTransition.CARDS -> if (off >= 0f) {
            val scale = 1f - absOff * 0.16f
            scaleX = scale; scaleY = scale
            alpha = 1f - absOff * 0.35f
            translationX += -size.width * 0.06f * off
            transformOrigin = TransformOrigin(0.5f, 0.5f)
        }
        PageTransition.TILT -> {
            rotationZ = -14f * off
            val scale = 1f - absOff * 0.06f
            scaleX = scale; scaleY = scale
            alpha = 1f - absOff * 0.45f
            transformOrigin = TransformOrigin(0.5f, 1.2f)
        }
        // Pages with a positive offset stay in place, shrinking and fading out.
        PageTransition.DEPTH -> {
            if (off > 0f) {
                scaleX = 1f - absOff * 0.25f
                scaleY = scaleX
                translationX += size.width * off
                // At off = 1 the page is fully transparent and scaled to 0.75.
                alpha = 1f - absOff
            }
        }
    }
}
