/*
 * Builds Compose home screens for a launcher. Each screen pairs a clock that refreshes once a
 * minute with a weather line, a fixed grid of app slots and a control that opens the drawer. Each
 * screen reads the current Date from rememberPremiumMinuteClock and formats it with
 * SimpleDateFormat under the default locale, inside remember blocks keyed on that Date; weather
 * text goes through weatherLine. Apps are deduplicated by key and cut to the slot count. Slots
 * past the end of the list get null and render empty through PremiumAppTile, LedgerAppTile or
 * SignalAppRow, which pass taps and long-taps (with the Offset AppGridItem reports) to the
 * caller's callbacks. In the Aurora, Orbit and Signal screens, Canvas blocks placed first in a Box
 * paint rings, halos or bands behind the text.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import kotlinx.coroutines.delay
import java.util.Date
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.AppGridItem
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.geometry.Size
import com.elmedor.korelauncher.ui.components.clockHourPattern
import androidx.compose.ui.graphics.Path

// Aurora home screen: clock, date and weather line in an arched panel,
// a two-row grid of up to eight apps and a drawer button.
@Composable
fun AuroraArchHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberPremiumMinuteClock hands back a new Date at each minute boundary, so every remember
    // keyed on now reruns its SimpleDateFormat once a minute rather than on every recomposition.
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val timePattern = clockTimePattern()
    // Keying on timePattern as well means a change in what clockTimePattern returns reformats at
    // once instead of waiting for the next minute tick.
    val time = remember(now, locale, timePattern) { SimpleDateFormat(timePattern, locale).format(now) }
    val date = remember(now, locale) { SimpleDateFormat("EEEE · dd MMMM", locale).format(now) }
    // distinctBy keeps the first app seen for each key, then take(8) caps the list at the eight
    // grid slots; ten apps with one repeated key leave nine distinct, of which the first eight are
    // kept.
    val tiles = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val bg = Color(0xFF061A16)
    val accent = Color(0xFFA9E6CF)
    val ink = Color(0xFFF2F2E8)
    // Compose scales corners down when they exceed the shape's size, so the 150dp top corners
    // round the whole top edge into an arch while the bottom stays nearly square.
    val archShape = RoundedCornerShape(topStart = 150.dp, topEnd = 150.dp, bottomStart = 24.dp, bottomEnd = 24.dp)
    val panelShape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp, bottomStart = 10.dp, bottomEnd = 10.dp)

    // The caller's modifier comes first, so its constraints wrap the themed background and the
    // inner padding.
    Column(
        modifier
            .fillMaxSize()
            .background(bg)
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clip precedes background, so the gradient and the ring Canvas inside are both cut to the
        // arch outline.
        Box(
            Modifier
                .fillMaxWidth()
                .height(304.dp)
                .clip(archShape)
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFF19705E), Color(0xFF0B332B)),
                    ),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn before the text Column, so the rings sit behind the clock.
            Canvas(Modifier.fillMaxSize()) {
                drawAuroraArchRings(accent)
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "AURORA / NORTH",
                    color = accent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                )
                // The two equal weighted spacers split the panel's free height evenly, centring
                // time and date between the top label and the weather line.
                Spacer(Modifier.weight(1f))
                Text(
                    time,
                    color = ink,
                    fontSize = 66.sp,
                    fontWeight = FontWeight.Light,
                    letterSpacing = (-3).sp,
                )
                Text(
                    date.uppercase(locale),
                    color = accent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    weatherLine(weatherDescription, weatherTempC),
                    color = ink.copy(alpha = 0.68f),
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
        // Takes all the outer Column's leftover height, pushing the app grid and drawer button to
        // the bottom of the screen.
        Spacer(Modifier.weight(1f))
        // Slot index row * 4 + col runs 0..7. getOrNull returns null past the end of tiles, and
        // PremiumAppTile draws that as an empty tinted box; with five apps, slots 5, 6 and 7 are
        // empty.
        repeat(2) { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                repeat(4) { col ->
                    PremiumAppTile(
                        tiles.getOrNull(row * 4 + col),
                        Color(0xFF123D34),
                        ink,
                        panelShape,
                        onAppClick,
                        onAppLongClick,
                    )
                }
            }
            // Added only between the two rows, so the gap above the drawer button comes from its
            // own top padding alone.
            if (row == 0) Spacer(Modifier.height(9.dp))
        }
        // Passing accent as the background and the screen colour as the foreground inverts the
        // palette for the button.
        DrawerButton("OPEN LIBRARY", accent, bg, onOpenDrawer, modifier = Modifier.padding(top = 14.dp))
    }
}

// Two faint concentric ring outlines centred horizontally, near the top of the canvas.
private fun DrawScope.drawAuroraArchRings(color: Color) {
    // Radii scale with the canvas width, and both centres sit at 20% of the height; on a
    // 320px-wide canvas the rings have radii of about 147px and 112px, centred at x = 160.
    drawCircle(color.copy(alpha = 0.10f), size.width * 0.46f, Offset(size.width * 0.5f, size.height * 0.20f), style = Stroke(1.dp.toPx()))
    drawCircle(color.copy(alpha = 0.08f), size.width * 0.35f, Offset(size.width * 0.5f, size.height * 0.20f), style = Stroke(1.dp.toPx()))
}

/**
 * Ledger-style home built from flat colour blocks: month and day in one block and the time in
 * another. Below them sit the weather and a square that opens the drawer, then the weekday and a
 * two-row grid of eight coloured app tiles that fills the rest of the height.
 */
@Composable
fun BauhausLedgerHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val pattern = clockTimePattern()
    val time = remember(now, locale, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    val day = remember(now, locale) { SimpleDateFormat("dd", locale).format(now) }
    // Month and weekday are uppercased with the same locale used to format them, so that locale's
    // case rules apply.
    val month = remember(now, locale) { SimpleDateFormat("MMM", locale).format(now).uppercase(locale) }
    val weekday = remember(now, locale) { SimpleDateFormat("EEEE", locale).format(now).uppercase(locale) }
    // Same first-eight-distinct-keys rule as AuroraArchHome; positions past the end render as
    // empty coloured tiles.
    val tiles = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val paper = Color(0xFF11110F)
    val ink = Color(0xFFF1EBD8)
    val red = Color(0xFFD64B3B)
    val yellow = Color(0xFFF0B93A)
    val blue = Color(0xFF315A8C)
    // Holds one colour per slot index 0..7, matching the indices the grid below reads. It is
    // remembered without keys, so the list is built once from values fixed in this function.
    val colors = remember { listOf(ink, yellow, blue, red, blue, ink, red, yellow) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(paper)
            .padding(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fixed 226dp band. The 0.88 and 1.32 weights share the width left after the 8dp spacer in
        // a 40/60 split, since 0.88 / 2.2 = 0.4.
        Row(Modifier.fillMaxWidth().height(226.dp), verticalAlignment = Alignment.Top) {
            // Box stacks its children, so the month label stays top-left while the day number is
            // pinned bottom-left by its own align.
            Box(Modifier.weight(0.88f).fillMaxHeight().background(red).padding(16.dp), contentAlignment = Alignment.TopStart) {
                Text(month, color = paper, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                // A lineHeight equal to the font size removes extra line spacing, so the large
                // digits sit close to the bottom padding.
                Text(day, color = paper, fontSize = 82.sp, fontWeight = FontWeight.Black, lineHeight = 82.sp, modifier = Modifier.align(Alignment.BottomStart))
            }
            Spacer(Modifier.size(8.dp))
            Column(Modifier.weight(1.32f).fillMaxHeight()) {
                // weight(1f) gives this block whatever height the column has left after the 8dp
                // spacer and the 66dp row: 226 - 8 - 66 = 152dp.
                Box(Modifier.fillMaxWidth().weight(1f).background(ink).padding(14.dp), contentAlignment = Alignment.TopStart) {
                    Text("LOCAL", color = paper.copy(alpha = 0.55f), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    Text(time, color = paper, fontSize = 43.sp, fontWeight = FontWeight.Black, letterSpacing = (-2).sp, modifier = Modifier.align(Alignment.BottomStart))
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth().height(66.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.weight(1f).fillMaxHeight().background(yellow).padding(10.dp), contentAlignment = Alignment.CenterStart) {
                        Text(weatherLine(weatherDescription, weatherTempC), color = paper, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.size(8.dp))
                    // Opens the drawer through a plain clickable rather than DrawerButton, sized
                    // as a 66dp square to match the row height.
                    Box(Modifier.size(66.dp).background(blue).clickable { onOpenDrawer() }, contentAlignment = Alignment.Center) {
                        Icon(TablerIcons.Apps, null, Modifier.size(24.dp), tint = ink)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 13.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(weekday, color = ink, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            Text("KORE / MODULAR 04", color = ink.copy(alpha = 0.5f), fontSize = 9.sp)
        }
        // Each row takes weight(1f) of the outer Column's remaining height, so the two rows split
        // what is left below the header equally, less the 7dp spacer; tiles fill that height.
        repeat(2) { row ->
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                repeat(4) { col ->
                    val i = row * 4 + col
                    // Text is ink on the two blue tiles (indices 2 and 4) and paper on the rest,
                    // chosen by comparing the slot's colour to blue.
                    LedgerAppTile(tiles.getOrNull(i), colors[i], if (colors[i] == blue) ink else paper, onAppClick, onAppLongClick, Modifier.weight(1f).fillMaxHeight())
                }
            }
            if (row == 0) Spacer(Modifier.height(7.dp))
        }
    }
}

@Composable
private fun rememberPremiumMinuteClock(): Date {
    // remember keeps the same state object across recompositions; the initial Date covers the
    // frames before the effect first runs.
    val state = remember { mutableStateOf(Date()) }
    // Keyed on Unit, so the loop starts once when the caller enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            // Each pass stores a fresh Date; its millisecond value differs from the previous one,
            // so the state registers a change.
            state.value = Date()
            val now = System.currentTimeMillis()
            // Sleeps only until the next whole minute: at 42,500 ms past a minute the delay is
            // 60,000 - 42,500 = 17,500 ms. The remainder is recomputed after every wake-up, so a
            // late wake-up does not add up to drift.
            delay(60_000L - now % 60_000L)
        }
    }
    // Reading value here subscribes the calling composable, so it recomposes each time the loop
    // writes a new Date.
    return state.value
}

/**
 * Both parts fall back to fixed text: a null or blank description becomes "Cloudy" and a null
 * temperature becomes "sync pending". For example, ("  Rain ", null) gives "Rain, sync pending"
 * and (null, 21) gives "Cloudy, 21°C".
 */
private fun weatherLine(description: String?, tempC: Int?): String {
    val desc = description?.trim().orEmpty().ifBlank { "Cloudy" }
    // toString keeps the sign of negative values, so -4 gives "-4°C".
    val temp = tempC?.toString()?.plus("°C") ?: "sync pending"
    return "$desc, $temp"
}

/**
 * Full-width 44dp pill with the apps icon and a label. The caller's modifier comes first, so a cap
 * such as widthIn(max = 220.dp) bounds the fillMaxWidth that follows.
 */
@Composable
private fun DrawerButton(
    label: String,
    background: Color,
    foreground: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Order in the chain matters. Clip before background rounds the fill, and clickable before
    // padding makes the whole 44dp row, padding included, respond to taps, with its ripple kept
    // inside the rounded shape.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon carries the accessibility text from a string resource, while the visible label
        // is whatever the caller passes.
        Icon(
            imageVector = TablerIcons.Apps,
            contentDescription = stringResource(R.string.home_all_apps),
            modifier = Modifier.size(18.dp),
            tint = foreground
        )
        Text(
            label,
            modifier = Modifier.padding(start = 8.dp),
            color = foreground,
            fontSize = 10.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.3.sp
        )
    }
}

/**
 * Grid tile for BauhausLedgerHome whose size comes entirely from the caller's modifier. It shows
 * the icon and a one-line label, centred vertically on the tile colour.
 */
@Composable
private fun LedgerAppTile(
    app: AppInfo?,
    tileColor: Color,
    foreground: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(tileColor)
            .padding(horizontal = 5.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (app != null) {
            // This tile draws its own label below, so AppGridItem's label is off; the 52dp box
            // holds a 48dp icon with no extra padding.
            AppGridItem(
                app = app,
                showLabel = false,
                onClick = { onAppClick(app) },
                onLongClick = { offset -> onAppLongClick(app, offset) },
                modifier = Modifier.size(52.dp),
                iconSize = 48.dp,
                itemPadding = 0.dp
            )
        } else {
            // Keeps empty slots the same size as filled ones
            Spacer(Modifier.size(52.dp))
        }
        // orEmpty leaves the label blank for an empty slot.
        Text(
            app?.label.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            color = foreground,
            fontSize = 8.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}

/** Orbital ring index home with a six-app grid and drawer button. */
@Composable
fun OrbitIndexHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same per-minute Date and locale-keyed formatting as the other screens.
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val pattern = clockTimePattern()
    val time = remember(now, locale, pattern) {
        SimpleDateFormat(pattern, locale).format(now)
    }
    val date = remember(now, locale) { SimpleDateFormat("EEE, dd MMM", locale).format(now) }
    // The year is formatted on its own for the right side of the header row.
    val year = remember(now, locale) { SimpleDateFormat("yyyy", locale).format(now) }
    // Six slots for the 3 x 2 grid below; extra apps and repeated keys are dropped.
    val shortcuts = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val bg = Color(0xFF07111F)
    val accent = Color(0xFF6DD6D2)
    val ink = Color(0xFFEAF8F7)
    // Box layers the halo Canvas under the content Column, both filling the screen.
    Box(modifier.fillMaxSize().background(bg)) {
            Canvas(Modifier.fillMaxSize()) { OrbitIndexHomeCanvasHalo(accent) }
            Column(Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp), Arrangement.Top, Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("ORBIT INDEX", color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                Text(year, color = ink.copy(alpha = 0.56f), fontSize = 11.sp)
            }
            Spacer(Modifier.height(20.dp))
            // A square 238dp box, so the minDimension and the fractional positions used in
            // OrbitIndexHomeCanvasRings all measure against the same side.
            Box(Modifier.size(238.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) { OrbitIndexHomeCanvasRings(accent) }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(time, color = ink, fontSize = 52.sp, fontWeight = FontWeight.Light, letterSpacing = (-2).sp)
                    Text(date.uppercase(locale), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                }
            }
            Text(
                text = weatherLine(weatherDescription, weatherTempC).uppercase(locale),
                modifier = Modifier.padding(top = 6.dp),
                color = ink.copy(alpha = 0.62f),
                fontSize = 9.sp,
                letterSpacing = 1.2.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.weight(1f))
            repeat(2) { row ->
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.Top) {
                    // Index row * 3 + col covers 0..5. CircleShape makes the tile backgrounds
                    // round, where the Aurora grid passes a rounded panel shape.
                    repeat(3) { col -> PremiumAppTile(shortcuts.getOrNull(row * 3 + col), Color(0xFF10263A), ink, CircleShape, onAppClick, onAppLongClick) }
                }
                if (row == 0) Spacer(Modifier.height(8.dp))
            }
            // widthIn(max = 220.dp) caps the button's fillMaxWidth, and the Column's centre
            // alignment places the narrower button in the middle.
            DrawerButton("ALL APPLICATIONS", accent, bg, onOpenDrawer, Modifier.padding(top = 14.dp).widthIn(max = 220.dp))
        }
    }
}

/**
 * A single faint filled disc with a radius of 72% of the width, centred horizontally at 29% of the
 * height; on a 400px-wide canvas the radius is 288px.
 */
private fun DrawScope.OrbitIndexHomeCanvasHalo(color: Color) {
    val haloColor = color.copy(alpha = 0.06f)
    val haloRadius = size.width * 0.72f
    val centerX = size.width * 0.5f
    val centerY = size.height * 0.29f
    drawCircle(
        color = haloColor,
        radius = haloRadius,
        center = androidx.compose.ui.geometry.Offset(centerX, centerY)
    )
}

/**
 * Rings and dots are placed by fractions of the canvas, so they scale with the box they are drawn
 * in.
 */
private fun DrawScope.OrbitIndexHomeCanvasRings(color: Color) {
    // Outer orbital rings
    val center = androidx.compose.ui.geometry.Offset(size.width / 2f, size.height / 2f)
    // In the 238dp box, the outer ring's radius is 0.47 × 238 ≈ 111.9dp and the inner ring's is
    // 0.37 × 238 ≈ 88.1dp, both around the box centre.
    drawCircle(
        color = color.copy(alpha = 0.2f),
        radius = size.minDimension * 0.47f,
        center = center,
        style = Stroke(width = 2.dp.toPx())
    )
    drawCircle(
        color = color.copy(alpha = 0.1f),
        radius = size.minDimension * 0.37f,
        center = center,
        style = Stroke(width = 1.dp.toPx())
    )

    // Orbit dots
    drawCircle(
        color = color,
        radius = 5.dp.toPx(),
        center = androidx.compose.ui.geometry.Offset(size.width * 0.5f, size.height * 0.03f)
    )
    // The first dot at y = 0.03 = 0.5 - 0.47 sits exactly on the outer ring's top. This one, at
    // (0.96, 0.56), lies √(0.46² + 0.06²) ≈ 0.464 of the side from the centre, close to the ring's
    // 0.47, so it appears to ride on that ring too.
    drawCircle(
        color = color.copy(alpha = 0.5f),
        radius = 3.dp.toPx(),
        center = androidx.compose.ui.geometry.Offset(size.width * 0.96f, size.height * 0.56f)
    )
}

/**
 * Fixed-size slot used by AuroraArchHome and OrbitIndexHome: a shaped 56dp tinted box holding the
 * icon, with a one-line label beneath. A null app leaves the box empty and the label blank.
 */
@Composable
private fun PremiumAppTile(
    info: AppInfo?,
    tileColor: Color,
    labelColor: Color,
    shape: Shape,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit
) {
    // Width is held between 70dp and 74dp and height at 82dp, so every slot, filled or empty,
    // takes the same room in the SpaceBetween or SpaceEvenly rows.
    Column(
        modifier = Modifier
            .widthIn(min = 70.dp, max = 74.dp)
            .height(82.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping to the passed shape before the background gives a rounded panel in the Aurora
        // grid and a circle in the Orbit grid.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(shape)
                .background(tileColor),
            contentAlignment = Alignment.Center
        ) {
            if (info != null) {
                // AppGridItem fills the 56dp box with a 48dp icon and no padding; its own label is
                // off because the Text below shows the label.
                AppGridItem(
                    app = info,
                    showLabel = false,
                    onClick = { onAppClick(info) },
                    onLongClick = { offset -> onAppLongClick(info, offset) },
                    modifier = Modifier.fillMaxSize(),
                    iconSize = 48.dp,
                    itemPadding = 0.dp
                )
            }
        }

        Text(
            text = info?.label.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 3.dp),
            color = labelColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

// Draws a single app row: a rounded, tinted strip holding an app
// icon tile and its label, with tap and long-tap handlers for the app.
@Composable
private fun SignalAppRow(
    info: AppInfo?,
    background: Color,
    foreground: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 26dp radius on two opposite corners against 8dp on the other two gives the strip its
    // asymmetric outline.
    Row(
        modifier = modifier
            .height(68.dp)
            .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 8.dp, bottomStart = 8.dp, bottomEnd = 26.dp))
            .background(background)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        if (info != null) {
            AppGridItem(
                app = info,
                showLabel = false,
                onClick = { onAppClick(info) },
                onLongClick = { position -> onAppLongClick(info, position) },
                modifier = Modifier.size(52.dp),
                iconSize = 46.dp,
            )
        } else {
            // Matches the 52dp icon box, so the label starts at the same x in empty and filled
            // strips.
            Spacer(Modifier.size(52.dp))
        }
        // weight(1f) gives the label only the width left after the icon, so a long label is cut
        // with an ellipsis instead of widening the strip.
        Text(
            text = info?.label ?: "",
            modifier = Modifier.weight(1f).padding(start = 4.dp),
            color = foreground,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

// Signal ribbon home screen: hour and minute, the date, the weather line,
// the first six distinct apps in a 3 x 2 grid and the drawer button.
@Composable
fun SignalRibbonHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    // The hour is formatted alone because hour and minute are drawn as separate stacked lines.
    val hourPattern = clockHourPattern()
    val hourText = remember(now, locale, hourPattern) {
        SimpleDateFormat(hourPattern, locale).format(now)
    }
    val minuteText = remember(now, locale) {
        SimpleDateFormat("mm", locale).format(now)
    }
    val dateText = remember(now, locale) {
        SimpleDateFormat("EEE dd / MM", locale).format(now).uppercase(locale)
    }
    // Apps without repeated keys, at most six
    val topApps = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val base = Color(0xFF151219)
    val accent = Color(0xFFE5614E)
    val shadow = Color(0xFF6D5A8B)
    val ink = Color(0xFFF5EFE7)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(base),
        contentAlignment = Alignment.TopStart
    ) {
        // Both bands span the full width at 34% of the screen height. The shadow band is drawn
        // first and 6dp lower, so the accent band covers it except for a 6dp strip beneath; on an
        // 800px-tall canvas the accent band starts at y = 272px.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val ribbonTop = size.height * 0.34f
            val ribbonHeight = 18.dp.toPx()
            drawRect(
                color = shadow,
                topLeft = Offset(0f, ribbonTop + 6.dp.toPx()),
                size = Size(size.width, ribbonHeight)
            )
            drawRect(
                color = accent,
                topLeft = Offset(0f, ribbonTop),
                size = Size(size.width, ribbonHeight)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weights of 1 and 0.78 give the clock column about 56% of the row width (1 /
                // 1.78).
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A lineHeight of 80sp, below the 92sp font size, pulls the hour and minute
                    // lines closer together.
                    Text(
                        text = hourText,
                        color = ink,
                        fontSize = 92.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 80.sp
                    )
                    Text(
                        text = minuteText,
                        color = ink,
                        fontSize = 92.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 80.sp
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.78f)
                        .fillMaxHeight()
                        .padding(top = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "SIGNAL",
                        color = accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 2.sp
                    )
                    Text(
                        text = dateText,
                        modifier = Modifier.padding(top = 8.dp),
                        color = ink.copy(alpha = 0.72f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Pushes the weather text to the bottom of the 250dp column.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = weatherLine(weatherDescription, weatherTempC),
                        color = ink.copy(alpha = 0.72f),
                        fontSize = 10.sp,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }

            // Leftover height goes here, so the app strips and drawer button sit at the bottom.
            Spacer(Modifier.weight(1f))

            for (row in 0 until 3) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (col in 0 until 2) {
                        // Index row * 2 + col covers 0..5, matching the six topApps. (row + col) %
                        // 2 alternates the two strip colours in a checkerboard, so (0,0) and (0,1)
                        // differ while (1,0) matches (0,1).
                        val index = row * 2 + col
                        SignalAppRow(
                            topApps.getOrNull(index),
                            if ((row + col) % 2 == 0) Color(0xFF29232F) else Color(0xFF241E2A),
                            ink,
                            onAppClick,
                            onAppLongClick,
                            Modifier.weight(1f)
                        )
                    }
                }
                // Gaps appear only after rows 0 and 1, leaving the drawer button's top padding as
                // the last gap.
                if (row < 2) Spacer(Modifier.height(9.dp))
            }

            DrawerButton(
                "ALL SIGNALS",
                accent,
                base,
                onOpenDrawer,
                Modifier.padding(top = 14.dp)
            )
        }
    }
}

private fun DrawScope.drawSignalRibbon(lowColor: Color, highColor: Color) {
    drawPath(
        Path().apply {
            moveTo(0f, size.height * 0.16f)
            lineTo(size.width, size.height * 0.05f)
            lineTo(size.width, size.height * 0.28f)
            lineTo(0f, size.height * 0.40f)
            close()
        },
        lowColor,
    )
    drawPath(
        Path().apply {
            moveTo(0f, size.height * 0.43f)
            lineTo(size.width, size.height * 0.32f)
            lineTo(size.width, size.height * 0.35f)
            lineTo(0f, size.height * 0.46f)
            close()
        },
        highColor,
    )
}
