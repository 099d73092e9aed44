/*
 * Draws the battery tile as a ring gauge: a faint full-circle track with a second arc over it
 * whose sweep follows the battery percentage, both starting at the top. The centre shows a bolt
 * icon while charging and the percentage number otherwise. Every dimension is multiplied by the
 * factor u from unitScale, and both colours are derived from the tile fill.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import compose.icons.TablerIcons
import compose.icons.tablericons.Bolt

/**
 * Battery — a full-circle ring gauge with the percentage at the centre; the bolt
 * takes over when the phone is charging.
 */
@Composable
fun ExpressiveTileBatteryContent(
    size: KoreWidgetSize,
    fill: Color,
    ink: Color,
) {
    val u = unitScale(size.minEdge, 168f)
    val pct = rememberBatteryPercent()
    val charging = rememberCharging()
    val numeral = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The stroke is 9 dp scaled by u, converted to pixels once and reused for the stroke
            // width, the inset and the arc bounds.
            val stroke = (9f * u).dp.toPx()
            // The fill arc sweeps this total times pct/100 from the -90 degree start at twelve
            // o'clock, so 45 percent gives 162 degrees.
            val sweepTotal = 360f
            // A stroke is centred on its path, so the arc box is inset by half a stroke and shrunk
            // by a whole one; on a 200 px canvas with an 18 px stroke the box is 182 px at offset
            // 9, and the outer edge stays inside the canvas.
            val inset = stroke / 2f
            // Track
            drawArc(
                color = muted.copy(alpha = 0.28f),
                startAngle = -90f,
                sweepAngle = sweepTotal,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = Size(this.size.width - stroke, this.size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
            // Fill
            drawArc(
                color = numeral,
                startAngle = -90f,
                sweepAngle = sweepTotal * (pct / 100f),
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = Size(this.size.width - stroke, this.size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }

        if (charging) {
            Icon(
                imageVector = TablerIcons.Bolt,
                contentDescription = null,
                modifier = Modifier.size((30f * u).dp),
                tint = numeral,
            )
        } else {
            TileNumeral(pct.toString(), u, numeral, size = 34f)
        }
    }
}
