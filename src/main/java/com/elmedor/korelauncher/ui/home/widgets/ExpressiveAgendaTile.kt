/*
 * Draws a home-screen agenda tile. A header row shows today's weekday and day of month in upper
 * case beside the number of today's events. Below it comes either a no-events message or a short
 * list of events, each with an accent dot, a one-line title, and a start time or all-day label.
 * Every gap, dot and font size is multiplied by a scale taken from the tile's shorter edge, so the
 * layout grows with the tile.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.clockIs24Hour

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun ExpressiveAgendaTile(size: KoreWidgetSize, fill: Color, ink: Color) {
    // The scale factor u multiplies every dp and sp value below, so a larger u enlarges the whole
    // layout evenly.
    val u = unitScale(size.minEdge)
    // Refreshes every five minutes so the day label stays current.
    val today = rememberTick(300_000L)
    val locale = Locale.getDefault()
    val is24 = clockIs24Hour()
    val events = rememberTodayEvents()
    val accent = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)
    // The formatter is rebuilt only when the 24-hour setting or the locale changes; for the same
    // instant, "HH:mm" gives 14:05 and "h:mm a" gives 2:05 PM in an English locale.
    val timeFmt = remember(is24, locale) {
        SimpleDateFormat(if (is24) "HH:mm" else "h:mm a", locale)
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Keyed on today, so the label is recomputed each time the tick changes; "EEEE d" in
            // an English locale yields something like "MONDAY 3".
            val dayLabel = remember(today, locale) {
                SimpleDateFormat("EEEE d", locale).format(today).uppercase(locale)
            }
            TileLabel(dayLabel, u, muted)
            Spacer(Modifier.weight(1f))
            TileLabel(events.size.toString(), u, accent, sizeSp = 13f)
        }
        Spacer(Modifier.height(12f.dp * u))
        if (events.isEmpty()) {
            Text(
                stringResource(R.string.nwx_xp_no_events),
                style = TextStyle(color = muted, fontSize = (15f * u).sp, fontWeight = FontWeight.SemiBold),
            )
        } else {
            // Tall tiles list at most five events and other tiles three; the rest are not shown,
            // though the header count still includes them.
            events.take(if (size.isTall) 5 else 3).forEach { event ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(bottom = 10f.dp * u)) {
                    Box(Modifier.size(8f.dp * u).clip(CircleShape).background(accent))
                    Column(Modifier.padding(start = 10f.dp * u)) {
                        Text(
                            event.title,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = TextStyle(color = ink, fontSize = (14f * u).sp, fontWeight = FontWeight.SemiBold),
                        )
                        // begin is wrapped in a Date, so it is treated as epoch milliseconds;
                        // all-day events show a fixed label instead of a time.
                        TileLabel(if (event.allDay) stringResource(R.string.nwx_xp_all_day) else timeFmt.format(Date(event.begin)), u, muted, sizeSp = 10f)
                    }
                }
            }
        }
    }
}
