/*
 * Three full-screen Compose home layouts (gauge, grid and tategaki) that share a minute-aligned
 * clock and read-only system probes. Each home calls rememberCanvasClock, formats that Date with
 * SimpleDateFormat inside remember blocks keyed on the tick and the locale, and shows a short,
 * key-deduplicated slice of the app list. Taps go to onAppClick and long presses go to
 * onAppLongClick with a window-space Offset. The drawer control goes to onOpenDrawer. GaugeHome
 * also re-reads battery, memory and storage on every tick, so those figures refresh at most once a
 * minute.
 */
package com.elmedor.korelauncher.ui.home

import android.app.ActivityManager
import android.content.Context
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Wall clock for the canvas homes, updated on each minute boundary. */
@Composable
private fun rememberCanvasClock(): Date {
    // The state survives recomposition, and LaunchedEffect(Unit) starts the loop once when the
    // caller enters composition and cancels it when the caller leaves.
    val now = remember { mutableStateOf(Date()) }
    LaunchedEffect(Unit) {
        while (true) {
            now.value = Date()
            // Sleeps only until the next whole minute in epoch milliseconds, not a flat 60 s, so
            // the display flips close to the boundary. For example, if currentTimeMillis % 60000
            // is 42,500, the delay is 17,500 ms; exactly on a boundary the remainder is 0 and the
            // delay is a full 60,000 ms.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }
    // Reading value here subscribes the calling composable, so every tick recomposes it and
    // invalidates each remember(now) block downstream.
    return now.value
}

/** Battery 0..100, or -1 if unknown or out of range. */
private fun readBatteryPercent(context: Context): Int {
    // Any exception, a service that is not a BatteryManager, or a reported capacity outside 0..100
    // all collapse to null and then to the -1 sentinel, which callers must check before showing a
    // percentage.
    return runCatching {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        val p = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (p != null && p in 0..100) p else null
    }.getOrNull() ?: -1
}

/**
 * Returns the used share of RAM as (total − available) / total, clamped to 0..1; for example 8 GB
 * total and 3 GB available gives 0.625. A failing service lookup or cast throws inside runCatching
 * and yields 0f.
 */
private fun readRamFraction(context: Context): Float = runCatching {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // getMemoryInfo fills the passed MemoryInfo in place, so the object must be created first and
    // read only after this call.
    val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
    ((mi.totalMem - mi.availMem).toFloat() / mi.totalMem).coerceIn(0f, 1f)
}.getOrDefault(0f)

/**
 * Computes used storage on the data partition from block counts, so block size cancels out;
 * 1,000,000 blocks with 250,000 available gives 0.75. Any StatFs failure yields 0f.
 */
private fun readStorageFraction(): Float = runCatching {
    val stat = StatFs(Environment.getDataDirectory().absolutePath)
    val total = stat.blockCountLong.toFloat()
    ((total - stat.availableBlocksLong) / total).coerceIn(0f, 1f)
}.getOrDefault(0f)

// ── Gauge home ─────────────────────────────────────────────────────────────
// Instrument panel: a 270° arc clock whose fill tracks the minute, an amber
// three-gauge strip for battery/memory/storage, and a dock of app buttons.

@Composable
fun GaugeHome(
    apps: List<AppInfo>,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberCanvasClock()
    val locale = Locale.getDefault()
    val context = LocalContext.current
    val bg = CanvasThemeColors.gaugeField
    val amber = CanvasThemeColors.gaugeAmber

    val timePattern = clockTimePattern()
    // The formatter is rebuilt only when the minute ticks, the user's clock pattern changes or the
    // default locale changes.
    val timeText = remember(now, timePattern, locale) {
        SimpleDateFormat(timePattern, locale).format(now)
    }
    val headerText = remember(now, locale) {
        SimpleDateFormat("EEE dd MMM", locale).format(now).uppercase(locale)
    }
    // Minute 0..59 in the default time zone drives the arc sweep drawn below.
    val minute = remember(now) { Calendar.getInstance().apply { time = now }.get(Calendar.MINUTE) }
    // System signals, re-read on each clock tick. Unreadable battery shows "--",
    // unreadable memory and storage fall back to 0.
    val bat = remember(now) { readBatteryPercent(context) }
    val ram = remember(now) { readRamFraction(context) }
    val disk = remember(now) { readStorageFraction() }
    // distinctBy keeps the first entry for each key, then take(5) caps the dock; with fewer apps
    // the row is shorter, and with none only the drawer button shows.
    val appRow = remember(apps) { apps.distinctBy { it.key }.take(5) }

    Box(modifier = modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopStart) {
        // Clock and gauge strip, centred as one column.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 30.dp, vertical = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── Big arc clock with a minute arc ────────────────────────────
            Box(modifier = Modifier.size(226.dp), contentAlignment = Alignment.Center) {
                // Angles run clockwise from three o'clock, so starting at 135° and sweeping 270°
                // ends at 45°, leaving a 90° gap centred at the bottom. The minute arc uses the
                // same start, and its sweep is 270 × minute / 60, so minute 15 gives 67.5° and
                // minute 0 draws nothing.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val stroke = 10.dp.toPx()
                    val inset = stroke / 2
                    // The stroke is centred on the arc path, so bounds are shrunk by one stroke
                    // width and shifted by half of it to keep the rounded ends inside the canvas;
                    // a 226 dp box with a 10 dp stroke gives a 216 dp square at offset 5 dp.
                    val arcSize = Size(size.width - stroke, size.height - stroke)
                    // Track.
                    drawArc(
                        color = amber.copy(alpha = 0.16f),
                        startAngle = 135f,
                        sweepAngle = 270f,
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = arcSize,
                        style = Stroke(width = stroke, cap = StrokeCap.Round)
                    )
                    // Minute arc — fills the full sweep once per hour.
                    drawArc(
                        color = amber,
                        startAngle = 135f,
                        sweepAngle = 270f * (minute / 60f),
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = arcSize,
                        style = Stroke(width = stroke, cap = StrokeCap.Round)
                    )
                }
                // The text column is stacked over the canvas by the centred Box, so it sits inside
                // the ring.
                androidx.compose.foundation.layout.Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = timeText,
                        color = amber,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = headerText,
                        color = amber.copy(alpha = 0.65f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 2.sp
                    )
                }
            }

            Spacer(Modifier.height(30.dp))

            // ── Three-gauge strip: battery · memory · storage ───────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The -1 sentinel from readBatteryPercent becomes "--", while memory and storage
                // fractions are always shown because their failures already read as 0.
                GaugeReadout("BAT", if (bat >= 0) "$bat%" else "--", amber, Modifier.weight(1f))
                // toInt truncates toward zero, so 0.625 shows as 62%, and a full 1.0 shows 100%.
                GaugeReadout("MEM", "${(ram * 100).toInt()}%", amber, Modifier.weight(1f))
                GaugeReadout("STG", "${(disk * 100).toInt()}%", amber, Modifier.weight(1f))
            }
        }

        // ── App dock + drawer button ───────────────────────────────────────
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(start = 30.dp, end = 30.dp, bottom = 38.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // AppGridItem supplies its own origin for long presses, which is forwarded with the
            // app so the caller can anchor a menu there.
            appRow.forEach { app ->
                AppGridItem(
                    app,
                    onClick = { onAppClick(app) },
                    onLongClick = { origin -> onAppLongClick(app, origin) },
                    iconSize = 36.dp,
                    itemPadding = 0.dp,
                    showLabel = false
                )
            }
            // The drawer button is the last child, so SpaceBetween pins it to the right edge
            // whatever the number of apps.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(amber.copy(alpha = 0.14f))
                    .clickable(onClick = onOpenDrawer),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "···",
                    color = amber,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * Label-over-value readout whose width comes from the caller's modifier; the strip gives each of
 * the three an equal weight of 1.
 */
@Composable
private fun GaugeReadout(
    label: String,
    value: String,
    amber: Color,
    modifier: Modifier = Modifier
) {
    // Clip comes before background so the tint follows the 4 dp rounded corners.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(amber.copy(alpha = 0.07f))
            .padding(horizontal = 0.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            color = amber.copy(alpha = 0.6f),
            fontSize = 8.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.6.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = value,
            color = amber,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            maxLines = 1
        )
    }
}

// ── Grid home (editorial swiss) ────────────────────────────────────────────
// A real launcher dressed as swiss-style editorial: giant time with accent bar,
// then your apps as a numbered catalog with hairline rules. Type-first, no chrome.

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GridHome(
    apps: List<AppInfo>,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberCanvasClock()
    val locale = Locale.getDefault()
    val bg = CanvasThemeColors.gridField
    val ink = CanvasThemeColors.gridInk
    val accent = CanvasThemeColors.gridAccent

    val timePattern = clockTimePattern()
    val timeText = remember(now, timePattern, locale) {
        SimpleDateFormat(timePattern, locale).format(now)
    }
    val dateText = remember(now, locale) {
        SimpleDateFormat("EEEE  ·  d MMMM  ·  yyyy", locale).format(now).uppercase(locale)
    }
    // Same first-occurrence deduplication as the gauge dock, capped at six catalog rows.
    val rows = remember(apps) { apps.distinctBy { it.key }.take(6) }

    Box(modifier = modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 26.dp, top = 74.dp, end = 26.dp, bottom = 34.dp)
        ) {
            // Full-width 2 dp rule that opens the page above the date line.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(ink)
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = dateText,
                color = ink,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = interFamily,
                letterSpacing = 2.4.sp
            )
            Spacer(Modifier.height(22.dp))
            // lineHeight equal to fontSize removes extra leading, so the 76 sp time sits tight
            // against the spacers around it.
            Text(
                text = timeText,
                color = ink,
                fontSize = 76.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceGroteskFamily,
                lineHeight = 76.sp,
                maxLines = 1
            )
            Spacer(Modifier.height(16.dp))
            // The accent bar spans 40% of the column width under the time.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.40f)
                    .height(6.dp)
                    .background(accent)
            )
            Spacer(Modifier.height(30.dp))

            // Numbers are 1-based and zero-padded to two digits, so index 0 shows "01" and index 5
            // shows "06".
            rows.forEachIndexed { index, app ->
                val number = (index + 1).toString().padStart(2, '0')
                // Holds the row centre in window coordinates, overwritten on every layout pass, so
                // a long press sends the row's current position rather than one captured when the
                // lambda was built.
                val rowOrigin = remember { mutableStateOf(Offset.Zero) }
                // combinedClickable comes before padding in the chain, so the 7 dp vertical
                // padding is part of the tap target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { rowOrigin.value = it.boundsInWindow().center }
                        .combinedClickable(
                            onClick = { onAppClick(app) },
                            onLongClick = { onAppLongClick(app, rowOrigin.value) }
                        )
                        .padding(vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(number, color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = app.label,
                        color = ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = interFamily,
                        maxLines = 1
                    )
                }
                // A 16% ink hairline follows every row, including the last, closing the catalog.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(ink.copy(alpha = 0.16f))
                )
            }
        }
        // Accent square: the all-apps button.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 26.dp, bottom = 34.dp)
                .size(54.dp)
                .background(accent)
                .clickable(onClick = onOpenDrawer)
        )
    }
}

// ── Tategaki home (vertical Japanese) ──────────────────────────────────────
// Weekday and date read vertically down the right side. The time and a horizontal
// line of apps sit at the bottom left. A single vermillion hanko stamps the corner.

@Composable
fun TategakiHome(
    apps: List<AppInfo>,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Same clock source as the other homes, so the vertical date and bottom time change together
    // on the minute.
    val now = rememberCanvasClock()
    val locale = Locale.getDefault()
    val bg = CanvasThemeColors.tategakiField
    val ink = CanvasThemeColors.tategakiInk
    val vermillion = CanvasThemeColors.tategakiAccent

    val timePattern = clockTimePattern()
    val timeText = remember(now, timePattern, locale) {
        SimpleDateFormat(timePattern, locale).format(now)
    }
    val dateText = remember(now, locale) {
        // Month name and day only; the weekday is formatted separately so each can be rotated as
        // its own column.
        SimpleDateFormat("MMMM d", locale).format(now).uppercase(locale)
    }
    val weekdayText = remember(now, locale) {
        SimpleDateFormat("EEEE", locale).format(now).uppercase(locale)
    }
    // Dock capped at four deduplicated apps, leaving room for the drawer button on the same line.
    val dock = remember(apps) { apps.distinctBy { it.key }.take(4) }

    Box(modifier = modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopStart) {
        // ── Vertical date gutter (tategaki) — weekday · thread · date ──
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight()
                .padding(start = 0.dp, top = 96.dp, end = 26.dp, bottom = 120.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // rotate draws the text turned about its own centre but does not change layout, so the
            // Row still measures and spaces it by its unrotated horizontal width.
            Text(
                text = weekdayText,
                color = ink.copy(alpha = 0.6f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = interFamily,
                letterSpacing = 4.sp,
                maxLines = 1,
                modifier = Modifier.rotate(90f)
            )
            Spacer(Modifier.width(20.dp))
            // A 1 dp thread between weekday and date, 55% of the gutter height and top-aligned
            // with the text.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight(0.55f)
                    .background(ink.copy(alpha = 0.22f))
            )
            Spacer(Modifier.width(20.dp))
            // The large date uses the same unrotated-layout rotation, so long month names widen
            // the gutter's measured space, not its height.
            Text(
                text = dateText,
                color = ink,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceGroteskFamily,
                letterSpacing = 3.sp,
                maxLines = 1,
                modifier = Modifier.rotate(90f)
            )
        }

        // Vermillion hanko stamp.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 60.dp, end = 40.dp)
                .size(10.dp)
                .background(vermillion)
        )

        // ── Horizontal app tategaki line at the bottom ────────────────
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 30.dp, bottom = 40.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The light-weight time anchors the bottom-left block above the app line.
            Text(
                text = timeText,
                color = ink,
                fontSize = 22.sp,
                fontWeight = FontWeight.Light,
                fontFamily = interFamily,
                letterSpacing = 2.sp
            )
            Spacer(Modifier.height(22.dp))
            // Apps and the drawer button share one spacing of 18 dp, and their icon and button
            // sizes are both 34 dp so they align.
            Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
                dock.forEach { app ->
                    AppGridItem(
                        app,
                        onClick = { onAppClick(app) },
                        onLongClick = { origin -> onAppLongClick(app, origin) },
                        iconSize = 34.dp,
                        itemPadding = 0.dp,
                        showLabel = false
                    )
                }
                // Drawer button.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clickable(onClick = onOpenDrawer),
                    contentAlignment = Alignment.Center
                ) {
                    // Three 1 dp bars with 4 dp gaps make an 11 dp tall glyph (3 × 1 + 2 × 4),
                    // centred in the 34 dp tap target.
                    androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                        repeat(3) {
                            Box(modifier = Modifier.width(16.dp).height(1.dp).background(ink.copy(alpha = 0.7f)))
                        }
                    }
                }
            }
        }
    }
}
