/*
 * Renders a home-screen widget card showing the screen-time total in minutes and, when the card is
 * tall enough, a row of weekly bars. The minutes and a data flag come from rememberScreenTime, and
 * the bar values come from rememberWeeklyScreenTime. The flag decides whether the lower area shows
 * the number and bars or a locked notice. A header row with an icon and title is drawn in every
 * case, in a muted tone derived from the fill and ink colors.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.DeviceMobile

/** Today's device screen time and a 7‑day bar sparkline.
 *  Without usage data, shows a locked notice instead. */
object ScreenTimeWidgetContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val (mins, hasData) = rememberScreenTime()
        val week = rememberWeeklyScreenTime()
        val muted = koreWidgetMuted(fill, ink)
        val accent = KoreTheme.colors.accent
        // Splits the total into whole hours and leftover minutes padded to two digits, so 125
        // minutes reads "2h 05m".
        val h = mins / 60; val m = mins % 60
        val value = "${h}h ${m.toString().padStart(2, '0')}m"

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(TablerIcons.DeviceMobile, null, Modifier.size(14.dp), tint = muted)
                Spacer(Modifier.width(5.dp))
                CardTitle(stringResource(R.string.nwx_screen_time), muted, if (size.isWide) 12f else 10f)
            }
            // The weighted spacer takes the free height, pushing the value or notice to the bottom
            // of the card.
            Spacer(Modifier.weight(1f))
            if (!hasData) {
                Text(stringResource(R.string.nwx_usage_locked),
                    color = accent, maxLines = 2,
                    style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium))
            } else {
                CardValue(value, ink, size.scale(min = 0.8f, max = 1.5f) * 24f)
                // Bars are drawn only on cards at least two rows tall.
                if (size.rows >= 2) {
                    Spacer(Modifier.height(8.dp))
                    Canvas(Modifier.fillMaxWidth().height(if (size.isWide) 30.dp else 20.dp)) {
                        // Always laid out as seven bar slots with six gaps
                        val gap = this.size.width * .02f
                        // With a 200 px wide canvas, each gap is 4 and each bar is (200 − 24) / 7
                        // ≈ 25.1 wide.
                        val barW = (this.size.width - gap * 6f) / 7f
                        // Each value scales the canvas height, and the 2 px floor keeps zero-usage
                        // days visible as stubs.
                        week.forEachIndexed { i, v ->
                            val barH = (this.size.height * v).coerceAtLeast(2f)
                            // Only the last entry is drawn in the accent color, the others in
                            // faint ink; placing the top edge at canvas height minus bar height
                            // bottom-aligns every bar.
                            drawRoundRect(
                                color = if (i == week.lastIndex) accent else ink.copy(alpha = .14f),
                                topLeft = Offset(i * (barW + gap), this.size.height - barH),
                                size = Size(barW, barH),
                                cornerRadius = CornerRadius(barW / 3f))
                        }
                    }
                }
            }
        }
    }
}
