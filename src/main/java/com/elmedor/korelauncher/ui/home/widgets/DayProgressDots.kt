/*
 * Draws a widget showing how much of the local day has passed. A minute-resolution clock tick is
 * turned into a 0..1 fraction of the 1440-minute day. That fraction is shown three ways: a large
 * integer percent, a strip of dots lit in proportion, and, unless the widget is tiny, the whole
 * hours left. The Calendar is rebuilt only when the tick value changes.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import java.util.Calendar

// Day progress: percent of the day elapsed, a row of dots and the hours left.
internal val dayProgressDots: @Composable (size: KoreWidgetSize, fill: Color, ink: Color) -> Unit = {
    size, fill, ink ->
    val now = rememberClockTick(withSeconds = false)
    val cal = remember(now) { Calendar.getInstance().apply { time = now } }
    val minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
    val day = (minutes / 1440f).coerceIn(0f, 1f)
    val muted = koreWidgetMuted(fill, ink)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Large percent readout in the crisp dot-matrix face.
        DotMatrixText(
            text = "${(day * 100).toInt()}",
            color = ink,
            modifier = Modifier.fillMaxWidth(if (size.isWide) 0.42f else 0.7f),
        )
        Spacer(Modifier.height(10.dp))
        // Pure-Canvas progress dot row: a filling strip of circles.
        Canvas(Modifier.fillMaxWidth().height(8.dp)) {
            // One dot per 14 px of width, clamped to 8..40; for example, 300 px gives 21 dots.
            val n = (this.size.width / 14f).toInt().coerceIn(8, 40)
            val cell = this.size.width / n
            val r = (cell * 0.22f).coerceAtLeast(1.2f)
            // Truncates, so at 12:00 (day 0.5) 21 dots light 10, and the last dot lights only at
            // 24:00.
            val lit = (n * day).toInt()
            val cy = this.size.height / 2f
            for (i in 0 until n) {
                val c = if (i < lit) NothingInk.red else ink.copy(alpha = 0.22f)
                // The half-cell offset centres each dot in its cell, so the row spans the full
                // width evenly.
                drawCircle(color = c, radius = r, center = Offset((i + 0.5f) * cell, cy))
            }
        }
        if (!size.isTiny) {
            Spacer(Modifier.height(8.dp))
            // Hours left truncate: at 22:30, 90 minutes remain and the label shows 1.
            DotLabel(
                text = stringResource(R.string.nwx_dot_day_left, ((1440 - minutes) / 60f).toInt()),
                color = muted,
                sizeSp = 10f,
            )
        }
    }
}
