/*
 * Draws a set of home-screen widgets in a dot-matrix look. Each widget is a KoreWidgetContent
 * lambda that receives the cell size, the fill colour and the ink colour. A public composable
 * passes that lambda to KoreWidgetScaffold along with a light or dark tone. The slots branch on
 * size flags (isTiny, isBar, isWide, rows, cols, minEdge) to pick a layout and a dot size, and
 * read live data from rememberClockTick, LocalKoreWidgetData, StatFs, UsageStatsManager or the
 * media state. LocalNativeWidgetPreview turns off ticking and taps, so previews stay static. Taps
 * reach small helpers that start system activities inside runCatching.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.DateFormat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppUsage
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily
import compose.icons.TablerIcons
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Camera
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import compose.icons.tablericons.PlayerTrackPrev
import compose.icons.tablericons.Wifi
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

// ════════════════════════════════════════════════════════════
//  Nothing-style native widgets.
//
//  Colours (fill and ink) come from the scaffold's light or
//  dark tone.
// ════════════════════════════════════════════════════════════

private val LabelStyle: TextStyle
    /**
     * The getter is composable and builds a new TextStyle on every read, so callers copy it with
     * their own font size rather than share one instance.
     */
    @Composable get() = TextStyle(
        fontFamily = spaceGroteskFamily,
        fontWeight = FontWeight.Medium,
        letterSpacing = 1.2.sp,
    )

/** Single-line upper-case label, ellipsised when too long. */
@Composable
internal fun DotLabel(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    sizeSp: Float = 10f,
) {
    // The text is upper-cased with Locale.ROOT, so the result does not depend on the device
    // language. Ellipsis with maxLines = 1 keeps a long title inside its row instead of wrapping.
    Text(
        text = text.uppercase(Locale.ROOT),
        modifier = modifier,
        color = color,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = LabelStyle.copy(fontSize = sizeSp.sp),
    )
}

/** Dot-matrix text with dots [cellSize] dp across, lit in [on]; unlit dots are drawn in [off]. */
@Composable
private fun DotMatrixText(text: String, cellSize: Int, on: Color, off: Color, modifier: Modifier = Modifier) =
    DotMatrixText(text, on, modifier, dotSize = cellSize.dp, dimColor = off)

/** Current time, refreshed every second or every 20 s; not refreshed in previews. */
@Composable
internal fun rememberClockTick(withSeconds: Boolean): Date {
    // In a preview the producer returns at once, so the state keeps the Date() it started with and
    // no coroutine loops.
    val preview = LocalNativeWidgetPreview.current
    // withSeconds and preview are keys: changing either cancels the running loop and starts a new
    // one. Leaving composition cancels the loop as well.
    val tick by produceState(Date(), withSeconds, preview) {
        // The early return exits only the producer block; the tick value stays at its initial
        // Date().
        if (preview) return@produceState
        while (true) {
            value = Date()
            // The 20 s period suits minute-only displays: a new minute shows at most about 20 s
            // late, while waking far less often than every second.
            delay(if (withSeconds) 1_000L else 20_000L)
        }
    }
    return tick
}

// ─── Content slots ──────────────────────────────────────────

private val clockContent: KoreWidgetContent = { size, fill, ink ->
    val context = LocalContext.current
    val now = rememberClockTick(withSeconds = false)
    val time = remember(now) {
        // With a 12-hour setting the pattern is "h:mm" with no AM/PM marker, so 14:05 shows as
        // 2:05. The string is recomputed only when the tick changes.
        SimpleDateFormat(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm", Locale.getDefault())
            .format(now)
    }
    Column(verticalArrangement = Arrangement.Center) {
        DotMatrixText(
            text = time,
            cellSize = when {
                // Dot size steps with the short edge: under 110 dp gives 5, under 180 dp gives 9,
                // anything larger gives 14. For example, a 150 dp cell gets 9.
                size.minEdge < 110.dp -> 5
                size.minEdge < 180.dp -> 9
                else -> 14
            },
            on = ink,
            off = fill,
        )
        // The weekday and date line appears only when the cell is wide and at least two rows tall.
        // Otherwise the time fills the cell alone.
        if (size.isWide && size.rows >= 2) {
            Spacer(Modifier.height(10.dp))
            DotLabel(
                text = SimpleDateFormat("EEE · MMMM d", Locale.getDefault()).format(now),
                color = koreWidgetMuted(fill, ink),
                sizeSp = 12f,
            )
        }
    }
}

/**
 * Shows the day of the month with its month (and weekday when wide). The three layouts move from
 * compact labels to large dot digits as the cell grows.
 */
private val dateContent: KoreWidgetContent = { size, fill, ink ->
    val now = rememberClockTick(false)
    val day = remember(now) { SimpleDateFormat("d", Locale.getDefault()).format(now) }
    val month = remember(now) { SimpleDateFormat("MMM", Locale.getDefault()).format(now).uppercase() }
    val weekday = remember(now) { SimpleDateFormat("EEEE", Locale.getDefault()).format(now).uppercase() }
    if (size.isTiny || size.isBar) {
        // For tiny or bar cells the day is a 22 sp label rather than dot-matrix digits, which
        // keeps it inside a short height.
        Column(verticalArrangement = Arrangement.Center) {
            DotLabel(month, NothingInk.red, sizeSp = 10f)
            DotLabel(day, ink, sizeSp = 22f)
        }
    } else if (!size.isWide) {
        Column(verticalArrangement = Arrangement.Center) {
            DotLabel(month, NothingInk.red, sizeSp = 10f)
            // In narrow cells the dot size is 9 below a 180 dp short edge, else 12.
            DotMatrixText(day, if (size.minEdge < 180.dp) 9 else 12, ink, fill)
        }
    } else {
        // Wide layout: large digits at dot size 14 on the left, with month and weekday stacked to
        // their right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            DotMatrixText(day, 14, ink, fill)
            Spacer(Modifier.width(16.dp))
            Column {
                DotLabel(month, NothingInk.red, sizeSp = 12f)
                DotLabel(weekday, ink, sizeSp = 11f)
            }
        }
    }
}

/**
 * Reads the shared snapshot's weather. With no snapshot, temp and condition code are null, and
 * conditionLabelAndArt and formatWeatherTemp receive those nulls.
 */
private val weatherContent: KoreWidgetContent = { size, fill, ink ->
    val weather = LocalKoreWidgetData.current.snapshot?.weather
    val celsius = LocalKoreWidgetData.current.celsius
    val temp = weather?.tempC
    val (cond, art) = conditionLabelAndArt(weather?.conditionCode)
    val muted = koreWidgetMuted(fill, ink)
    val dot = if (size.minEdge < 110.dp) 4 else if (size.minEdge < 180.dp) 7 else 12
    if (!size.isWide) {
        // Narrow layout stacks the art, the temperature and the condition label, all drawn at the
        // same size-dependent dot size.
        Column(verticalArrangement = Arrangement.Center) {
            DotMatrixText(art, dot, ink, fill)
            Spacer(Modifier.height(8.dp))
            DotMatrixText(formatWeatherTemp(temp, celsius), dot, ink, fill)
            DotLabel(cond, muted, sizeSp = 10f)
        }
    } else {
        // Wide layout puts the art on the left and fixes the temperature at dot size 14, whatever
        // the art's size.
        Row(verticalAlignment = Alignment.CenterVertically) {
            DotMatrixText(art, dot, ink, fill)
            Spacer(Modifier.width(14.dp))
            Column {
                DotMatrixText(formatWeatherTemp(temp, celsius), 14, ink, fill)
                Spacer(Modifier.height(4.dp))
                DotLabel(cond, muted, sizeSp = 11f)
                // placeName wins over locality1. If both are null or blank, the place line is
                // omitted.
                val place = weather?.placeName ?: weather?.locality1
                if (!place.isNullOrBlank()) DotLabel(place, muted, sizeSp = 10f)
            }
        }
    }
}

/**
 * Shows seven days from today with a narrow or short weekday label and a dot under each; today is
 * drawn in NothingInk.red.
 */
private val weekContent: KoreWidgetContent = { size, _, ink ->
    val locale = remember { Locale.getDefault() }
    val today = LocalDate.now()
    val days = List(7) { today.plusDays(it.toLong()) }
    val dow = remember(locale, today) {
        // Index 0 holds narrow names and index 1 short names, each a list of seven upper-cased
        // labels in the same order as days.
        listOf(java.time.format.TextStyle.NARROW, java.time.format.TextStyle.SHORT)
            .map { s -> days.map { it.dayOfWeek.getDisplayName(s, locale).uppercase() } }
    }
    val (rows, dayLabels) =
        if (size.cols < 2) listOf(days.take(4).map { it.toString() }, days.takeLast(3).map { it.toString() }) to
                listOf(dow[0].take(4), dow[0].takeLast(3))
        else {
            // Picks the label style for a single-row layout. Short names are used when the cell is
            // wide or at least three rows tall; otherwise narrow names are used. Cells under two
            // columns instead split into rows of 4 and 3 days, e.g. Mon–Thu then Fri–Sun.
            val col = when {
                size.isWide -> 1
                size.rows >= 3 -> 1
                else -> 0
            }
            // One row holding all seven days. rows and dayLabels must have matching shapes,
            // because the drawing loop indexes rows by the label row's index.
            listOf(days.map { it.toString() }) to listOf(dow[col])
        }
    Column(verticalArrangement = Arrangement.SpaceAround, modifier = Modifier.fillMaxSize()) {
        // ri pairs each label row with the ISO date strings of the same row, so today is found per
        // row.
        dayLabels.forEachIndexed { ri, labels ->
            val rowDays = rows[ri]
            // Spacing is 10 dp multiplied by size.scale(), so gaps grow or shrink with the cell.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp * size.scale()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                labels.forEachIndexed { i, label ->
                    val isToday = rowDays[i] == today.toString()
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The bar layout uses a 9 sp label; all others use 10 sp.
                        DotLabel(label, if (isToday) NothingInk.red else ink, sizeSp = if (size.isBar) 9f else 10f)
                        val dotColor = if (isToday) NothingInk.red else ink
                        // A fixed 4 dp dot sits under each label, red for today and ink for the
                        // rest.
                        Canvas(Modifier.size(4.dp)) { drawCircle(dotColor) }
                    }
                }
            }
        }
    }
}

/**
 * Shows the first event in the snapshot's list, or a placeholder when there is none, with a
 * heading that tells whether the event starts today.
 */
private val nextEventContent: KoreWidgetContent = { size, fill, ink ->
    val context = LocalContext.current
    val snap = LocalKoreWidgetData.current.snapshot
    val event = snap?.events?.firstOrNull()
    val muted = koreWidgetMuted(fill, ink)
    val (time, title, tomorrow) = remember(event) {
        // With no event the time shows "--:--", the title comes from a string resource, and the
        // heading stays on "upcoming".
        if (event == null) Triple("--:--", context.getString(R.string.nwx_no_events), false)
        else {
            // startLocal is formatted with java.time patterns. The 12-hour pattern carries an
            // AM/PM marker, unlike the clock slot.
            val st = event.startLocal
            val timeStr = if (DateFormat.is24HourFormat(context)) st.format(
                DateTimeFormatter.ofPattern("HH:mm")
            )
            else st.format(DateTimeFormatter.ofPattern("h:mm a"))
            // A blank title falls back to "Event". The third value is true whenever the start date
            // differs from today's date, and it selects the nwx_tomorrow heading.
            Triple(timeStr, event.title.ifBlank { "Event" }, st.toLocalDate() != LocalDate.now())
        }
    }
    val timeSp = if (size.minEdge < 110.dp) 13f else if (size.minEdge < 180.dp) 18f else 26f
    Column(verticalArrangement = Arrangement.Center) {
        // The heading is a small red label above the time.
        DotLabel(
            text = context.getString(if (tomorrow) R.string.nwx_tomorrow else R.string.nwx_upcoming),
            color = NothingInk.red,
            sizeSp = 9f,
        )
        // Time size steps with the short edge: 13 sp under 110 dp, 18 sp under 180 dp, else 26 sp.
        DotLabel(time, ink, sizeSp = timeSp)
        DotLabel(title, ink, sizeSp = if (size.minEdge < 180.dp) 11f else 13f)
        // Location is shown only in wide cells, and only when the event has one.
        if (size.isWide) {
            event?.location?.let { DotLabel(it, muted, sizeSp = 10f) }
        }
    }
}

/**
 * Shows the battery level as dot-matrix percent text plus a 12-stripe bar that turns red when the
 * snapshot reports low battery.
 */
private val batteryContent: KoreWidgetContent = { size, fill, ink ->
    val snap = LocalKoreWidgetData.current.snapshot
    val battery = snap?.battery
    val pct = battery?.let { (100 * it.level / it.scale.coerceAtLeast(1)).coerceIn(0, 100) } ?: 0
    val low = battery?.isLow == true
    val bar = if (low) NothingInk.red else ink
    val muted = koreWidgetMuted(fill, ink)
    val stripes = 12
    val lit = (pct * stripes + 50) / 100
    @Composable
    fun Stripes(height: Dp) = Canvas(Modifier.fillMaxWidth().height(height)) {
        // Each gap is a quarter of the bar's height. The stripe width is whatever remains across,
        // divided by 12. For example, with a width of 200 px and a height of 20 px: gap 5, cell
        // (200 − 55) / 12 ≈ 12.1 px.
        val gap = this.size.height * 0.25f
        val cell = (this.size.width - gap * (stripes - 1)) / stripes
        // Stripes at index below lit use the full bar colour. The rest use the same colour at 14%
        // alpha, so the whole track stays visible.
        repeat(stripes) { i ->
            val x = i * (cell + gap)
            drawRect(
                color = if (i < lit) bar else bar.copy(alpha = 0.14f),
                topLeft = Offset(x, 0f),
                size = Size(cell, this.size.height),
            )
        }
    }

    val pctText = "$pct%"
    when {
        // Tiny and bar cells put the percent beside the stripes in a single row.
        size.isTiny || size.isBar -> Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DotMatrixText(pctText, if (size.minEdge < 110.dp) 5 else 7, bar, fill)
            Spacer(Modifier.width(10.dp))
            Stripes(14.dp)
        }

        // Narrow cells stack the percent, the LOW or BATTERY label and the stripes.
        !size.isWide -> Column(verticalArrangement = Arrangement.Center, modifier = Modifier.fillMaxSize()) {
            DotMatrixText(pctText, if (size.minEdge < 180.dp) 8 else 12, bar, fill)
            DotLabel(if (low) "LOW" else "BATTERY", muted, sizeSp = 10f)
            Spacer(Modifier.height(10.dp))
            Stripes(10.dp)
        }

        else -> Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize()) {
            // Wide layout fixes the percent at dot size 14. The weighted column gives the stripes
            // all remaining width.
            DotMatrixText(pctText, 14, bar, fill)
            Spacer(Modifier.width(18.dp))
            Column(Modifier.weight(1f)) {
                DotLabel(if (low) "LOW" else "BATTERY", muted, sizeSp = 11f)
                Spacer(Modifier.height(10.dp))
                Stripes(12.dp)
            }
        }
    }
}

/** Disk usage of /data. */
private fun diskUsage(): Triple<Long, Long, Int> {
    // Reads the filesystem that holds Environment.getDataDirectory().
    val stat = StatFs(Environment.getDataDirectory().path)
    val total = stat.totalBytes
    val avail = stat.availableBytes
    // Used bytes are clamped at zero, so a free count above the total cannot yield a negative
    // value.
    val used = (total - avail).coerceAtLeast(0L)
    // The percent uses integer division and so rounds down: 96 GB used of 128 GB gives 75. A zero
    // total gives 0 rather than dividing by zero.
    return Triple(used, total, if (total > 0) (100 * used / total).toInt() else 0)
}

/**
 * Shows disk usage from diskUsage as a gauge or as dot text, with sizes formatted by
 * Formatter.formatShortFileSize.
 */
private val storageContent: KoreWidgetContent = { size, fill, ink ->
    val context = LocalContext.current
    val (used, total, frac) = remember { diskUsage() }
    val left = (total - used).coerceAtLeast(0L)
    val byteText = { b: Long -> android.text.format.Formatter.formatShortFileSize(context, b) }
    val arc = listOf(ink, NothingInk.red)
    val dot = if (size.minEdge < 110.dp) 5 else 9
    when {
        // Tiny and bar cells show only the used size and a label.
        size.isTiny || size.isBar -> Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DotMatrixText(byteText(used), if (size.minEdge < 110.dp) 4 else 6, ink, fill)
            Spacer(Modifier.width(8.dp))
            DotLabel(stringResource(R.string.nwx_storage_used), koreWidgetMuted(fill, ink), sizeSp = 10f)
        }

        // Wide cells draw the gauge from frac / 100f (75% becomes 0.75), with the percent inside
        // it and the used and free sizes beside it.
        size.isWide -> Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize()) {
            Gauge(
                frac / 100f,
                koreWidgetMuted(fill, ink).copy(alpha = 0.16f),
                arc,
                modifier = Modifier.height(72.dp).width(112.dp),
            ) {
                // The percent inside the gauge always uses dot size 7.
                DotMatrixText("$frac%", 7, ink, fill)
            }
            Spacer(Modifier.width(14.dp))
            Column {
                DotLabel("${byteText(used)} ${stringResource(R.string.nwx_storage_used)}", ink, sizeSp = 11f)
                DotLabel(stringResource(R.string.nwx_storage_free_fmt, byteText(left)), ink, sizeSp = 11f)
            }
        }

        else -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Narrow cells stack the percent and the used size. The percent dot size is 5 below a
            // 180 dp edge, else 7.
            DotMatrixText("$frac%", if (size.minEdge < 180.dp) 5 else 7, ink, fill)
            DotMatrixText(byteText(used), dot, ink, fill)
            DotLabel(stringResource(R.string.nwx_storage_used), koreWidgetMuted(fill, ink), sizeSp = 10f)
        }
    }
}

/**
 * Shows how much of the local day has passed, as a percent, a clock and a filled track, refreshed
 * every second.
 */
private val dayProgressContent: KoreWidgetContent = { size, fill, ink ->
    val now = rememberClockTick(true)
    val fraction = run {
        // Seconds since midnight over 86 400: at 18:00:00 this gives 64 800 / 86 400 = 0.75, shown
        // as 75%. toInt() truncates, so 74.99% shows as 74.
        val secs = now.hours * 3600f + now.minutes * 60f + now.seconds
        (secs / 86_400f).coerceIn(0f, 1f)
    }
    val pct = (fraction * 100).toInt()
    val muted = koreWidgetMuted(fill, ink)
    val clock = String.format(Locale.getDefault(), "%02d:%02d", now.hours, now.minutes)
    val track = ink.copy(alpha = 0.16f)
    @Composable
    fun Track(height: Dp) = Canvas(Modifier.fillMaxWidth().height(height)) { drawTrack(fraction, track, ink) }

    when {
        // Tiny and bar cells place the percent beside a 12 dp track.
        size.isTiny || size.isBar -> Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DotMatrixText("$pct%", if (size.minEdge < 110.dp) 4 else 6, ink, fill)
            Spacer(Modifier.width(8.dp))
            Track(12.dp)
        }

        // Narrow cells stack the percent, the HH:mm clock and a 10 dp track.
        !size.isWide -> Column(verticalArrangement = Arrangement.Center) {
            DotMatrixText("$pct%", if (size.minEdge < 180.dp) 5 else 8, ink, fill)
            DotLabel(clock, muted, sizeSp = 10f)
            Spacer(Modifier.height(8.dp))
            Track(10.dp)
        }

        else -> Row(verticalAlignment = Alignment.CenterVertically) {
            // Wide layout fixes the percent at dot size 14, with the clock and track in a column
            // beside it.
            DotMatrixText("$pct%", 14, ink, fill)
            Spacer(Modifier.width(16.dp))
            Column {
                DotLabel(clock, muted, sizeSp = 11f)
                Spacer(Modifier.height(10.dp))
                Track(12.dp)
            }
        }
    }
}

/**
 * Draws hour, minute and second hands from the centre of the largest circle that fits the cell,
 * ticking every second.
 */
private val analogClockContent: KoreWidgetContent = { _, _, ink ->
    val now = rememberClockTick(true)
    Canvas(Modifier.fillMaxSize()) {
        // The radius is half the shorter side, so every hand length stays inside the cell.
        val radius = size.minDimension / 2f
        // Hours move 30° each, plus their share of the minute. For example, at 3:30:15 the hour
        // hand is at (3 + 0.5) × 30 = 105°, the minute hand at (30 + 0.25) × 6 = 181.5°, and the
        // second hand at 90°.
        val hourAngle = ((now.hours % 12) + now.minutes / 60f) * 30f
        val minuteAngle = (now.minutes + now.seconds / 60f) * 6f
        val secondAngle = now.seconds * 6f
        // Angles are clockwise from 12 o'clock.
        fun hand(angleDeg: Float, length: Float, color: Color, width: Float) {
            // Subtracting 90° turns 0° into straight up. Screen y grows downward, so cos and sin
            // of −90° give the offset (0, −length).
            val rad = Math.toRadians(angleDeg - 90.0)
            drawLine(
                color = color,
                start = center,
                end = center + Offset((cos(rad) * length).toFloat(), (sin(rad) * length).toFloat()),
                strokeWidth = width,
                cap = StrokeCap.Round,
            )
        }
        // Hands get shorter and thicker from second to hour. Length and stroke are fractions of
        // the radius, so the face scales with the cell.
        hand(hourAngle, radius * 0.5f, ink, radius * 0.08f)
        hand(minuteAngle, radius * 0.75f, ink, radius * 0.05f)
        hand(secondAngle, radius * 0.85f, NothingInk.red, radius * 0.02f)
    }
}

/**
 * Shows today's summed foreground time across apps as hours:minutes, or "--:--" when there is no
 * usage access or the query fails.
 */
private val screenTimeContent: KoreWidgetContent = { size, fill, ink ->
    val context = LocalContext.current
    val minutes = remember {
        // Any exception becomes null through getOrNull. remember has no key, so the total is read
        // once when the slot enters composition.
        runCatching {
            // Without usage access the query is skipped, and null leads to the "--:--" text.
            if (!AppUsage.hasAccess(context)) return@runCatching null
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // The window runs from local midnight in the system zone to now. The foreground times
            // in milliseconds are summed, then divided down to whole minutes.
            val start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, System.currentTimeMillis())
                .sumOf { it.totalTimeInForeground } / 60_000L
        }.getOrNull()
    }
    val text = minutes?.let { "%d:%02d".format(it / 60, it % 60) } ?: "--:--"
    Column(verticalArrangement = Arrangement.Center) {
        // 135 minutes prints as "2:15". Dot size is 4, 7 or 12 by the short edge.
        DotMatrixText(text, if (size.minEdge < 110.dp) 4 else if (size.minEdge < 180.dp) 7 else 12, ink, fill)
        DotLabel("SCREEN TIME", koreWidgetMuted(fill, ink), sizeSp = 10f)
    }
}

// ─── Public Nothing widgets ─────────────────────────────────

@Composable
fun NothingClockWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK, content = clockContent)

/**
 * Each public widget binds one content slot to the NOTHING family and a fixed tone. The tone
 * decides the fill and ink colours the slot receives.
 */
@Composable
fun NothingDateWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.LIGHT, content = dateContent)

@Composable
fun NothingWeatherWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.LIGHT, content = weatherContent)

@Composable
fun NothingWeekWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK, content = weekContent)

@Composable
fun NothingNextEventWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.LIGHT, content = nextEventContent)

@Composable
fun NothingBatteryWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK, content = batteryContent)

@Composable
fun NothingStorageWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK, content = storageContent)

@Composable
fun NothingDayProgressWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK, content = dayProgressContent)

@Composable
fun NothingAnalogClockWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.LIGHT, content = analogClockContent)

// ─── Quick Actions ──────────────────────────────────────────

@Composable
fun NothingQuickActionsWidget(modifier: Modifier = Modifier) {
    // Reads context and preview outside the scaffold so that the tap lambda can capture them.
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // The tiles' layout depends on the cell size that the scaffold passes in.
    KoreWidgetScaffold(KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK) { size, _, ink ->
        var torchOn by remember { mutableStateOf(false) }
        val actions = quickActions
        // In a preview the call is skipped. Otherwise the torch flag is replaced by whatever
        // runQuickAction returns, which leaves it unchanged for every action other than the torch.
        val activate = { index: Int ->
            if (!preview) torchOn = runQuickAction(context, index, torchOn)
        }

        // Four tiles per row when wide, one when under two columns, else two. With four actions,
        // two columns gives a 2 × 2 grid.
        val cols = when {
            size.isWide -> 4
            size.cols < 2 -> 1
            else -> 2
        }
        // chunked splits the actions into rows of cols items; a last row can be shorter.
        val rows = actions.chunked(cols)
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each row takes an equal share of the height via weight(1f).
            rows.forEachIndexed { rowIndex, rowActs ->
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Rebuilds the action's position in quickActions from its row and column. For
                    // example, with cols 2, row 1 item 0 gives 1 × 2 + 0 = 2, which is Bluetooth.
                    // The index must match the order in runQuickAction.
                    rowActs.forEachIndexed { i, (icon, label) ->
                        val index = rowIndex * cols + i
                        // Only the torch tile (index 0) can show the active red fill.
                        val active = index == 0 && torchOn
                        // The label resource becomes the icon's content description, since the
                        // tile shows no text.
                        val pillLabel = stringResource(label)
                        // Each pill gets an equal share of its row's width. It is clickable only
                        // outside previews.
                        Box(
                            modifier = Modifier.weight(1f).fillMaxHeight()
                                .clip(CircleShape)
                                .background(if (active) NothingInk.red else ink.copy(alpha = 0.10f))
                                .then(if (preview) Modifier else Modifier.clickable { activate(index) }),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Icon size drops to 16 dp when the short edge is under 110 dp.
                            Icon(
                                icon, contentDescription = pillLabel,
                                tint = if (active) Color.White else ink,
                                modifier = Modifier.size(if (size.minEdge < 110.dp) 16.dp else 20.dp),
                            )
                        }
                    }
                    // Weighted spacers pad a short row so that its pills keep the same width as
                    // those in full rows.
                    repeat(cols - rowActs.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/** The quick actions' glyphs and labels, in the order [runQuickAction] takes them. */
internal val quickActions = listOf(
    TablerIcons.Bulb to R.string.nwx_torch,
    TablerIcons.Wifi to R.string.nwx_wifi,
    TablerIcons.Bluetooth to R.string.nwx_bluetooth,
    TablerIcons.Camera to R.string.nwx_camera,
)

/**
 * Runs quick action [index]: 0 torch, 1 Wi-Fi, 2 Bluetooth, any other camera. Returns the torch's
 * state after it, the switch's result for the torch (so a failed switch leaves it off), else
 * [torchOn] as it was.
 */
internal fun runQuickAction(context: Context, index: Int, torchOn: Boolean): Boolean {
    // The torch branch returns the switch's result straight away. Every other branch falls through
    // and returns the torch flag as it was.
    when (index) {
        0 -> return toggleTorch(context, !torchOn)
        1 -> openSettingsAction(context, Settings.ACTION_WIFI_SETTINGS)
        2 -> openSettingsAction(context, Settings.ACTION_BLUETOOTH_SETTINGS)
        else -> openCamera(context)
    }
    return torchOn
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context. runCatching drops
 * any failure, such as no handler for the action, so a tap does nothing instead of crashing.
 */
internal fun openSettingsAction(context: Context, action: String) {
    runCatching {
        context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Opens the still-image camera, with failures dropped the same way as in openSettingsAction.
 */
internal fun openCamera(context: Context) {
    runCatching {
        context.startActivity(
            Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * Opens the usage-access settings screen, where access can be granted for the screen-time read.
 */
private fun openUsageAccess(context: Context) {
    runCatching {
        context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

// ─── Media player ───────────────────────────────────────────

@Composable
private fun DotIconButton(
    icon: ImageVector,
    ink: Color,
    preview: Boolean,
    primary: Boolean = false,
    onClick: () -> Unit,
) {
    // The primary button is larger and filled with ink, with a black glyph. Secondary buttons use
    // ink at 12% alpha, tinted in ink.
    val size = if (primary) 34.dp else 28.dp
    Box(
        modifier = Modifier.size(size).clip(CircleShape)
            .background(if (primary) ink else ink.copy(alpha = 0.12f))
            .then(if (preview) Modifier else Modifier.clickable(onClick = onClick)),
        contentAlignment = Alignment.Center,
    ) {
        // The icon has no content description.
        Icon(icon, null, tint = if (primary) NothingInk.black else ink, modifier = Modifier.size(if (primary) 18.dp else 15.dp))
    }
}

/**
 * Shows now-playing title, artist and dot-matrix art with transport buttons. A tap on the widget
 * itself calls koreMediaTileTap; previews get no tap.
 */
@Composable
fun NothingMediaWidget(modifier: Modifier = Modifier) {
    // The context and media state are captured outside the scaffold so that the tile's tap lambda
    // can use them.
    val ctx = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // The same media state drives both the tile tap and the content.
    val media = rememberKoreMediaState()
    val open = { koreMediaTileTap(ctx, media) }
    // onClick is null in previews, so the scaffold gets no tap handler there.
    KoreWidgetScaffold(
        KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK,
        onClick = if (preview) null else open,
    ) { size, fill, ink ->
        val np = media.nowPlaying
        // Progress can be null. The progress track is drawn only when it is not.
        val progress = rememberMediaProgress()
        // The muted colour is used for the artist line and the hints.
        val muted = koreWidgetMuted(fill, ink)
        // The primary button shows pause while playing, else play.
        val playIcon = if (np?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay
        // Null whenever something is playing. When nothing is, the text chosen is no access, then
        // reconnecting, then no media, in that order of priority.
        val empty = when {
            np != null -> null
            media.needsAccess -> stringResource(R.string.nwx_media_no_access)
            media.reconnecting -> stringResource(R.string.nwx_media_reconnecting)
            else -> stringResource(R.string.nwx_no_media)
        }
        // Null whenever an artist is present; otherwise the hint follows the same access,
        // reconnecting or open order as the empty text.
        val emptyHint = when {
            !np?.artist.isNullOrBlank() -> null
            media.needsAccess -> stringResource(R.string.nwx_media_grant)
            media.reconnecting -> stringResource(R.string.nwx_media_reconnect_hint)
            else -> stringResource(R.string.nwx_tap_to_open)
        }
        // The art grid is 10, 14 or 20 by the short edge.
        val artDot = when {
            size.minEdge < 110.dp -> 10; size.minEdge < 180.dp -> 14; else -> 20
        }
        // Compact controls drop the previous-track button, leaving play/pause and next.
        val controls: @Composable (Boolean) -> Unit = { compact ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Transport buttons call MediaNowPlaying with the captured context.
                if (!compact) DotIconButton(TablerIcons.PlayerTrackPrev, ink, preview) { MediaNowPlaying.skipPrevious(ctx) }
                DotIconButton(playIcon, ink, preview, primary = true) { MediaNowPlaying.togglePlayPause(ctx) }
                DotIconButton(TablerIcons.PlayerTrackNext, ink, preview) { MediaNowPlaying.skipNext(ctx) }
            }
        }

        when {
            // Tiny cells overlay a single play/pause button on an 8-cell art grid.
            size.isTiny -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                DotMatrixImage(np?.art, ink, Modifier.fillMaxSize(), grid = 8)
                DotIconButton(playIcon, ink, preview, primary = true) { MediaNowPlaying.togglePlayPause(ctx) }
            }

            // Bar cells place square art, two text lines and compact controls in one row.
            size.isBar -> Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // fillMaxHeight with aspectRatio(1f) keeps the art square at the bar's height.
                DotMatrixImage(np?.art, ink, Modifier.fillMaxHeight().aspectRatio(1f), grid = 8)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // The !! pairs with how empty and emptyHint are built. The title falls back
                    // only when np is null, which is exactly when empty is set. The artist falls
                    // back only when it is null or blank, which is exactly when emptyHint is set.
                    DotLabel(np?.title ?: empty!!, ink, sizeSp = 12f)
                    DotLabel(np?.artist?.takeIf { it.isNotBlank() } ?: emptyHint!!, muted, sizeSp = 10f)
                }
                controls(true)
            }

            // Narrow cells give the art all height left over after the labels and controls.
            !size.isWide -> Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) lets the art box take all remaining height.
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    DotMatrixImage(np?.art, ink, Modifier.fillMaxSize(), artDot)
                }
                Spacer(Modifier.height(8.dp))
                // The same fallback pairing applies here as in the bar layout.
                DotLabel(np?.title ?: empty!!, ink, sizeSp = 12f)
                DotLabel(np?.artist?.takeIf { it.isNotBlank() } ?: emptyHint!!, muted, sizeSp = 10f)
                Spacer(Modifier.height(8.dp))
                // Narrow cells also use compact controls.
                controls(true)
            }

            else -> Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The wide layout is the only one with the full controls and the progress track.
                DotMatrixImage(np?.art, ink, Modifier.fillMaxHeight().aspectRatio(1f), grid = artDot)
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    // The wide layout uses larger title and artist text, at 14 sp and 11 sp.
                    DotLabel(np?.title ?: empty!!, ink, sizeSp = 14f)
                    Spacer(Modifier.height(2.dp))
                    DotLabel(np?.artist?.takeIf { it.isNotBlank() } ?: emptyHint!!, muted, sizeSp = 11f)
                    // The track appears only with known progress and when the widget style asks
                    // for detail.
                    if (progress != null && LocalKoreWidgetStyle.current.showDetail) {
                        Spacer(Modifier.height(10.dp))
                        // A 4 dp track filled in NothingInk.red up to the progress fraction.
                        Canvas(Modifier.fillMaxWidth().height(4.dp)) { drawTrack(progress, ink.copy(alpha = 0.16f), NothingInk.red) }
                    }
                    // This spacer separates the text from the full controls.
                    Spacer(Modifier.height(12.dp))
                    // The full controls include the previous-track button.
                    controls(false)
                }
            }
        }
    }
}

// ─── Screen Time ────────────────────────────────────────────

@Composable
fun NothingScreenTimeWidget(modifier: Modifier = Modifier) {
    // The context and preview flag are captured for the tap lambda.
    val ctx = LocalContext.current
    // In previews the tap is dropped.
    val preview = LocalNativeWidgetPreview.current
    // A tap anywhere opens usage-access settings. This lets the "--:--" state be turned into a
    // reading once access is granted.
    KoreWidgetScaffold(
        KoreWidgetFamily.NOTHING, modifier, KoreWidgetTone.DARK,
        onClick = if (preview) null else {
            { openUsageAccess(ctx) }
        },
        content = screenTimeContent,
    )
}
