package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.CalendarEvent
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent as CalendarEventIcon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Shows the next calendar event: a label row, the event title and its start time.
@Composable
private fun EventModule(event: CalendarEvent?, palette: ReferencePalette, modifier: Modifier) {
    // remember keeps one formatter across recompositions, so the locale is read once. "HH" gives
    // 24-hour time, so 2:05 PM shows as 14:05.
    val fmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // time stays null only when there is no event. All-day events get a fixed label, and others
    // show begin formatted in the device's default time zone, e.g. 14:05.
    val time = if (event == null) null else if (event.allDay) "ALL DAY" else fmt.format(Date(event.begin))
    Column(
        modifier = moduleModifier(modifier, palette, false).padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("NEXT", color = palette.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            // The icon has no content description because the "NEXT" label already names the
            // module.
            Icon(TablerIcons.CalendarEventIcon, null, Modifier.size(20.dp), tint = palette.accent)
        }
        Text(event?.title ?: stringResource(R.string.noctavia_no_events), color = palette.text,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 2)
        // With no event, the uppercased "today" string fills this slot. Monospace is used only on
        // an opaque background.
        Text(
            time ?: stringResource(R.string.nw_today).uppercase(Locale.getDefault()),
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = if (palette.opaqueBackground) FontFamily.Monospace else FontFamily.Default
        )
    }
}
