/*
 * Renders the body of an agenda widget as a Compose lambda that takes a size, a fill color and an
 * ink color. It reads events from rememberTodayEvents and caps how many it shows according to the
 * widget size. It lays them out in a column under a muted label, and draws a placeholder message
 * when there is nothing to show. Colors come from the caller's ink, a muted tone computed from
 * fill and ink, and the theme accent.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Today's agenda in the Clean style: a small label over a few of today's
// events, each drawn as an accent tick, its start time and its title.
internal val CleanAgendaContent: @Composable (size: KoreWidgetSize, fill: Color, ink: Color) -> Unit =
    { size, fill, ink ->
        val events = rememberTodayEvents()
        val muted = koreWidgetMuted(fill, ink)
        val accent = KoreTheme.colors.accent

        val shown = events.take(
            when {
                // isTall is checked before isTiny, so a size that reports both shows up to 4 rows.
                // take never pads the list, so 2 events on a tall widget give 2 rows.
                size.isTall -> 4
                size.isTiny -> 1
                else -> 3
            }
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.nwx_card_agenda),
                color = muted,
                style = androidx.compose.ui.text.TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium)
            )
            // Tiny widgets get a tighter gap under the label.
            Spacer(modifier = Modifier.height(if (size.isTiny) 6.dp else 10.dp))
            // Every branch above takes at least one event, so shown is empty only when events
            // itself is empty.
            if (shown.isEmpty()) {
                Text(
                    text = stringResource(R.string.nwx_card_agenda_empty),
                    color = ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = androidx.compose.ui.text.TextStyle(fontSize = 13.sp)
                )
            } else {
                // idx is used only to leave out the gap after the last row.
                shown.forEachIndexed { idx, ev ->
                    val timeLabel = remember(ev.begin) {
                        // ev.begin is treated as epoch milliseconds and formatted as a 24-hour
                        // clock in the device locale, so an event starting at 14:05 local time
                        // shows "14:05". Keying remember on begin means the formatting runs again
                        // only when that start time changes.
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ev.begin))
                    }
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The accent tick is 3dp by 15dp with 2dp rounded corners, and the Row
                        // centers it vertically against the text.
                        Box(
                            modifier = Modifier
                                .size(width = 3.dp, height = 15.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(accent)
                        )
                        Spacer(modifier = Modifier.width(9.dp))
                        Text(
                            text = timeLabel,
                            color = ink,
                            style = androidx.compose.ui.text.TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        )
                        Spacer(modifier = Modifier.width(9.dp))
                        // weight(1f) gives the title whatever width is left after the tick, the
                        // time and the spacers. A long title is therefore cut with an ellipsis on
                        // one line while the time stays whole.
                        Text(
                            text = ev.title,
                            color = muted,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.weight(1f),
                            style = androidx.compose.ui.text.TextStyle(fontSize = 12.sp)
                        )
                    }
                    // The 8dp gap goes only between rows, so no empty space trails the last event.
                    if (idx != shown.lastIndex) {
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }
        }
    }
