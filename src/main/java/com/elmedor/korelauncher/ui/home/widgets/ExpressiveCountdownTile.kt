/*
 * Renders a home-screen tile that counts down to the next of today's events that has not yet
 * started. The stored lambda takes the tile size and the fill and ink colors, scales all text and
 * spacing from the width, and re-reads the clock every minute. It then takes the first event that
 * begins after that tick and shows either a fallback message or a number, a unit label and the
 * event title.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R

import java.util.Locale

internal object ExpressiveCountdownTile {
    /**
     * The next event is recomputed only when the event list or the tick changes, and firstOrNull
     * follows list order, so it is the earliest event only if that list is ordered by start time.
     */
    val countdownTile: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
        val scale = unitScale(size.width, REF_TILE)
        val now = rememberTick(60_000L)
        val events = rememberTodayEvents()
        val accent = numeralColor(fill)
        val muted = koreWidgetMuted(fill, ink)
        val next = remember(events, now) { events.firstOrNull { it.begin > now.time } }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            // The label is uppercased with the device's default locale.
            TileLabel(stringResource(R.string.nwx_xp_countdown).uppercase(Locale.getDefault()), scale, muted)
            Spacer(Modifier.height((4 * scale).dp))
            if (next == null) {
                Text(
                    text = stringResource(R.string.nwx_xp_nothing_left),
                    style = TextStyle(color = ink, fontSize = (17 * scale).sp, fontWeight = FontWeight.SemiBold),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                // Integer division truncates, so an event 119 seconds away shows 1 and one 59
                // seconds away shows 0.
                val mins = ((next.begin - now.time) / 60_000L).coerceAtLeast(0L)
                // Whole hours once the next event is an hour or more away, minutes otherwise.
                Row(verticalAlignment = Alignment.Bottom) {
                    // Hours are also truncated: an event 150 minutes away shows 2 with the hours
                    // label.
                    TileNumeral(((if (mins >= 60L) mins / 60L else mins)).toString(), scale, accent, 38f)
                    Text(
                        text = stringResource(if (mins >= 60L) R.string.nwx_xp_hours else R.string.nwx_xp_minutes),
                        modifier = Modifier.padding(start = (4 * scale).dp, bottom = (4 * scale).dp),
                        style = TextStyle(color = accent, fontSize = (15 * scale).sp, fontWeight = FontWeight.Bold),
                    )
                }
                // The event title is kept to one line and cut with an ellipsis.
                Text(
                    text = next.title,
                    style = TextStyle(color = muted, fontSize = (13 * scale).sp, fontWeight = FontWeight.Medium),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
