package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.settings.DrawerAnimation

/**
 * Draws the drawer's opening animation on top of its slide. [open] is how far the drawer is open
 * (0 = shut, 1 = open), so a held swipe shows the animation part way, as the finger has it.
 */
fun GraphicsLayerScope.applyDrawerAnimation(animation: DrawerAnimation, open: Float) {
    val shut = 1f - open.coerceIn(0f, 1f)
    when (animation) {
        DrawerAnimation.SLIDE -> Unit // the slide alone
        // A rounded card that grows and clears into the full drawer.
        DrawerAnimation.MORPH -> {
            scaleX = 1f - shut * 0.15f; scaleY = scaleX
            shape = RoundedCornerShape((shut * 48f).dp); clip = true
            alpha = 1f - shut * 0.6f
        }
        // Pops out of a narrow neck at the bottom centre, widening as it rises.
        DrawerAnimation.UNCORK -> {
            scaleX = 1f - shut * 0.7f
            transformOrigin = TransformOrigin(0.5f, 1f)
        }
        // Spins in from the centre while it grows.
        DrawerAnimation.VORTEX -> {
            rotationZ = -180f * shut
            scaleX = 1f - shut * 0.8f; scaleY = scaleX
            alpha = 1f - shut
        }
        // Pours out of one point at the bottom centre, as a genie from its lamp.
        DrawerAnimation.GENIE -> {
            scaleX = 1f - shut; scaleY = 1f - shut * 0.7f
            transformOrigin = TransformOrigin(0.5f, 1f)
        }
        // Unfolds upward on a hinge along its bottom edge; cameraDistance scales with density, so
        // the depth is the same on every screen.
        DrawerAnimation.UNFOLD -> {
            rotationX = 90f * shut; cameraDistance = 16f * density
            transformOrigin = TransformOrigin(0.5f, 1f)
        }
    }
}
