package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import java.util.Random

private val NeonSkyTop = Color(0xFF12051F)
private val NeonSkyMid = Color(0xFF3B0A57)
private val NeonHorizon = Color(0xFFB0186E)
private val NeonPink = Color(0xFFFF3EA5)
private val NeonCyan = Color(0xFF2DE2E6)
private val NeonSunTop = Color(0xFFFFD86B)
private val NeonSunBottom = Color(0xFFFF2E88)

/** Draws the retro banded sunset sun, a scrolling perspective grid and a bright horizon line.
 *  [phase] (0..1) drives the grid scroll toward the viewer. */
private fun DrawScope.neonDriveSunset(phase: State<Float>?) {
    val w = size.width
    val h = size.height
    val horizon = h * 0.56f

    // Sky gradient down to the horizon.
    drawRect(
        brush = Brush.verticalGradient(
            0f to NeonSkyTop, 0.55f to NeonSkyMid, 1f to NeonHorizon,
            startY = 0f, endY = horizon,
        ),
        topLeft = Offset.Zero, size = Size(w, horizon),
    )
    // Sparse stars; the fixed seed keeps them in place between frames.
    val rng = Random(7L)
    // Each star takes four draws in a fixed order. Adding a draw moves every star after it.
    repeat(60) {
        val sx = rng.nextFloat() * w
        val sy = rng.nextFloat() * horizon * 0.7f
        drawCircle(Color.White.copy(alpha = 0.25f + rng.nextFloat() * 0.5f), 0.6f + rng.nextFloat() * 1.4f, Offset(sx, sy))
    }

    // Retro sun: gradient circle clipped at the horizon.
    val sunR = w * 0.30f
    val sunC = Offset(w / 2f, horizon - sunR * 0.15f)
    clipRect(0f, 0f, w, horizon) {
        drawCircle(Brush.verticalGradient(listOf(NeonSunTop, NeonSunBottom), sunC.y - sunR, sunC.y + sunR), sunR, sunC)
        // Paint sky-coloured bands over the lower half for the vintage sun look.
        var yb = sunC.y - sunR * 0.05f
        var i = 0
        while (yb < sunC.y + sunR) {
            val bandH = 2f + i * 2.2f
            drawRect(NeonSkyMid.copy(alpha = 0.95f), Offset(sunC.x - sunR, yb), Size(sunR * 2f, bandH))
            // Bands thicken by 2.2 each step while the gap shrinks from 12 to 6. The step stays at
            // least 8, so the loop always ends.
            yb += bandH + 12f - minOf(i, 6)
            i++
        }
    }

    // Ground: dark plane + perspective grid scrolling toward the viewer.
    drawRect(
        brush = Brush.verticalGradient(listOf(Color(0xFF1A0630), Color(0xFF07020D)), startY = horizon, endY = h),
        topLeft = Offset(0f, horizon), size = Size(w, h - horizon),
    )
    val vanish = Offset(w / 2f, horizon)
    val gridPink = NeonPink.copy(alpha = 0.7f)
    // Vertical lines converging to the vanishing point.
    for (k in -12..12) {
        // Offsets up to ±1.92w make the outer lines reach the bottom corners.
        val x = w / 2f + k * w * 0.16f
        drawLine(gridPink.copy(alpha = 0.45f), vanish, Offset(x, h), strokeWidth = 1.6f)
    }
    // Horizontal lines, animated: `phase` scrolls them toward the viewer.
    val ph = phase?.value ?: 0f
    for (j in 0 until 12) {
        // With ph in 0..1, u runs from j/12 up to at most 1, so the last line reaches the bottom
        // edge. At ph = 1 the lines sit where ph = 0 puts them one slot further, so the scroll
        // loops without a jump.
        val u = (j + ph) / 12f
        // Squaring u packs lines near the horizon. For example, j = 6 and ph = 0 give u = 0.5, so
        // y lies a quarter of the way down the ground.
        val y = horizon + (h - horizon) * u * u // perspective spacing
        drawLine(gridPink.copy(alpha = 0.15f + 0.85f * u), Offset(0f, y), Offset(w, y), strokeWidth = 1f + 2f * u)
    }
    // Bright horizon line.
    drawLine(NeonCyan, Offset(0f, horizon), Offset(w, horizon), strokeWidth = 2.5f)
}
