/*
 * Draws a battery widget from the current battery percent and charging flag, switching between a
 * compact one-line bar layout and a taller card layout based on the widget size. Both layouts
 * share one highlight color: red at 15% or below while unplugged, otherwise the theme accent. The
 * bar layout pairs the percent with a progress track, while the card shows a title, the large
 * percent, and, on cards at least two rows tall, a ten-segment meter.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Bolt

/** Battery widget: large % readout + a segmented glyph-bar meter. */
internal val CleanBatteryContent: @Composable (KoreWidgetSize, Color, Color) -> Unit =
    { size, fill, ink ->
        val percent = rememberBatteryPercent()
        val charging = rememberCharging()
        val p = percent / 100f
        val muted = koreWidgetMuted(fill, ink)
        val warn = if (percent <= 15 && !charging) Color(0xFFE5484D) else KoreTheme.colors.accent
        if (size.isBar) {
            // Compact: % on the left, thin progress bar filling the width.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize()) {
                // The percent is shown as a plain integer followed by a percent sign.
                CardValue(text = "$percent%", color = ink, sizeSp = 20f)
                Spacer(Modifier.width(12.dp))
                // weight(1f) lets the track take whatever width the value and optional bolt leave;
                // drawTrack gets the 0..1 fraction p, so 42% becomes 0.42.
                Canvas(Modifier.weight(1f).height(8.dp)) {
                    drawTrack(p, ink.copy(alpha = 0.10f), warn)
                }
                // While charging, warn is always the accent, because red requires not charging.
                if (charging) {
                    Spacer(Modifier.width(8.dp))
                    Icon(TablerIcons.Bolt, null, Modifier.size(14.dp), tint = warn)
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title itself switches between the charging and battery strings.
                    CardTitle(
                        text = stringResource(if (charging) R.string.nwx_charging else R.string.nwx_battery),
                        color = muted,
                        sizeSp = if (size.isWide) 12f else 10f,
                    )
                    if (charging) {
                        Spacer(Modifier.width(4.dp))
                        Icon(TablerIcons.Bolt, null, Modifier.size(12.dp), tint = warn)
                    }
                }
                // This weighted spacer pushes the percent and meter to the bottom of the column.
                Spacer(Modifier.weight(1f))
                CardValue(text = "$percent%", color = ink, sizeSp = (26f * size.scale(min = 0.85f, max = 1.7f)))
                // Single-row cards skip the meter and show only the title and percent.
                if (size.rows >= 2) {
                    Spacer(Modifier.height(8.dp))
                    // Segmented glyph-bar meter; segment heights rise from left to right.
                    Canvas(Modifier.fillMaxWidth().height(if (size.isWide) 26.dp else 18.dp)) {
                        val segs = 10
                        val gap = this.size.width * 0.014f
                        // Ten segments share the width left after nine gaps; at 200px wide, gap is
                        // 2.8 and each segment is 17.48.
                        val segW = (this.size.width - gap * (segs - 1)) / segs
                        // Truncates rather than rounds, so 47% lights 4 segments; coerceIn keeps
                        // out-of-range percents within 0..10.
                        val filledSegs = (p * segs).toInt().coerceIn(0, segs)
                        for (i in 0 until segs) {
                            val on = i < filledSegs
                            val color = if (on) warn else ink.copy(alpha = 0.10f)
                            val segHeight =
                                this.size.height * (0.45f + 0.55f * ((i + 1f) / segs))
                            drawRoundRect(
                                color = color,
                                topLeft = Offset(i * (segW + gap), this.size.height - segHeight),
                                size = Size(segW, segHeight),
                                cornerRadius = CornerRadius(segW / 3f),
                            )
                        }
                    }
                }
            }
        }
    }
