package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Draws two tape reels joined by a band of tape, inside a dashed frame.
internal fun DrawScope.drawTapeHomeDecor(baseColor: Color, accentColor: Color, detailColor: Color) {
    val r = size.height * 0.30f
    val tapeOffset = r
    val topCenter = Offset(size.width * 0.26f, size.height * 0.46f)
    val bottomCenter = Offset(size.width * 0.74f, size.height * 0.46f)

    // The tape is drawn first so the reels paint over its ends.
    drawLine(
        baseColor.copy(alpha = 0.85f),
        Offset(topCenter.x, topCenter.y - tapeOffset * 0.55f),
        Offset(bottomCenter.x, bottomCenter.y - tapeOffset * 0.55f),
        strokeWidth = r * 0.42f,
    )

    // The second reel is drawn at 0.62 scale: with a height of 100, r is 30 and its outer radius
    // is 18.6.
    listOf(topCenter to 1f, bottomCenter to 0.62f).forEach { (center, scale) ->
        val rr = r * scale
        drawCircle(baseColor.copy(alpha = 0.55f), rr, center)
        // Hub circles and spokes use r rather than rr, so both hubs match in size even though the
        // second reel is smaller.
        drawCircle(accentColor, r * 0.34f, center)
        drawCircle(detailColor, r * 0.16f, center)

        // Six spokes of the reel hub
        repeat(6) { i ->
            val angle = (PI / 3.0) * i
            val sx = (cos(angle) * r * 0.28f).toFloat()
            val sy = (sin(angle) * r * 0.28f).toFloat()
            drawLine(detailColor, center, Offset(center.x + sx, center.y + sy), strokeWidth = r * 0.09f, cap = StrokeCap.Round)
        }

        drawCircle(accentColor.copy(alpha = 0.8f), rr, center, style = Stroke(width = 1.4f))
    }

    // With no topLeft or size given, the dashed frame covers the whole drawing area.
    drawRect(
        color = accentColor.copy(alpha = 0.22f),
        style = Stroke(width = 1.4f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(9f, 7f))),
    )
}
