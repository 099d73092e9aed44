/*
 * Holds home-screen widget bodies as composable lambdas that share one signature: the cell's
 * KoreWidgetSize, a fill color and an ink color. The clock, battery and search bodies point at
 * PixelClockBody, PixelBatteryBody and PixelSearchBody, while the date body is written inline. It
 * reads a tick from rememberTick(60_000L) and today's events from rememberTodayEvents, and uses a
 * muted color derived from fill and ink for secondary text. The bounds then choose between a
 * one-row bar and a centered column that may add an agenda.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.text.SimpleDateFormat
import java.util.Locale

internal object PixelWidgetSingletons {
    internal val ClockContent: @Composable (bounds: KoreWidgetSize, fill: Color,
            ink: Color) -> Unit = PixelClockBody

    internal val BatteryContent: @Composable (bounds: KoreWidgetSize, fill: Color,
            ink: Color) -> Unit = PixelBatteryBody

    internal val SearchContent: @Composable (bounds: KoreWidgetSize, fill: Color,
            ink: Color) -> Unit = PixelSearchBody

    internal val DateContent: @Composable (bounds: KoreWidgetSize, fill: Color,
            ink: Color) -> Unit = @Composable { bounds, fill, ink ->
        val now = rememberTick(60_000L)
        // Each string is keyed on the tick value, so it is formatted again only when the tick
        // changes. The default locale supplies the full weekday name, the full month name and a
        // day with no leading zero.
        val weekday = remember(now) { SimpleDateFormat("EEEE", Locale.getDefault()).format(now) }
        val day = remember(now) { SimpleDateFormat("d", Locale.getDefault()).format(now) }
        val month = remember(now) { SimpleDateFormat("MMMM", Locale.getDefault()).format(now) }
        val muted = koreWidgetMuted(fill, ink)
        val events = rememberTodayEvents()
        // isBar is tested first, so a bar cell uses the row layout and never shows the agenda,
        // whatever its other size flags.
        if (bounds.isBar) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                Text(day, color = ink, style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold))
                Spacer(Modifier.width(10.dp))
                // The weight gives this label all the width left after the day number and the 10
                // dp spacer.
                ExpressiveLabel("$weekday, $month", muted, 13f, Modifier.weight(1f))
            }
        } else {
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                ExpressiveLabel(weekday, ink, if (bounds.isWide) 16f else 13f)
                // The factor is multiplied by 44 sp. A factor of 0.75 gives 33 sp, 1.0 gives 44 sp
                // and 1.8 gives 79.2 sp.
                Text(day, color = KoreTheme.colors.accent, maxLines = 1,
                    style = TextStyle(fontSize = (bounds.scale(min = 0.75f, max = 1.8f) * 44f).sp,
                        fontWeight = FontWeight.Bold))
                ExpressiveLabel(month, muted, if (bounds.isWide) 15f else 12f)
                // Tall cells always show the agenda; large ones only when there is something to show
                if (bounds.isTall || (bounds.isLarge && events.isNotEmpty())) {
                    Spacer(Modifier.height(8.dp))
                    // A tall cell lists up to three events, so five events show three. A large
                    // cell that is not tall lists only the first event. With no events, a tall
                    // cell draws only the spacer.
                    events.take(if (bounds.isTall) 3 else 1).forEach { event ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A color of 0 counts as "no color" and falls back to the accent,
                            // so a fully transparent event color is never drawn as such.
                            val dot = if (event.color != 0) Color(event.color) else KoreTheme.colors.accent
                            Box(Modifier.size(6.dp).clip(CircleShape).background(dot))
                            Spacer(Modifier.width(6.dp))
                            ExpressiveLabel(event.title, muted, 11f, Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
