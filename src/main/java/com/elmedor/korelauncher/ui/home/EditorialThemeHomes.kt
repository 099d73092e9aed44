/*
 * Two home-screen layouts in Compose, an editorial date page and a time card, share the same
 * inputs: the app list, optional weather values and click callbacks. Both build their colors from
 * rememberEditorialPalette, which tints fixed base colors toward the wallpaper color. Both read a
 * Date from rememberMinuteClock that changes once per minute, and format it with SimpleDateFormat
 * instances cached per locale. Apps are deduplicated by key and capped to the number of slots.
 * Slots without an app still draw their frame, so the grid and dock keep their shape, and taps and
 * long presses go through AppGridItem to the caller's callbacks.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.clockHourPattern
import com.elmedor.korelauncher.ui.components.LocalWallpaperColor
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Draws a pale background with a darker slanted field over its lower part. The date heading sits
 * in the upper 44% of the height and a 3×3 app grid sits in the lower 58%. The two regions overlap
 * by 2% of the height, and their vertical padding keeps the contents apart.
 */
@Composable
fun EditorialDateHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette is rebuilt only when the wallpaper color changes, not on every minute tick.
    val palette = rememberEditorialPalette()
    // Reading this value subscribes the composable to the clock, so the formatted strings below
    // refresh once a minute.
    val now = rememberMinuteClock()
    val locale = Locale.getDefault()
    // Each formatter is keyed on the locale, so a locale change builds new formatters while
    // ordinary minute ticks reuse the cached ones.
    val yearFormatter = remember(locale) { SimpleDateFormat("yyyy", locale) }
    val weekdayFormatter = remember(locale) { SimpleDateFormat("EEEE", locale) }
    val dateFormatter = remember(locale) { SimpleDateFormat("dd MMMM", locale) }
    val year = yearFormatter.format(now)
    val weekday = weekdayFormatter.format(now)
    val date = dateFormatter.format(now)
    // distinctBy keeps the first app seen for each key, and take(9) matches the nine grid cells.
    // For example, with five unique apps, indices 5 to 8 come back null from getOrNull and draw as
    // empty cells.
    val dockApps = remember(apps) { apps.distinctBy { it.key }.take(9) }
    // uppercase depends on the locale, so the locale is part of the key. With a description
    // "Sunny" and 21 degrees the result is "SUNNY  21°", with two spaces before the number.
    // Without weather data, only the fallback phrase appears, in upper case.
    val summary = remember(weatherDescription, weatherTempC, locale) {
        buildString {
            append((weatherDescription ?: "Make today yours").uppercase(locale))
            if (weatherTempC != null) append("  ${weatherTempC}°")
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.fillMaxSize()) {
            drawRect(palette.blush)
            // The field is a quadrilateral whose top edge rises from 45% of the height at the left
            // to 38% at the right. On a canvas 1000 px tall, it starts at y=450 on the left edge
            // and y=380 on the right, then fills down to both bottom corners.
            val field = Path().apply {
                moveTo(0f, size.height * 0.45f)
                lineTo(size.width, size.height * 0.38f)
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                close()
            }
            drawPath(field, palette.field)
        }
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.44f)
                .padding(horizontal = 28.dp, vertical = 44.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "EIGHTEEN—TWENTY FIVE",
                color = palette.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
                maxLines = 1,
            )
            Text(
                "— $year —",
                color = palette.ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 5.dp),
            )
            // Filling the width with one line and an ellipsis keeps a long weekday name at 58 sp
            // from wrapping and pushing the rest of the heading down.
            Text(
                weekday,
                color = palette.ink,
                fontSize = 58.sp,
                lineHeight = 62.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Cursive,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                date.uppercase(locale),
                color = palette.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.4.sp,
            )
            Text(
                summary,
                color = palette.ink,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier.padding(top = 13.dp),
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.58f)
                .padding(start = 42.dp, top = 44.dp, end = 42.dp, bottom = 42.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Cells are filled row by row at index row * 3 + column. Row 1, column 2 reads index
            // 5, and any index past the end of dockApps yields null.
            repeat(3) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    repeat(3) { column ->
                        EditorialAppButton(
                            app = dockApps.getOrNull(row * 3 + column),
                            paper = palette.paper,
                            onAppClick = onAppClick,
                            onAppLongClick = onAppLongClick,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The cell is fixed at 82×90 dp whether or not it holds an app, so empty cells keep the
 * SpaceEvenly rows aligned. The label is drawn in the paper color so it reads against the dark
 * field behind the grid.
 */
@Composable
private fun EditorialAppButton(
    app: AppInfo?,
    paper: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    Column(
        modifier = Modifier
            .widthIn(min = 82.dp, max = 82.dp)
            .height(90.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(paper),
            contentAlignment = Alignment.Center,
        ) {
            // An empty slot shows only the paper-colored circle and has no click handling.
            if (app != null) {
                AppGridItem(
                    app = app,
                    showLabel = false,
                    onClick = { onAppClick(app) },
                    onLongClick = { position -> onAppLongClick(app, position) },
                    modifier = Modifier.fillMaxSize(),
                    iconSize = 54.dp,
                    itemPadding = 0.dp,
                )
            }
        }
        // A null app gives an empty label, and the fixed cell height keeps the layout unchanged.
        Text(
            text = app?.label ?: "",
            color = paper,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 3.dp),
        )
    }
}

/**
 * Draws a dark card on a paper-colored background. The card holds a header row, hour and minute
 * panels, the weather line, an overlaid weekday and day number, and a dock with four app slots
 * around a button that opens the app drawer.
 */
@Composable
fun TimeCardHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = rememberEditorialPalette()
    val now = rememberMinuteClock()
    val locale = Locale.getDefault()
    // The hour formatter is keyed on both the locale and the pattern from clockHourPattern, so a
    // change to either rebuilds it.
    val hourPattern = clockHourPattern()
    val hourFormatter = remember(locale, hourPattern) { SimpleDateFormat(hourPattern, locale) }
    val hour = hourFormatter.format(now)
    val minuteFormatter = remember(locale) { SimpleDateFormat("mm", locale) }
    val minute = minuteFormatter.format(now)
    val monthYearFormatter = remember(locale) { SimpleDateFormat("MMM yyyy", locale) }
    val monthYear = monthYearFormatter.format(now)
    val weekdayFormatter = remember(locale) { SimpleDateFormat("EEEE", locale) }
    val weekday = weekdayFormatter.format(now)
    val dayFormatter = remember(locale) { SimpleDateFormat("dd", locale) }
    val day = dayFormatter.format(now)
    // Four apps fill the dock, two on each side of the drawer button.
    val dockApps = remember(apps) { apps.distinctBy { it.key }.take(4) }
    // The card color is 16% of the way from black toward the palette ink, giving a near-black
    // tinted by the wallpaper family. It is recomputed only when ink changes.
    val card = remember(palette.ink) { lerp(Color.Black, palette.ink, 0.16f) }
    // Unlike the date page, this summary keeps the description's case and uses " · " as the
    // separator, for example "Cloudy · 12°". It has no locale-dependent step, so the locale is not
    // part of the key.
    val summary = remember(weatherDescription, weatherTempC) {
        buildString {
            append(weatherDescription ?: "A quiet moment for what matters")
            if (weatherTempC != null) append(" · ${weatherTempC}°")
        }
    }

    Box(modifier = modifier.fillMaxSize().background(palette.paper), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card is at least 430 dp tall and grows to fit its content. The weighted Spacer
            // below does not force its share, so the content above and below keeps its height.
            Column(
                modifier = Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxWidth()
                    .heightIn(min = 430.dp)
                    .clip(RoundedCornerShape(topStart = 56.dp, topEnd = 18.dp, bottomStart = 18.dp, bottomEnd = 56.dp))
                    .background(card)
                    .padding(horizontal = 24.dp, vertical = 26.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "LOCAL TIME",
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.8.sp,
                    )
                    Text(
                        monthYear.uppercase(locale),
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The two weighted panels split equally whatever width is left after the 1 dp
                // divider and the two 12 dp gaps.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 28.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TimePanel(hour, "HOURS", leading = true, modifier = Modifier.weight(1f))
                    // The divider is 104 dp tall, slightly shorter than the 118 dp panel boxes,
                    // and is centered between them.
                    Box(Modifier.size(width = 1.dp, height = 104.dp).background(Color.White.copy(alpha = 0.24f)))
                    TimePanel(minute, "MINUTES", leading = false, modifier = Modifier.weight(1f))
                }
                Text(
                    summary,
                    color = Color.White.copy(alpha = 0.68f),
                    fontSize = 9.sp,
                    lineHeight = 13.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    modifier = Modifier.padding(top = 13.dp),
                )
                Spacer(Modifier.weight(1f, fill = false))
                // The weekday and the day number share one centered Box, so the faint weekday at
                // 18% alpha is drawn behind the larger day number.
                Box(Modifier.fillMaxWidth().height(78.dp), contentAlignment = Alignment.Center) {
                    Text(
                        weekday.uppercase(locale),
                        color = Color.White.copy(alpha = 0.18f),
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                    )
                    Text(day, color = Color.White, fontSize = 42.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Cursive)
                }
                // A short rule, a quarter of the card's inner width, sits under the day.
                Box(Modifier.padding(top = 4.dp).fillMaxWidth(0.25f).height(2.dp).background(Color.White.copy(alpha = 0.8f)))
                Spacer(Modifier.height(42.dp))
                // The dock gets the card color as its background, so it sits flush on the card and
                // only its rounded outline separates it.
                TimeCardDock(dockApps, card, onAppClick, onAppLongClick, onOpenDrawer)
            }
        }
    }
}

/**
 * The leading flag mirrors both the column alignment and the corner that gets the 42 dp radius.
 * The hours panel rounds its top-left corner and the minutes panel its bottom-right, matching the
 * card's large corners.
 */
@Composable
private fun TimePanel(value: String, label: String, leading: Boolean, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (leading) Alignment.Start else Alignment.End,
    ) {
        val shape = if (leading) {
            RoundedCornerShape(topStart = 42.dp, topEnd = 10.dp, bottomStart = 10.dp, bottomEnd = 10.dp)
        } else {
            RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomStart = 10.dp, bottomEnd = 42.dp)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(118.dp)
                .clip(shape)
                .background(Color(0xFF29292C)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                value,
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 48.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = (-1).sp,
            )
        }
        Text(
            label,
            color = Color.White.copy(alpha = 0.72f),
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.2.sp,
            modifier = Modifier.padding(top = 7.dp),
        )
    }
}

/**
 * Lays out a fixed row of five 52 to 56 dp slots inside an 84 dp tall rounded bar. The drawer
 * button is always present and clickable, while app slots depend on how many apps were passed in.
 */
@Composable
private fun TimeCardDock(
    apps: List<AppInfo>,
    cardColor: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 420.dp)
            .height(84.dp)
            .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 12.dp, bottomStart = 12.dp, bottomEnd = 28.dp))
            .background(cardColor)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Five slots: two apps, the drawer button in the middle, then two more apps.
        repeat(5) { slot ->
            if (slot == 2) {
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF29292C))
                        .clickable(onClick = onOpenDrawer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Apps,
                        contentDescription = stringResource(R.string.home_all_apps),
                        tint = Color.White,
                        modifier = Modifier.size(22.dp),
                    )
                }
            } else {
                // Slot indices skip the drawer button: slots 0 and 1 read apps 0 and 1, and slots
                // 3 and 4 read apps 2 and 3. With only three apps, slot 4 gets null and stays an
                // empty 56 dp box.
                val app = apps.getOrNull(if (slot < 2) slot else slot - 1)
                Box(
                    modifier = Modifier.size(56.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    if (app != null) {
                        AppGridItem(
                            app = app,
                            showLabel = false,
                            onClick = { onAppClick(app) },
                            onLongClick = { position -> onAppLongClick(app, position) },
                            modifier = Modifier.fillMaxSize(),
                            iconSize = 48.dp,
                            itemPadding = 0.dp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Uses a fixed fallback family when no wallpaper color is provided. Each palette entry starts from
 * its own base color and moves 8% to 22% toward the family, so the theme keeps its look while
 * picking up the wallpaper hue.
 */
@Composable
private fun rememberEditorialPalette(): EditorialPalette {
    val wallpaper = LocalWallpaperColor.current
    return remember(wallpaper) {
        val family = wallpaper ?: Color(0xFF7D3148)
        EditorialPalette(
            blush = lerp(Color(0xFFF2ECE2), family, 0.08f),
            paper = lerp(Color(0xFFE9CBCD), family, 0.10f),
            ink = lerp(Color(0xFF2B0713), family, 0.22f),
            field = lerp(Color(0xFF2C0613), family, 0.18f),
        )
    }
}

@Composable
private fun rememberMinuteClock(): Date {
    // remember keeps the same state object across recompositions, so the loop below writes into
    // the state that callers read.
    val clock = remember { mutableStateOf(Date()) }
    // Keying on Unit starts the loop once when the composable enters composition. Leaving
    // composition cancels the coroutine and ends the loop.
    LaunchedEffect(Unit) {
        // Wake up right at the start of each minute.
        while (true) {
            clock.value = Date()
            // The delay runs until the next whole minute of epoch time. At 42.3 s past a minute,
            // the remainder is 42300 ms and the delay is 17700 ms.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }
    // Returning the state's current value, rather than the state itself, makes the caller
    // recompose whenever the loop stores a new Date.
    return clock.value
}

/**
 * Holds the four derived colors: blush for the date page background, paper for app circles, labels
 * and the time-card background, ink for text and the card tint, and field for the slanted lower
 * area. As a data class it compares by value.
 */
private data class EditorialPalette(
    val blush: Color,
    val paper: Color,
    val ink: Color,
    val field: Color,
)
