package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.ThemeElement
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Draws a single studio shape element on a canvas, selected by its shape kind.
@Composable
private fun StudioShape(
    element: ThemeElement,
    modifier: Modifier,
) {
    Canvas(modifier = modifier) {
        val color = Color(element.color)
        val path = Path()
        when (element.shapeKind) {
            StudioShapeKind.CIRCLE -> {
                drawOval(color = color)
            }
            StudioShapeKind.SQUIRCLE -> {
                // On a 100 x 80 canvas this gives 22.4 px corners, from the shorter side.
                val radius = minOf(size.width, size.height) * 0.28f
                drawRoundRect(color = color, cornerRadius = CornerRadius(radius, radius))
            }
            StudioShapeKind.PILL -> {
                // Half the shorter side makes the short ends fully round.
                val radius = minOf(size.width, size.height) / 2f
                drawRoundRect(color = color, cornerRadius = CornerRadius(radius, radius))
            }
            StudioShapeKind.ARCH -> {
                path.moveTo(0f, size.height)
                path.lineTo(0f, size.height * 0.48f)
                // Both control points sit above the canvas (y = -0.10h), yet the curve peaks at
                // about 0.045h, so the dome stays inside the bounds.
                path.cubicTo(
                    0f,
                    -size.height * 0.10f,
                    size.width,
                    -size.height * 0.10f,
                    size.width,
                    size.height * 0.48f,
                )
                path.lineTo(size.width, size.height)
                path.close()
                drawPath(path, color)
            }
            StudioShapeKind.CLOVER -> {
                // On a square canvas each circle reaches 0.03 of the side from the edges. The
                // centres are 0.32 apart, less than the 0.62 diameter, so the lobes overlap.
                val radius = minOf(size.width, size.height) * 0.31f
                drawCircle(color, radius, center = Offset(size.width * 0.34f, size.height * 0.34f))
                drawCircle(color, radius, center = Offset(size.width * 0.66f, size.height * 0.34f))
                drawCircle(color, radius, center = Offset(size.width * 0.34f, size.height * 0.66f))
                drawCircle(color, radius, center = Offset(size.width * 0.66f, size.height * 0.66f))
            }
            StudioShapeKind.BURST -> {
                // Star outline alternating between outer and inner radius.
                val center = Offset(size.width / 2f, size.height / 2f)
                repeat(18) { index ->
                    val angle = PI.toFloat() * index / 9f
                    val radius = if (index % 2 == 0) {
                        minOf(size.width, size.height) * 0.50f
                    } else {
                        minOf(size.width, size.height) * 0.34f
                    }
                    val point = center + Offset(cos(angle), sin(angle)) * radius
                    if (index == 0) {
                        path.moveTo(point.x, point.y)
                    } else {
                        path.lineTo(point.x, point.y)
                    }
                }
                path.close()
                drawPath(path, color)
            }
            StudioShapeKind.WAVE -> {
                path.moveTo(0f, size.height * 0.34f)
                path.cubicTo(
                    size.width * 0.25f,
                    0f,
                    size.width * 0.32f,
                    size.height,
                    size.width * 0.58f,
                    size.height * 0.56f,
                )
                path.cubicTo(
                    size.width * 0.78f,
                    size.height * 0.20f,
                    size.width * 0.88f,
                    size.height * 0.28f,
                    size.width,
                    0f,
                )
                // Running down the right edge and along the bottom fills the area below the wave.
                path.lineTo(size.width, size.height)
                path.lineTo(0f, size.height)
                path.close()
                drawPath(path, color)
            }
        }
    }
}
