/*
 * Draws animated rain across the full available area. A fixed list of drops with random column,
 * phase, speed, length and thickness is built once. One infinite linear 0-to-1 timer, restarting
 * every 1400 ms, then moves each drop down the canvas on every frame.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlin.random.Random

@Composable
fun RainOverlay(
    modifier: Modifier = Modifier,
    dropCount: Int = 90,
    color: Color = Color.White.copy(alpha = 0.28f),
) {
    // Built once per composition; remember has no key, so changing dropCount later keeps the old
    // list.
    val drops = remember {
        List(dropCount) {
            Drop(
                x = Random.nextFloat(),
                phase = Random.nextFloat(),
                speed = 0.7f + Random.nextFloat() * 0.9f,
                length = 0.03f + Random.nextFloat() * 0.05f,
                thickness = 1.2f + Random.nextFloat() * 1.6f,
            )
        }
    }
    val transition = rememberInfiniteTransition(label = "rain")
    val rainT by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rainT",
    )
    Canvas(modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // Position cycles through 0..1 from speed and phase, then spans h plus one drop length,
        // starting one length above the top; e.g. rainT 0.2, speed 1, phase 0.5 gives 0.7.
        drops.forEach { d ->
            val y = ((rainT * d.speed + d.phase) % 1f) * (h + d.length * h) - d.length * h
            val x = d.x * w
            // Each streak ends 2 px right of its start, giving a slant.
            drawLine(
                color = color,
                start = Offset(x, y),
                end = Offset(x + 2f, y + d.length * h),
                strokeWidth = d.thickness,
            )
        }
    }
}
