/*
 * Draws three alternative full-screen home layouts (blueprint sheet, cassette tape and transit
 * line), each showing a clock, date, weather line, a short list of apps and a row that opens the
 * app drawer. Each layout reads the current minute from rememberSignatureClock and reformats its
 * time strings with SimpleDateFormat only when that Date or the default Locale changes. Apps are
 * de-duplicated by key, keeping first occurrences, and capped per layout before being handed to
 * row composables that delegate icon taps and long presses to AppGridItem. The weather line is
 * built by signatureWeather, and the drawer row invokes onOpenDrawer directly.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.clockHourPattern
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import java.util.Date
import kotlinx.coroutines.delay

// Blueprint-styled home: clock header, date line, a grid of up to eight distinct
// app slots and a clickable row that opens the app drawer.
@Composable
fun BlueprintHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Changes once a minute, so every remember below keyed on it re-runs its formatter at most
    // once per minute rather than on every recomposition.
    val date = rememberSignatureClock()
    val locale = Locale.getDefault()
    val timePattern = clockTimePattern()
    // The pattern comes from clockTimePattern and is part of the key, so a change in that pattern
    // reformats the time even within the same minute.
    val timeText = remember(date, locale, timePattern) { SimpleDateFormat(timePattern, locale).format(date) }
    val dateText = remember(date, locale) { SimpleDateFormat("yyyy.MM.dd", locale).format(date) }
    val dayText = remember(date, locale) { SimpleDateFormat("EEEE", locale).format(date).uppercase(locale) }
    // distinctBy keeps the first app for each key, then take(8) fills at most the eight slots
    // drawn below; a shorter list leaves trailing slots empty rather than failing.
    val topApps = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val bg = Color(0xFF0B2A3A)
    val line = Color(0xFF8FE3FF)
    val grid = Color(0xFF1D5B78)
    val text = Color(0xFFE8F6FC)

    Box(modifier = modifier.fillMaxSize().background(bg)) {
        Canvas(Modifier.fillMaxSize()) {
            // Drafting grid with a frame around the sheet
            val step = 24.dp.toPx()
            // The condition is inclusive, so a line is drawn at x = 0 and also at the right edge
            // when the width is an exact multiple of the 24dp step.
            var x = 0f
            while (x <= size.width) {
                drawLine(grid, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                x += step
            }
            var y = 0f
            while (y <= size.height) {
                drawLine(grid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                y += step
            }
            // With no offset or size given, the stroked rectangle spans the whole canvas, so it
            // frames the sheet at the screen edges.
            drawRect(color = line, style = Stroke(width = 1.dp.toPx()))
        }
        Column(Modifier.fillMaxSize().padding(horizontal = 30.dp, vertical = 34.dp)) {
            Text("SHEET 01 / HOME", color = line, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 2.4.sp)
            Spacer(Modifier.height(10.dp))
            Text(timeText, color = text, fontSize = 74.sp, fontWeight = FontWeight.Light, fontFamily = FontFamily.Monospace, letterSpacing = (-2).sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("REV", color = line, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                Text("  $dateText  ·  $dayText", color = text.copy(alpha = 0.78f), fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
            // Takes all leftover height, pushing the parts schedule and index row to the bottom of
            // the screen under the clock header.
            Spacer(Modifier.weight(1f))
            Text("PARTS SCHEDULE", color = line, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 2.sp, modifier = Modifier.padding(bottom = 8.dp))
            // Four rows of two slots make eight cells; the slot index is row * 2 + col, so row 2,
            // column 1 gives index 5, which reads topApps[5] and is labelled "06".
            repeat(4) { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    repeat(2) { col ->
                        val index = row * 2 + col
                        // getOrNull returns null past the end of topApps, which BlueprintPart
                        // draws as an empty slot; weight(1f) splits the row width equally between
                        // the two columns.
                        BlueprintPart(index = index + 1, app = topApps.getOrNull(index), ink = line, chalk = text, line = grid, onAppClick = onAppClick, onAppLongClick = onAppLongClick, modifier = Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(7.dp))
            }
            // The clip comes before background and clickable so both the tint and the ripple
            // follow the rounded corners; the inner padding comes after clickable so the padded
            // area is also tappable.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(line.copy(alpha = 0.10f))
                    .clickable(onClick = onOpenDrawer)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text("INDEX — ALL PARTS", color = text, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.4.sp)
                    // maxLines and ellipsis keep a long description from wrapping and pushing the
                    // "A3" tag out of the row.
                    Text(signatureWeather(weatherDescription, weatherTempC), color = text.copy(alpha = 0.62f), fontSize = 9.sp, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text("A3", color = line, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

// Blueprint background: an 18-column grid with every fifth line emphasised,
// an inset frame and a dimension line with end ticks.
private fun DrawScope.drawBlueprintGrid(ink: Color, chalk: Color) {
    val cell = size.width / 18f
    var idx = 0
    var x = 0f
    while (x <= size.width) {
        val major = (idx % 5) == 0
        drawLine(
            color = ink.copy(alpha = if (major) 0.55f else 0.22f),
            start = Offset(x, 0f),
            end = Offset(x, size.height),
            strokeWidth = if (major) 1.2f else 0.7f
        )
        x += cell; idx++
    }
    idx = 0
    var y = 0f
    while (y <= size.height) {
        val major = (idx % 5) == 0
        drawLine(
            color = ink.copy(alpha = if (major) 0.55f else 0.22f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = if (major) 1.2f else 0.7f
        )
        y += cell; idx++
    }
    val pad = cell * 0.9f
    drawRect(chalk.copy(alpha = 0.75f), Offset(pad, pad),
        Size(size.width - 2 * pad, size.height - 2 * pad), style = Stroke(1.6f))
    val fsY = size.height * 0.3f
    val fsPad = pad * 1.6f
    drawLine(chalk, Offset(fsPad, fsY), Offset(size.width - fsPad, fsY), 1.2f)
    listOf(fsPad, size.width - fsPad).forEach { x2 ->
        val t = cell * 0.3f
        drawLine(chalk, Offset(x2, fsY - t), Offset(x2, fsY + t), 1.6f)
    }
}

/**
 * One cell of the parts schedule: a two-digit slot number, the app icon (or a blank of the same
 * size) and the app label in upper case.
 */
@Composable
private fun BlueprintPart(
    index: Int,
    app: AppInfo?,
    ink: Color,
    chalk: Color,
    line: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.height(46.dp).clip(RoundedCornerShape(2.dp))
            .background(line.copy(alpha = 0.2f)).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // padStart turns 1 into "01" and 8 into "08"; numbers of two or more digits are left
        // unchanged. The fixed 20dp width keeps icons aligned across rows.
        Text(
            text = index.toString().padStart(2, '0'), color = ink, fontSize = 9.sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
            modifier = Modifier.width(20.dp)
        )
        // Only a real app gets an AppGridItem, so empty slots cannot raise click or long-click
        // callbacks.
        if (app != null) {
            AppGridItem(app, false,
                onClick = { onAppClick(app) }, onLongClick = { offset -> onAppLongClick(app, offset) },
                modifier = Modifier.size(30.dp), iconSize = 30.dp, itemPadding = 0.dp)
        } else {
            // Reserves the same 30dp as the icon so labels in empty and filled slots start at the
            // same x position.
            Box(Modifier.size(30.dp))
        }
        // For a null app, orEmpty supplies an empty label, so nothing is printed beside the blank
        // icon space.
        Text(
            text = app?.label.orEmpty().uppercase(Locale.getDefault()), color = chalk, fontSize = 9.sp,
            fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace,
            letterSpacing = 0.6.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}

/**
 * One track row on the tape home: a "A<track>" number, the app icon, the label taking the
 * remaining width and a static five-bar level meter.
 */
@Composable
private fun TapeChannel(
    track: Int,
    app: AppInfo,
    oxide: androidx.compose.ui.graphics.Color,
    cream: androidx.compose.ui.graphics.Color,
    panel: androidx.compose.ui.graphics.Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(panel)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "A$track",
            modifier = Modifier.width(22.dp),
            color = oxide,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Black,
        )
        // Keyed on the app and callback so the same lambda instance is passed to AppGridItem
        // across recompositions while neither input changes.
        val clickHandler = remember(app, onAppClick) { { onAppClick(app) } }
        // Forwards the Offset that AppGridItem supplies on a long press unchanged, paired with
        // this row's app.
        val longHandler = remember(onAppLongClick, app) { { centre: Offset -> onAppLongClick(app, centre) } }
        AppGridItem(
            app = app,
            showLabel = false,
            onClick = clickHandler,
            onLongClick = longHandler,
            modifier = Modifier.size(32.dp),
            iconSize = 32.dp,
            itemPadding = 0.dp,
        )
        Text(
            app.label,
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
            color = cream,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Bar heights grow 3dp per step: 6, 9, 12, 15 and 18dp for i = 0 to 4; bars 0 to 2 use the
        // oxide colour and bars 3 to 4 use faded cream.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Level meter: five rising bars, the first three lit in the oxide colour.
            repeat(5) { i ->
                Box(
                    Modifier
                        .width(3.dp)
                        .height((6 + i * 3).dp)
                        .background(if (i < 3) oxide.copy(alpha = 0.85f) else cream.copy(alpha = 0.35f)),
                )
            }
        }
    }
}

// Cassette-tape styled home: clock on the tape label, date and weather row,
// up to six distinct apps as tracks and an eject button that opens the drawer.
@Composable
@Suppress("FunctionName")
fun TapeHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Hour and minute are formatted separately so the colon between them can be drawn as its own
    // Text in the accent colour.
    val now = rememberSignatureClock()
    val locale = Locale.getDefault()
    val hourPattern = clockHourPattern()
    // The hour pattern comes from clockHourPattern and is part of the key, so a change in it
    // reformats immediately.
    val hour = remember(now, locale, hourPattern) { SimpleDateFormat(hourPattern, locale).format(now) }
    val minute = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    val date = remember(now, locale) { SimpleDateFormat("dd MMM yyyy", locale).format(now).uppercase(locale) }
    // At most six distinct apps become tracks; with fewer, fewer TapeChannel rows are drawn and
    // the spacer above absorbs the extra height.
    val tracks = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val ink = Color(0xFF17140F)
    val magenta = Color(0xFFB4622B)
    val cream = Color(0xFFF0E3CB)
    val reel = Color(0xFF241F17)

    Box(modifier.fillMaxSize().background(ink)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 26.dp)) {
            Box(
                Modifier.fillMaxWidth().height(190.dp).clip(RoundedCornerShape(10.dp))
                    .background(reel)
            ) {
                // Drawing coordinates below are raw pixels, not dp, so the decoration's
                // proportions to the 190dp box vary with screen density; the 20dp padding insets
                // the whole canvas.
                Canvas(Modifier.fillMaxSize().padding(20.dp)) {
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // Marks the four corners of the padded canvas with small circles, like the
                    // screws of a cassette shell.
                    listOf(Offset.Zero, Offset(size.width, 0f), Offset(0f, size.height), Offset(size.width, size.height)).forEach { corner ->
                        drawCircle(cream, radius = 5f, center = corner)
                    }
                    // Inset 58px from each side at y = 12px, a short accent bar across the top of
                    // the label area.
                    drawLine(magenta, Offset(58f, 12f), Offset(size.width - 58f, 12f), strokeWidth = 5f)
                    // Arcs start at 3 o'clock and run clockwise, so starting at 140° and sweeping
                    // 260° ends at 40°, leaving the 100° gap at the bottom where the clock label
                    // sits.
                    drawArc(
                        color = cream.copy(alpha = .25f),
                        startAngle = 140f,
                        sweepAngle = 260f,
                        useCenter = false,
                        topLeft = Offset(28f, 30f),
                        size = androidx.compose.ui.geometry.Size(size.width - 56f, size.height - 60f),
                        style = Stroke(width = 4f),
                    )
                    // The two reels sit 52px left and right of the centre; each is a dark disc
                    // with a small cream hub.
                    listOf(center.x - 52f, center.x + 52f).forEach { x ->
                        drawCircle(reel, radius = 24f, center = Offset(x, center.y))
                        drawCircle(cream, radius = 7f, center = Offset(x, center.y))
                        repeat(6) { index ->
                            val angle = Math.PI * index / 3.0
                            // Index 0 to 5 gives angles 0, 60, 120, 180, 240 and 300 degrees,
                            // placing six dots evenly on a 10px circle around each hub.
                            drawCircle(
                                cream.copy(alpha = .35f),
                                radius = 2.4f,
                                center = Offset(x + (kotlin.math.cos(angle) * 10).toFloat(), center.y + (kotlin.math.sin(angle) * 10).toFloat()),
                            )
                        }
                    }
                    // The faint horizontal line at centre height runs from 44px on each side,
                    // passing through both reels.
                    drawLine(cream.copy(alpha = .18f), Offset(44f, center.y), Offset(size.width - 44f, center.y), strokeWidth = 3f)
                }
                // Aligned to the bottom centre of the 190dp box, which places the clock in the gap
                // left by the arc above.
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 14.dp)
                        .clip(RoundedCornerShape(3.dp)).background(ink)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(hour, color = cream, fontSize = 30.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                    Text(":", Modifier.padding(horizontal = 3.dp), color = magenta, fontSize = 26.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                    Text(minute, color = cream, fontSize = 30.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("SIDE A", color = magenta, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                Text("  $date", Modifier.weight(1f), color = cream.copy(alpha = 0.55f), fontSize = 9.sp, letterSpacing = 1.sp)
                Text(
                    signatureWeather(weatherDescription, weatherTempC),
                    color = cream.copy(alpha = 0.55f),
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Takes all free height so the tracks and eject button sit at the bottom, under the
            // cassette and date row.
            Spacer(Modifier.weight(1f))
            // Track numbers start at 1, so the first app is labelled "A1"; a spacer follows every
            // track, including the last.
            tracks.forEachIndexed { i, track ->
                TapeChannel(i + 1, track, magenta, cream, reel, onAppClick, onAppLongClick)
                Spacer(Modifier.height(7.dp))
            }
            // Clip precedes background and clickable so the fill and ripple follow the rounded
            // corners; the vertical padding comes after clickable and is therefore part of the tap
            // target.
            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp).clip(RoundedCornerShape(3.dp))
                    .background(magenta).clickable(onClick = onOpenDrawer)
                    .padding(vertical = 13.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text("EJECT · ALL TRACKS", color = ink, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }
        }
    }
}

// Draws two tape reels joined by a band of tape, inside a dashed frame.
internal fun DrawScope.drawTapeHomeDecor(baseColor: Color, accentColor: Color, detailColor: Color) {
    // Every size below scales from r, 30% of the canvas height; for a 200px-high canvas r = 60,
    // and the two reel centres sit at 26% and 74% of the width, 46% down.
    val r = size.height * 0.30f
    val tapeOffset = r
    val topCenter = Offset(size.width * 0.26f, size.height * 0.46f)
    val bottomCenter = Offset(size.width * 0.74f, size.height * 0.46f)

    // The tape band joins the two reels 0.55r above their centres; with r = 60 at height 200 that
    // is y = 92 - 33 = 59, with a stroke 25.2px thick.
    drawLine(
        baseColor.copy(alpha = 0.85f),
        Offset(topCenter.x, topCenter.y - tapeOffset * 0.55f),
        Offset(bottomCenter.x, bottomCenter.y - tapeOffset * 0.55f),
        strokeWidth = r * 0.42f,
    )

    // The second reel's outer disc is scaled to 0.62r (37.2px when r = 60), while its hub circles
    // and spokes below still use the full r, so both hubs come out the same size.
    listOf(topCenter to 1f, bottomCenter to 0.62f).forEach { (center, scale) ->
        val rr = r * scale
        drawCircle(baseColor.copy(alpha = 0.55f), rr, center)
        // Hub layers are drawn after the outer disc so they paint over it: an accent disc at
        // 0.34r, then a detail dot at 0.16r.
        drawCircle(accentColor, r * 0.34f, center)
        drawCircle(detailColor, r * 0.16f, center)

        // Six spokes of the reel hub
        repeat(6) { i ->
            val angle = (PI / 3.0) * i
            // Each spoke runs from the hub centre out to 0.28r, at the six angles 0, 60, ... 300
            // degrees; round caps soften its outer end.
            val sx = (cos(angle) * r * 0.28f).toFloat()
            val sy = (sin(angle) * r * 0.28f).toFloat()
            drawLine(detailColor, center, Offset(center.x + sx, center.y + sy), strokeWidth = r * 0.09f, cap = StrokeCap.Round)
        }

        // The outline is drawn last so it stays visible over the filled disc and spokes.
        drawCircle(accentColor.copy(alpha = 0.8f), rr, center, style = Stroke(width = 1.4f))
    }

    // Without an explicit size this covers the whole draw area; the dash pattern is 9px drawn,
    // then 7px gap.
    drawRect(
        color = accentColor.copy(alpha = 0.22f),
        style = Stroke(width = 1.4f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(9f, 7f))),
    )
}

// Transit-themed home: a departure board with clock and date, a weather line,
// a station list of up to six apps and an all-stations row that opens the drawer.
@Composable
fun TransitHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the time pattern depends on clockTimePattern; the day line uses a fixed pattern such as
    // "EEE dd MMM", upper-cased in the current locale.
    val now = rememberSignatureClock()
    val locale = Locale.getDefault()
    val clockPattern = clockTimePattern()
    val time = remember(now, locale, clockPattern) { SimpleDateFormat(clockPattern, locale).format(now) }
    val day = remember(now, locale) { SimpleDateFormat("EEE dd MMM", locale).format(now).uppercase(locale) }
    // At most six distinct apps become stations; the last one in this list is drawn as the
    // terminus.
    val lines = remember(apps) { apps.distinctBy { it.key }.take(6) }
    Box(modifier.fillMaxSize().background(Color(0xFF10131A))) {
        Column(Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0xFF1B2029)).padding(horizontal = 18.dp, vertical = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("NEXT DEPARTURE", color = Color(0xFFFFB020), fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.2.sp)
                    Text(time, color = Color(0xFFF2F4F8), fontSize = 58.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace, letterSpacing = (-2).sp)
                    Text(day, color = Color(0xFFF2F4F8).copy(alpha = 0.60f), fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
                }
                Box(Modifier.size(52.dp).clip(CircleShape).background(Color(0xFFFFB020)), contentAlignment = Alignment.Center) {
                    Text("K", color = Color(0xFF10131A), fontSize = 24.sp, fontWeight = FontWeight.Black)
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(signatureWeather(weatherDescription, weatherTempC), modifier = Modifier.padding(start = 4.dp, bottom = 10.dp), color = Color(0xFFF2F4F8).copy(alpha = 0.55f), fontSize = 9.sp, letterSpacing = 1.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // weight(1f) gives the station area all height between the weather line and the bottom
            // button, so the rail and stations stretch with the screen.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                Canvas(Modifier.fillMaxSize()) {
                    // x = 26dp is half of the 52dp marker column in TransitStation, so the rail
                    // runs through the centre of every stop marker; the 12dp insets keep its
                    // rounded ends inside the area.
                    val x = 26.dp.toPx(); val top = 12.dp.toPx(); val bottom = size.height - 12.dp.toPx()
                    drawLine(Color(0xFFFFB020), Offset(x, top), Offset(x, bottom), strokeWidth = 9.dp.toPx(), cap = StrokeCap.Round)
                }
                // SpaceEvenly spreads the 54dp station rows over the available height; with an
                // empty app list no stations appear but the rail is still drawn.
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.Start) {
                    // The station where index equals lastIndex is the terminus, so with a single
                    // app that app is the terminus.
                    lines.forEachIndexed { index, app ->
                        TransitStation(app, index == lines.lastIndex, Color(0xFFFFB020), Color(0xFF10131A), Color(0xFFF2F4F8), Color(0xFF1B2029), onAppClick, onAppLongClick)
                    }
                }
            }
            // Clip precedes background and clickable so the fill and ripple are rounded; the
            // padding after clickable is part of the tap target.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0xFFFFB020)).clickable(onClick = onOpenDrawer).padding(vertical = 14.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                Text("ALL STATIONS", color = Color(0xFF10131A), fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }
        }
    }
}

// One station on the transit line: a stop marker, the app icon, its label and a STOP/TERMINUS tag.
@Composable
private fun TransitStation(
    info: AppInfo,
    last: Boolean,
    line: Color,
    bg: Color,
    rail: Color,
    ink: Color,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit
) {
    // Arguments arrive as line = accent, bg = page background, rail = light text colour and ink =
    // panel colour, as passed by TransitHome.
    Row(
        Modifier.fillMaxWidth().height(54.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 52dp column centres the marker at 26dp, the same x where TransitHome draws the rail.
        Box(
            Modifier.width(52.dp).fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // A normal stop is an 18dp background-coloured ring holding a 9dp rail-coloured dot;
            // the terminus is a larger 22dp solid rail-coloured disc.
            Box(
                Modifier.size(if (last) 22.dp else 18.dp).clip(CircleShape)
                    .background(if (last) rail else bg),
                contentAlignment = Alignment.Center
            ) {
                if (!last) Box(Modifier.size(9.dp).clip(CircleShape).background(rail))
            }
        }
        // Corner radii are given as top-start, top-end, bottom-end, bottom-start, so only the
        // trailing end is strongly rounded, giving a tab shape.
        Row(
            Modifier.weight(1f).fillMaxHeight().padding(vertical = 4.dp)
                .clip(RoundedCornerShape(4.dp, 22.dp, 22.dp, 4.dp))
                .background(ink)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppGridItem(
                info,
                false,
                { onClick(info) },
                { offset -> onLongClick(info, offset) },
                Modifier.size(34.dp),
                iconSize = 34.dp,
                itemPadding = 0.dp
            )
            Text(
                info.label,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
                color = rail,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.4.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Only the last station is tagged TERMINUS; every other row says STOP.
            Text(
                if (last) "TERMINUS" else "STOP",
                color = line,
                fontSize = 8.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.2.sp
            )
        }
    }
}

/**
 * Returns the current Date and recomposes its caller once the minute changes, for as long as the
 * caller stays in composition.
 */
@Composable
private fun rememberSignatureClock(): Date {
    // The state survives recompositions, so the loop below is the only writer and every read sees
    // the latest minute.
    val now = remember { mutableStateOf(Date()) }
    // Keyed on Unit, the loop starts once when the caller enters composition and is cancelled when
    // it leaves, ending the while (true).
    LaunchedEffect(Unit) {
        while (true) {
            // Writing a new Date changes the state value, which invalidates readers of now.value
            // and triggers the once-a-minute recomposition.
            now.value = Date()
            // Sleep until the start of the next minute.
            delay(60_000 - System.currentTimeMillis() % 60_000)
        }
    }
    // Reading the value here subscribes the calling composable, which makes the home screens
    // recompose when the minute ticks.
    return now.value
}

/**
 * Builds the weather line: a null description and tempC 21 gives "No advisories  ·  21°", while
 * "Rain" with a null tempC gives just "Rain".
 */
private fun signatureWeather(description: String?, tempC: Int?): String = buildString {
    // A null description falls back to the fixed text, so the line is never left blank when no
    // weather is known.
    append(description ?: "No advisories")
    if (tempC != null) append("  ·  $tempC°")
}
