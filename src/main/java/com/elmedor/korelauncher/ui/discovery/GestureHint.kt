package com.elmedor.korelauncher.ui.discovery

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.ranges.coerceIn

/**
 * Minimal "how do I do this" hint for gesture steps: a ghost of the launcher grid,
 * with a finger pressing-and-holding an icon and a ripple around it. Loops slowly.
 */
@Composable
fun LongPressAnimation(accent: Color, ink: Color, modifier: Modifier = Modifier, onIcon: Boolean = false) {
    val t = rememberInfiniteTransition(label = "longPressHint")
    // 0..1 over a 2.2s cycle; the gesture plays in the first 75%, then a pause.
    val p by t.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Restart),
        label = "phase",
    )
    Canvas(modifier) {
        val w = size.width; val h = size.height
        // Ghost grid
        val cols = 4; val rows = 3
        // Five cells across hold four columns: tile x spans (c + 0.35) to (c + 0.97) cells, so the
        // last column ends at 3.97 cells. Rows reuse this width-based cell.
        val cell = w / 5f
        repeat(rows) { r ->
            repeat(cols) { c ->
                drawRoundRect(
                    color = ink.copy(alpha = if (onIcon && r == 1 && c == 1) 0.34f else 0.10f),
                    topLeft = Offset((c + 0.35f) * cell, (r + 0.25f) * cell),
                    size = Size(cell * 0.62f, cell * 0.62f),
                    cornerRadius = CornerRadius(cell * 0.18f),
                )
            }
        }
        val icon = if (onIcon)
            // Centre of the tile at row 1, column 1: its top-left (1.35, 1.25) cells plus half the
            // 0.62-cell tile.
            Offset(cell * 1.35f + cell * 0.31f, cell * 1.25f + cell * 0.31f)
        else
            Offset(w * 0.5f, h * 0.78f)

        // Press ripple: expanding ring during the hold
        val press = ((p - 0.20f) / 0.55f).coerceIn(0f, 1f)
        // The finger lands at p = 0.20, exactly when press starts growing.
        val appear = (p / 0.20f).coerceIn(0f, 1f)
        // Ripple and finger fade out between p = 0.75 and 0.90; at p = 0.825 fade is 0.5.
        val fade = 1f - ((p - 0.75f) / 0.15f).coerceIn(0f, 1f)
        // For p >= 0.90 (about 0.22 s per cycle) only the grid is drawn.
        if (fade <= 0f) return@Canvas
        drawCircle(accent.copy(alpha = 0.22f * press * fade), radius = cell * (0.30f + 0.55f * press), center = icon)
        drawCircle(accent.copy(alpha = 0.55f * fade), radius = cell * (0.30f + 0.55f * press),
            center = icon, style = Stroke(width = size.minDimension * 0.012f))

        // The finger: descends onto the icon, then fades out with the ripple
        val fingerY = icon.y + h * 0.22f * (1f - appear)
        val fila = fade * 0.85f
        drawCircle(ink.copy(alpha = fila), radius = cell * 0.22f, center = Offset(icon.x, fingerY))

    }
}
