/*
 * Draws an analog clock as dots on a square canvas: a faint ring of minute dots, brighter hour
 * markers, hour and minute hands, an optional red seconds hand and a center dot. The style's
 * showDetail flag both turns on the seconds hand and is passed to rememberClockTick. Each hand is
 * a row of dots placed through drawDot, so the ring, the markers and the hands all share one angle
 * convention. Every size is scaled from dotUnit, which follows the canvas radius.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private object NothingDotClock {
    @Composable
    operator fun invoke(size: KoreWidgetSize, ink: Color, accent: Color) {
        val style = LocalKoreWidgetStyle.current
        val showSeconds = style.showDetail

        val now = rememberClockTick(showSeconds)
        // The Calendar is rebuilt only when the tick value changes, and it reads the fields in the
        // default time zone.
        val calendar = remember(now) { Calendar.getInstance().apply { time = now } }
        // Calendar.HOUR runs 0–11, so noon and midnight read as 0 and hourProgress stays below 1
        // on the 12-hour dial.
        val hour = calendar.get(Calendar.HOUR)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(modifier = Modifier.aspectRatio(1f).fillMaxSize()) {
                // Inside the Canvas a bare `size` resolves to the widget-size parameter, so
                // `this.size` is needed for the canvas pixels.
                val radius = min(this.size.width, this.size.height) / 2f
                val centerX = this.size.width / 2f
                val centerY = this.size.height / 2f
                val center = Offset(centerX, centerY)
                // The 1.1 px floor keeps dots visible on very small canvases.
                val dotUnit = (radius * 0.042f).coerceAtLeast(1.1f)
                // The ring sits two dot units inside the edge, so even the largest marker, at 1.15
                // units, stays on the canvas.
                val ringRadius = radius - dotUnit * 2f

                // Dots are spaced about 3.4 dot units apart around the ring, e.g. radius 100 gives
                // dotUnit 4.2, ring 91.6, circumference ≈575, ≈40 dots; clamped to 24–96.
                val minuteDotCount = ((ringRadius * 2f * PI.toFloat()) / (dotUnit * 3.4f))
                    .toInt()
                    .coerceIn(24, 96)
                for (i in 0 until minuteDotCount) {
                    val angle = Math.toRadians(i * (360.0 / minuteDotCount))
                    drawDot(
                        center = center,
                        radius = ringRadius,
                        angle = angle,
                        dotUnit = dotUnit * 0.5f,
                        color = accent.copy(alpha = 0.28f),
                    )
                }

                // The marker count is chosen from the widget's dp size, not the canvas pixels, so
                // widgets under 110 dp get only four markers.
                val hourMarkerCount = if (size.minEdge < 110.dp) 4 else 12
                for (i in 0 until hourMarkerCount) {
                    val angle = Math.toRadians(i * (360.0 / hourMarkerCount))
                    // hourMarkerCount / 4 is 1 with four markers, so all of them are enlarged.
                    // With twelve it is 3, so only 12, 3, 6 and 9 o'clock get 1.15 units and the
                    // rest get 0.85.
                    drawDot(
                        center = center,
                        radius = ringRadius,
                        angle = angle,
                        dotUnit = dotUnit * if (i % (hourMarkerCount / 4) == 0) 1.15f else 0.85f,
                        color = accent.copy(alpha = 0.75f),
                    )
                }

                val minuteProgress = minute / 60f
                // Example: 3:30 gives (3 + 0.5) / 12 ≈ 0.29, about 105°.
                val hourProgress = (hour + minuteProgress) / 12f
                // The hands are drawn after the ring and markers so they paint over them, and the
                // center dot drawn last covers their bases.
                drawHand(center, radius, hourProgress, widthDots = 1.15f, lengthRatio = 0.5f, unit = dotUnit, color = accent)
                drawHand(center, radius, minuteProgress, widthDots = 0.85f, lengthRatio = 0.74f, unit = dotUnit, color = accent)
                if (showSeconds) {
                    drawHand(center, radius, second / 60f, widthDots = 0.55f, lengthRatio = 0.80f, unit = dotUnit, color = NothingInk.red)
                }
                drawCircle(color = accent, radius = dotUnit * 1.5f, center = center)
            }
        }
    }

    private fun DrawScope.drawHand(
        center: Offset,
        radius: Float,
        progress: Float,
        widthDots: Float,
        lengthRatio: Float,
        unit: Float,
        color: Color,
    ) {
        // Progress runs from 0 to 1 over a full turn, for example 0.25 gives 90°, which is 3
        // o'clock.
        val angle = Math.toRadians((360f * progress).toDouble())
        val length = radius * lengthRatio
        // At least two dots per hand; each dot shrinks toward the tip, down to 75% width.
        val steps = (length / (unit * 2.5f)).toInt().coerceAtLeast(2)
        // Starting at 1 leaves the center to the hub dot and puts the last dot exactly at the tip.
        // For example, radius 100 and unit 4.2 give an hour hand of length 50 with 4 steps, and
        // dots at 12.5, 25, 37.5 and 50.
        for (i in 1..steps) {
            val t = i / steps.toFloat()
            drawDot(
                center = center,
                radius = length * t,
                angle = angle,
                dotUnit = unit * widthDots * (1f - t * 0.25f),
                color = color,
            )
        }
    }

    // Angle 0 points straight up and grows clockwise.
    private fun DrawScope.drawDot(
        center: Offset,
        radius: Float,
        angle: Double,
        dotUnit: Float,
        color: Color,
    ) {
        // Canvas y grows downward, so cos is subtracted. For example, angle 90° gives x = center.x
        // + radius at center.y, which is the 3 o'clock position.
        drawCircle(
            color = color,
            radius = dotUnit,
            center = Offset(
                x = center.x + (sin(angle) * radius).toFloat(),
                y = center.y - (cos(angle) * radius).toFloat(),
            ),
        )
    }
}
