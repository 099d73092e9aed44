package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Two faint concentric ring outlines centred horizontally, near the top of the canvas.
private fun DrawScope.drawAuroraArchRings(color: Color) {
    // Radius 0.46 of width keeps the ring just inside both sides: 400px wide gives a 368px
    // diameter.
    drawCircle(color.copy(alpha = 0.10f), size.width * 0.46f, Offset(size.width * 0.5f, size.height * 0.20f), style = Stroke(1.dp.toPx()))
    // Shares the outer ring's centre so the two stay concentric.
    drawCircle(color.copy(alpha = 0.08f), size.width * 0.35f, Offset(size.width * 0.5f, size.height * 0.20f), style = Stroke(1.dp.toPx()))
}
