/*
 * Draws two home-screen widgets in Compose: a calendar card and a music card. The calendar widget
 * asks for READ_CALENDAR on first composition unless it is in preview. It loads events from
 * `app.calendarRepository` in `produceState` blocks that re-run when `permTick` or `preview`
 * changes. It then uses `BoxWithConstraints` to choose a layout: the full `CalendarMonthGrid`, a
 * date block next to today's agenda, or a small next-event summary, with `eventTime` and
 * `relativeDay` formatting the event text. The music widget polls `MediaNowPlaying.current` and
 * notification access once a second, and those two values decide the cover art, headline and
 * play/pause pill.
 */
package com.elmedor.korelauncher.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreNow
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

// ─── Calendar ────────────────────────────────────────────────────────────────

/**
 * Single month grid for the month of [millis]: red month/year header, weekday
 * row, and a cell per day with the number centred (today sits on a solid red
 * circle with a white numeral).
 */
@Composable
private fun CalendarMonthGrid(millis: Long) {
    val colors = KoreTheme.colors
    val D = KoreTheme.dimens

    // Keyed on `millis`, so the `Calendar` is rebuilt only when the shown time changes; `today`
    // and `daysInMonth` below are read from it on every recomposition.
    val cal = remember(millis) { Calendar.getInstance().apply { timeInMillis = millis } }
    val monthYear = remember(millis) {
        SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date(millis))
    }
    // This is the day of millis, not of the clock; it only means "today" because the widget passes
    // the current time.
    val today = cal.get(Calendar.DAY_OF_MONTH)
    // Uses the real length of the month, for example 29 for a leap-year February or 30 for April,
    // so the grid ends on the right day.
    val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    // 1st of the month's weekday, 0 = Sunday.
    val firstDow = remember(millis) {
        Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.DAY_OF_MONTH, 1)
        }.get(Calendar.DAY_OF_WEEK) - 1
    }
    // Fixed Sunday-first headers that match the Sunday = 0 offset in `firstDow`; they are not
    // localised.
    val dows = listOf("S", "M", "T", "W", "T", "F", "S")
    // Ceiling of (leading blanks + days) / 7. Example: a 31-day month starting on Saturday gives
    // (6 + 31 + 6) / 7 = 6 rows, and a 28-day February starting on Sunday gives (0 + 28 + 6) / 7 =
    // 4 rows.
    val rows = (firstDow + daysInMonth + 6) / 7

    Column(Modifier.fillMaxSize()) {
        // Red month/year header, left aligned.
        Text(
            text = monthYear,
            color = colors.danger,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.size(D.spaceXs))

        Row(Modifier.fillMaxWidth()) {
            dows.forEach { d ->
                Text(
                    text = d,
                    modifier = Modifier.weight(1f),
                    color = colors.onSurfaceMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(Modifier.size(2.dp))

        // Takes the height left after the headers and splits it evenly across `rows`, so a 4-row
        // month has taller cells than a 6-row month.
        Column(Modifier.weight(1f).fillMaxWidth()) {
            repeat(rows) { r ->
                Row(Modifier.weight(1f).fillMaxWidth()) {
                    repeat(7) { c ->
                        val day = r * 7 + c - firstDow + 1
                        Box(
                            Modifier.weight(1f).fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Cells outside 1..daysInMonth still add an empty weighted `Box`, so
                            // each column stays under its weekday header.
                            if (day in 1..daysInMonth) {
                                val isToday = day == today
                                // A fixed 24dp box; for today, `RoundedCornerShape(50)` rounds the
                                // corners at 50 percent, which turns it into a circle.
                                Box(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .then(
                                            if (isToday) Modifier
                                                .clip(RoundedCornerShape(50))
                                                .background(colors.danger)
                                            else Modifier
                                        ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        text = day.toString(),
                                        color = if (isToday) Color.White else colors.onBackground,
                                        fontSize = 11.sp,
                                        fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Calendar widget that adapts to its allotted size: wide/tall → the full month
 * grid, mid → the day block plus today's agenda, small → a next-event summary.
 */
@Composable
fun IosCalendarWidget(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val D = KoreTheme.dimens
    val ctx = LocalContext.current
    // The cast needs the application object to be `KoreApp`, which is where `calendarRepository`
    // comes from.
    val app = ctx.applicationContext as KoreApp
    // In preview mode no permission is requested and both event queries return empty values at
    // once.
    val preview = LocalNativeWidgetPreview.current

    // Bumping permTick re-launches the calendar queries after the permission result.
    var permTick by remember { mutableStateOf(0) }
    // The callback ignores whether the permission was granted and just bumps `permTick`, so both
    // queries run again after any answer.
    val calPerm = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { permTick++ }

    // Keyed on `preview`, so this check runs once per preview value rather than on every
    // recomposition, and it only asks if the permission is missing.
    LaunchedEffect(preview) {
        if (!preview && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR)
            != PackageManager.PERMISSION_GRANTED
        ) {
            calPerm.launch(Manifest.permission.READ_CALENDAR)
        }
    }

    // Next upcoming event (within a week) for the small layout.
    val nextEvent by produceState<CalendarEvent?>(null, permTick, preview) {
        // Keeps only the first result. `runCatching` turns any failure of the query into null, and
        // the small layout then shows "No events".
        value = if (preview) null else runCatching { app.calendarRepository.upcomingEvents(7, 1).firstOrNull() }.getOrNull()
    }
    // Today's agenda for the medium layout.
    val agenda by produceState<List<CalendarEvent>>(emptyList(), permTick, preview) {
        // Any failure becomes an empty list, so the medium layout shows the "no events today"
        // string instead of crashing.
        value = if (preview) emptyList() else runCatching { app.calendarRepository.upcomingEvents(1, 6) }.getOrDefault(emptyList())
    }

    // Renewed each minute, so the date text and grid turn over at midnight.
    val now = remember0()
    // Example: a Monday in an English locale gives "MONDAY". Because this is keyed on `now`, it
    // changes when the minute tick crosses midnight.
    val weekday = remember(now) {
        SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(now)).uppercase(Locale.getDefault())
    }
    val dayNum = remember(now) { SimpleDateFormat("d", Locale.getDefault()).format(Date(now)) }

    val shape = RoundedCornerShape(D.radiusXl)
    BoxWithConstraints(
        modifier = modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, tintAlpha = 0.40f)
            .padding(D.spaceMd),
    ) {
        // Both sizes must pass. A 300×260dp card gets the grid, a 300×200dp card fails the height
        // test and drops to medium, and a 200×200dp card fails the medium width and gets the small
        // layout.
        val wide = maxWidth >= 260.dp && maxHeight >= 240.dp
        // Big date block | agenda, used only when the grid doesn't fit.
        val medium = !wide && maxWidth >= 250.dp && maxHeight >= 100.dp
        when {
            wide -> CalendarMonthGrid(now)
            medium -> {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
                        Text(weekday, color = colors.danger, fontSize = 12.sp,
                            fontWeight = FontWeight.Bold, maxLines = 1)
                        Text(dayNum, color = colors.onBackground, fontSize = 44.sp,
                            fontWeight = FontWeight.Bold)
                    }
                    // A 1dp vertical divider at 78% of the row height, with padding on both sides
                    // that separates the date block from the agenda.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = D.spaceMd)
                            .width(1.dp)
                            .fillMaxHeight(0.78f)
                            .background(colors.onSurfaceMuted.copy(alpha = 0.22f)),
                    )
                    Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Center) {
                        if (agenda.isEmpty()) {
                            Text(stringResource(R.string.nw_no_events_today), color = colors.onSurfaceMuted, fontSize = 13.sp)
                        } else {
                            // Shows at most four events, whatever the query returns.
                            agenda.take(4).forEach { ev ->
                                Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // The 54dp width keeps titles aligned, and `maxLines` = 1
                                    // stops a long time range from wrapping the row.
                                    Text(eventTime(ev), modifier = Modifier.width(54.dp),
                                        color = colors.danger, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                                        maxLines = 1)
                                    Text(ev.title, color = colors.onBackground, fontSize = 13.sp,
                                        fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis,
                                        maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
            else -> Column(Modifier.fillMaxSize()) {
                Text(weekday, color = colors.danger, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text(dayNum, color = colors.onBackground, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // `nextEvent` is a delegated state property, so the compiler cannot smart-cast it
                // after the null check; hence the `!!` on each use below.
                if (nextEvent != null) {
                    Text(relativeDay(nextEvent!!.begin), color = colors.onSurfaceMuted, fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold)
                    Text(nextEvent!!.title, color = colors.onBackground, fontSize = 13.sp,
                        fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(eventTime(nextEvent!!), color = colors.onSurfaceMuted, fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                } else {
                    Text("No events", color = colors.onSurfaceMuted, fontSize = 12.sp)
                }
            }
        }
    }
}

// Event helpers: "h:mm a – h:mm a" range (or "All day") + a relative day label
// (TODAY / TOMORROW / "THU, JUN 12").
private fun eventTime(ev: CalendarEvent): String {
    // All-day events skip time formatting completely.
    if (ev.allDay) return "All day"
    val f = SimpleDateFormat("h:mm a", Locale.getDefault())
    // A new formatter is built on each call. Example: an event from 9:00 to 10:30 in an English
    // locale gives "9:00 AM – 10:30 AM".
    return f.format(Date(ev.begin)) + " – " + f.format(Date(ev.end))
}

/**
 * Builds the label by comparing day-of-year numbers only.
 */
private fun relativeDay(begin: Long): String {
    val today = Calendar.getInstance()
    val doyToday = today.get(Calendar.DAY_OF_YEAR)
    val ev = Calendar.getInstance().apply { timeInMillis = begin }
    // Example: today is day 164 and the event is on day 165, so the difference is 1 and the label
    // is "TOMORROW". Any other difference, including negative ones, falls through to the formatted
    // date.
    return when (ev.get(Calendar.DAY_OF_YEAR) - doyToday) {
        0 -> "TODAY"
        1 -> "TOMORROW"
        else -> SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date(begin)).uppercase(Locale.getDefault())
    }
}

// Current time, renewed each minute.
@Composable
private fun remember0(): Long = rememberKoreNow()

// ─── Music ───────────────────────────────────────────────────────────────────

/**
 * Music widget mirroring the active media session: cover-art block, title +
 * artist, and a play/pause pill. Tapping the card opens the playing app; without
 * notification access the pill opens the notification-listener settings instead.
 */
@Composable
fun IosMusicWidget(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val D = KoreTheme.dimens
    val ctx = LocalContext.current
    // Seeded from a direct check, so the first frame already shows the right pill label before
    // polling starts.
    var granted by remember { mutableStateOf(NotificationBadges.isAccessGranted(ctx)) }
    // Poll the active media session every second. Re-checks access each tick so
    // granting it in settings updates the pill without reopening.
    val state by produceState<NowPlaying?>(initialValue = null) {
        while (true) {
            granted = NotificationBadges.isAccessGranted(ctx)
            // A null result means there is nothing to show, and the headline below then falls back
            // to a text chosen by `granted`.
            value = MediaNowPlaying.current(ctx)
            delay(1000)
        }
    }
    val shape = RoundedCornerShape(D.radiusXl)
    // Whole card → open the playing app; the Play pill overrides with play/pause.
    val card = modifier.clip(shape)
        .nativeWidgetMaterial(shape, tintAlpha = 0.40f)
        .clickable { MediaNowPlaying.openMusicApp(ctx, state?.packageName) }
        .padding(D.spaceMd)

    // `runCatching` swallows any error from starting the settings screen, so a failed launch does
    // nothing. NEW_TASK is added because `ctx` may not be an Activity.
    fun openListenerSettings() {
        runCatching {
            ctx.startActivity(
                Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    Column(modifier = card) {
        // Cover art block (top-left) — real album art when available, note glyph otherwise.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(D.radiusMd))
                    .background(colors.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // When a session supplies a bitmap, it is cropped to fill the 56dp rounded box;
                // otherwise a music glyph is shown in its place.
                val art = state?.art
                if (art != null) {
                    Image(
                        bitmap = art.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(TablerIcons.Music, null, Modifier.size(26.dp), tint = colors.onSurfaceMuted)
                }
            }
            Spacer(Modifier.weight(1f))
            Icon(TablerIcons.Music, null, Modifier.size(20.dp), tint = colors.onBackground.copy(alpha = 0.8f))
        }

        Spacer(Modifier.weight(1f))

        // The title wins whenever there is one. With no title, the text depends on access: "Not
        // playing" when granted and "Tap to connect music" when not.
        val headline = state?.title
            ?: if (granted) "Not playing" else "Tap to connect music"
        Text(
            headline,
            color = colors.onBackground,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = D.spaceSm),
        )
        // The artist line is added only when it is non-blank, so an empty artist leaves no gap.
        state?.artist?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = colors.onSurfaceMuted,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Play/pause pill; asks for notification access while it isn't granted.
        Row(
            modifier = Modifier
                .padding(top = D.spaceSm)
                .clip(RoundedCornerShape(50))
                .background(colors.accent)
                .clickable {
                    // The pill's own `clickable` is nested inside the card, so taps on the pill
                    // run this handler instead of opening the music app.
                    if (!granted) openListenerSettings()
                    else MediaNowPlaying.togglePlayPause(ctx)
                }
                .padding(horizontal = D.spaceMd, vertical = D.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Counts as not playing when there is no state at all, so the pill then shows the play
            // icon.
            val playing = state?.isPlaying == true
            Icon(
                if (playing) TablerIcons.PlayerPause else TablerIcons.PlayerPlay,
                null,
                Modifier.size(18.dp),
                tint = Color.White,
            )
            // Access is checked first, so "Connect" appears without access even if a playing state
            // was reported.
            Text(
                if (!granted) "Connect" else if (playing) "Pause" else "Play",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = D.spaceXs),
            )
        }
    }
}
