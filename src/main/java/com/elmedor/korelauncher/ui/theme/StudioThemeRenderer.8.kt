package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeBackground
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// Draws the procedural theme background: the blob layout is derived from the background seed
// and the chosen background style is painted on a canvas.
@Composable
private fun StudioProceduralBackground(
    background: ThemeBackground,
    colors: List<Color>,
    modifier: Modifier,
) {
    // The fallback keeps the palette non-empty, so first() and nextInt(palette.size) never fail.
    // nextInt(0) throws.
    val palette = colors.ifEmpty { listOf(Color(0xFF171A21), Color(0xFF3B2F28)) }
    // Keyed on palette.size as well as the seed, because blob[3] stores a palette index and a
    // stale layout could index past a shorter palette. Each blob holds x and y as fractions of the
    // canvas, a radius fraction from 0.18 to 0.52 of the smaller side, and a colour index. The
    // same seed always gives the same layout.
    val blobSeeds = remember(background.seed, palette.size) {
        val random = Random(background.seed)
        List(9) {
            floatArrayOf(
                random.nextFloat(),
                random.nextFloat(),
                0.18f + random.nextFloat() * 0.34f,
                random.nextInt(palette.size).toFloat(),
            )
        }
    }

    Canvas(modifier = modifier) {
        // Converts degrees to radians. For example, 90 degrees gives the direction (0, 1), a
        // top-to-bottom gradient.
        val angle = background.angle / 180f * PI.toFloat()
        val direction = Offset(cos(angle), sin(angle))
        // Half of the gradient length. At 0.72 of the longer side it exceeds a square's
        // half-diagonal of about 0.707, so the colour stops reach past the corners.
        val span = size.maxDimension * 0.72f
        val center = Offset(size.width / 2f, size.height / 2f)
        when (background.kind) {
            StudioBackgroundKind.GRADIENT -> {
                drawRect(
                    brush = Brush.linearGradient(
                        colors = palette,
                        start = center - direction * span,
                        end = center + direction * span,
                    ),
                )
            }
            StudioBackgroundKind.DIAGONAL -> {
                drawRect(palette.first())
                val split = size.height * background.split
                // The edge heights are split minus tilt and split plus tilt. With height 1000,
                // split 0.5, width 800 and an angle of 30 degrees, tilt is 220, so the left edge
                // sits at 280 and the right at 720.
                val tilt = sin(angle) * size.width * 0.55f

                val shape = Path().apply {
                    moveTo(0f, (split - tilt).coerceIn(0f, size.height))
                    lineTo(size.width, (split + tilt).coerceIn(0f, size.height))
                    lineTo(size.width, size.height)
                    lineTo(0f, size.height)
                    close()
                }
                drawPath(shape, palette.getOrElse(1) { palette.first() })
                // The seam needs a third colour. It runs from 3.5% of the height above the split
                // line to 2.5% below it.
                if (palette.size > 2) {
                    val seam = Path().apply {
                        moveTo(0f, (split - tilt - size.height * 0.035f).coerceIn(0f, size.height))
                        lineTo(size.width, (split + tilt - size.height * 0.035f).coerceIn(0f, size.height))
                        lineTo(size.width, (split + tilt + size.height * 0.025f).coerceIn(0f, size.height))
                        lineTo(0f, (split - tilt + size.height * 0.025f).coerceIn(0f, size.height))
                        close()
                    }
                    drawPath(seam, palette[2].copy(alpha = 0.74f))
                }
            }
            StudioBackgroundKind.BLOBS -> {
                drawRect(Brush.linearGradient(palette.take(2)))
                blobSeeds.forEach { blob ->
                    drawCircle(
                        color = palette[blob[3].toInt()].copy(alpha = 0.78f),
                        radius = blob[2] * size.minDimension,
                        center = Offset(blob[0] * size.width, blob[1] * size.height),
                    )
                }
            }
            StudioBackgroundKind.EXPRESSIVE -> {
                drawRect(
                    brush = Brush.linearGradient(
                        colors = palette,
                        start = Offset.Zero,
                        end = Offset(size.width, size.height),
                    ),
                )
                // Alternate circles and rounded bars for the first five blobs.
                blobSeeds.take(5).forEachIndexed { index, blob ->
                    val blobCenter = Offset(blob[0] * size.width, blob[1] * size.height)
                    val radius = blob[2] * size.minDimension
                    if (index % 2 == 0) {
                        drawCircle(palette[blob[3].toInt()].copy(alpha = 0.72f), radius, blobCenter)
                    } else {
                        drawRoundRect(
                            color = palette[blob[3].toInt()].copy(alpha = 0.66f),
                            topLeft = blobCenter - Offset(radius, radius * 0.45f),
                            size = androidx.compose.ui.geometry.Size(radius * 2f, radius * 0.9f),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius, radius),
                        )
                    }
                }
                repeat(4) { band ->
                    val y = size.height * (0.16f + band * 0.21f)
                    drawPath(
                        path = Path().apply {
                            // Starting 20px left of the canvas and ending 20px past its right edge
                            // keeps the stroke ends out of view. The bands sit at 16%, 37%, 58%
                            // and 79% of the height, with widths from 3 to 6.
                            moveTo(-20f, y)
                            cubicTo(size.width * 0.28f, y - 54f, size.width * 0.66f, y + 62f, size.width + 20f, y - 12f)
                        },
                        color = Color.White.copy(alpha = 0.2f),
                        style = Stroke(width = 3f + band),
                    )
                }
            }
            StudioBackgroundKind.IMAGE -> drawRect(Brush.linearGradient(palette))
        }
    }
}
