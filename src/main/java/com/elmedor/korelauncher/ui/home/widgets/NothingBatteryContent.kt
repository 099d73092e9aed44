/*
 * Renders the body of a battery widget in a dot-matrix style, choosing one of three layouts from
 * the widget size. It reads the battery percent and charging state, then derives a muted label
 * color and an accent that turns red when the level is low. Tiny sizes show only the number, and
 * bar sizes add a horizontal track. Other sizes add a label row above the number, and wide ones
 * replace the bottom track with a ten-segment vertical bar.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R

internal object NothingBatteryContent {
    @androidx.compose.runtime.Composable
    fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val pct = rememberBatteryPercent()
        val charging = rememberCharging()
        val muted = koreWidgetMuted(fill, ink)
        // The level counts as low only at 15 or below while unplugged: 15 unplugged is low, 16 is
        // not, and 10 while charging is not. A low level turns the number and fills red.
        val low = pct <= 15 && !charging
        val accent = if (low) NothingInk.red else ink

        // The branches are checked in order, so a size that is both tiny and a bar gets the
        // number-only layout.
        when {
            size.isTiny -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Just the number
                DotMatrixText(pct.toString(), accent, Modifier.fillMaxSize())
            }
            size.isBar -> Row(
                Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The number gets a fixed 40dp slot, and weight(1f) gives the rest of the row to
                // the track.
                DotMatrixText(pct.toString(), accent, Modifier.width(40.dp).fillMaxHeight())
                androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
                Canvas(Modifier.weight(1f).height(8.dp)) {
                    // The fill fraction is pct / 100f, so 42 becomes 0.42. It is passed with a
                    // faint ink color and the accent.
                    drawTrack(pct / 100f, ink.copy(alpha = 0.16f), accent)
                }
            }
            else -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    DotLabel(
                        if (charging) stringResource(R.string.nwx_charging) else stringResource(R.string.nwx_battery),
                        muted,
                        sizeSp = if (size.isWide) 12f else 10f,
                    )
                    // While charging, a small red dot sits after the label.
                    if (charging) {
                        androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
                        Box(Modifier.size(6.dp).clip(CircleShape).background(NothingInk.red))
                    }
                }
                androidx.compose.foundation.layout.Spacer(Modifier.height(6.dp))
                // weight(1f) lets this row take all the height left over after the label and
                // spacers.
                Row(
                    Modifier.fillMaxWidth().weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DotMatrixText(pct.toString(), accent, Modifier.weight(1f).fillMaxHeight())
                    if (size.isWide) {
                        // vertical segmented bar for wide layouts
                        Canvas(Modifier.width(22.dp).fillMaxHeight().padding(vertical = 2.dp)) {
                            val segs = 10
                            // The gap between segments is 3.5% of the bar's height.
                            val gap = this.size.height * 0.035f
                            // Segment height splits what remains after nine gaps. With a height of
                            // 100, the gap is 3.5 and segH is (100 - 31.5) / 10 = 6.85.
                            val segH = (this.size.height - gap * (segs - 1)) / segs
                            // toInt truncates, so 42% lights 4 segments, 99% lights 9, and only
                            // 100 lights all 10. coerceIn keeps out-of-range percentages within
                            // 0..10.
                            val lit = ((pct / 100f) * segs).toInt().coerceIn(0, segs)
                            for (i in 0 until segs) {
                                val c = if (i < lit) accent else ink.copy(alpha = 0.14f)
                                // Segment 0 ends at the bottom edge and each later one sits
                                // higher, so lit segments fill upward.
                                val y = this.size.height - (i + 1) * segH - i * gap
                                drawRoundRect(
                                    color = c,
                                    topLeft = Offset(0f, y),
                                    size = Size(this.size.width, segH),
                                    cornerRadius = CornerRadius(segH / 2f),
                                )
                            }
                        }
                    }
                }
                // Non-wide layouts put a horizontal track under the number in place of the
                // vertical bar.
                if (!size.isWide) {
                    androidx.compose.foundation.layout.Spacer(Modifier.height(6.dp))
                    Canvas(Modifier.fillMaxWidth().height(7.dp)) {
                        drawTrack(pct / 100f, ink.copy(alpha = 0.16f), accent)
                    }
                }
            }
        }
    }
}
