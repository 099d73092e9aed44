/*
 * Two clean widget cards: a month calendar and a two-zone clock. Each reads the current instant
 * from rememberCleanTick and uses the default locale, calendar and zone. Each card shows its title
 * through CardTitle in a muted colour that koreWidgetMuted derives from fill and ink. The calendar
 * turns the month into a flat list of day numbers, puts zeros in front as blanks, and splits the
 * list into weeks. The clock formats one instant once for each of two zones.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Clean month card: the month's name over a week-by-week grid of its days, today in the accent. */
internal val calendarContent: KoreWidgetContent = { size, fill, ink ->
    val now = rememberCleanTick(60_000L)
    val muted = koreWidgetMuted(fill, ink)
    val cal = Calendar.getInstance().apply { time = now }
    val today = cal.get(Calendar.DAY_OF_MONTH)
    val days = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    cal.set(Calendar.DAY_OF_MONTH, 1)
    // Blank cells before the 1st, counted from the locale's first day of the week.
    val lead = (cal.get(Calendar.DAY_OF_WEEK) - cal.firstDayOfWeek + 7) % 7
    val cells = List(lead) { 0 } + (1..days)
    val cellSp = if (size.isTiny) 9f else 12f
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceEvenly) {
        // The month and year come from the tick's instant, so the title changes when the month
        // turns over, spelled in the default locale.
        CardTitle(SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(now), muted)
        // Only the last chunk can hold fewer than seven cells, and padding it with zeros keeps
        // every column aligned. For example, a 31-day month with lead 3 has 34 cells: four full
        // weeks and one week of 6 that gets a single blank. Zeros never match today, which is at
        // least 1.
        cells.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                (week + List(7 - week.size) { 0 }).forEach { day ->
                    Text(
                        text = if (day == 0) "" else day.toString(),
                        modifier = Modifier.weight(1f),
                        color = if (day == today) KoreTheme.colors.accent else ink,
                        textAlign = TextAlign.Center,
                        style = TextStyle(fontSize = cellSp.sp, fontWeight = if (day == today) FontWeight.Bold else FontWeight.Normal),
                    )
                }
            }
        }
    }
}

/** Clean world clock card: the time here beside the time in UTC, each under its zone's name. */
internal val worldClockContent: KoreWidgetContent = { _, fill, ink ->
    val now = rememberCleanTick(20_000L)
    val muted = koreWidgetMuted(fill, ink)
    val pattern = if (DateFormat.is24HourFormat(LocalContext.current)) "HH:mm" else "h:mm"
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // The device zone comes first and UTC second, so a device set to UTC shows the same time
        // twice.
        listOf(TimeZone.getDefault(), TimeZone.getTimeZone("UTC")).forEach { zone ->
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                // The false argument asks for the standard-time short name, which is used even
                // while daylight time is in effect.
                CardTitle(zone.getDisplayName(false, TimeZone.SHORT, Locale.getDefault()), muted)
                // A new formatter is built for each zone, and its zone is set before format, so
                // one instant reads as each zone's wall time. The 12-hour pattern has no AM/PM
                // marker.
                CardValue(SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = zone }.format(now), ink, 28f)
            }
        }
    }
}
