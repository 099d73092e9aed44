/*
 * Draws two dashboard home screens, Marble and Skyline, from a shared set of private helpers. Both
 * screens follow the same chain: rememberDashClock yields a Date that changes once a minute,
 * rememberDeviceSnapshot re-reads battery, RAM, storage and build info whenever that Date changes,
 * and rememberProfile merges the ProfileCard settings with device fallbacks keyed on both. Each
 * screen first paints a colored field with a rounded cutout over its upper part
 * (PhotoWindowScrim), then stacks text, stats and buttons on top. Every tap is only forwarded to a
 * caller-supplied callback.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ProfileCard
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.ChartBar
import compose.icons.tablericons.Cloud
import compose.icons.tablericons.DeviceMobile
import compose.icons.tablericons.FileText
import compose.icons.tablericons.LayoutGrid
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.layout.ContentScale
import coil3.compose.rememberAsyncImagePainter
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import compose.icons.tablericons.MapPin
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext

/**
 * Bottom edge of the Marble photo cutout as a fraction of screen height; the avatar box uses the
 * same fraction so it sits at the cutout's lower edge.
 */
private const val MARBLE_PHOTO_FRACTION = 0.30f
private const val SKYLINE_PHOTO_FRACTION = 0.34f

/**
 * Marble layout: the photo window at the top with the avatar in its lower-right corner, and a
 * bottom-anchored column holding the stats card, greeting, time, profile, date capsule, weather
 * and device card. The weather parameters are nullable and handled independently; a description
 * with no temperature is dropped.
 */
@Composable
fun MarbleHome(
    weatherTempC: Int?,
    weatherDesc: String?,
    weatherHumidity: Int?,
    profileCard: ProfileCard,
    onOpenSettings: () -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = DashboardThemeColors.marble
    val now = rememberDashClock()
    val locale = Locale.getDefault()
    val device = rememberDeviceSnapshot(now)
    val profile = rememberProfile(profileCard, device)
    // Only the 12/24-hour choice is taken from the user's clock pattern, because the hour and
    // minute are printed on separate lines. For example, "HH:mm" gives 24-hour, while "h:mm a"
    // gives 12-hour "hh" (01–12) with no AM/PM marker.
    val use24h = clockTimePattern().contains("H")
    // Keyed on now, so the hour text is rebuilt at each minute tick and whenever the locale or the
    // 24-hour choice changes.
    val hh = remember(now, locale, use24h) {
        SimpleDateFormat(if (use24h) "HH" else "hh", locale).format(now)
    }
    val mm = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    // Full weekday name, unpadded day, short month and four-digit year, uppercased with the same
    // locale used for formatting.
    val date = remember(now, locale) {
        SimpleDateFormat("EEEE d MMM yyyy", locale).format(now).uppercase(locale)
    }
    val greeting = dashGreeting(now)
    val textPrimary = Color(0xFF14161A)
    val textSecondary = Color(0xFF6B7280)
    val pillBg = Color(0xFF17C07B)

    // Children of this Box draw in order, so the scrim is the bottom layer and everything after it
    // sits on top.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Photo window over the top part of the screen
        PhotoWindowScrim(t, MARBLE_PHOTO_FRACTION, 22.dp, 18.dp, roundTop = true)
        // The avatar box has the same height fraction as the cutout, so BottomEnd places the
        // avatar at the cutout's lower-right. The 34dp end padding puts it 16dp inside the
        // cutout's 18dp side inset. Its ring uses the same field color as the scrim.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight(MARBLE_PHOTO_FRACTION)
                .padding(end = 34.dp, bottom = 8.dp),
            contentAlignment = Alignment.BottomEnd,
        ) {
            ProfileAvatar(profile, 40.dp, t, textPrimary)
        }

        // Anchored to the bottom, so this column grows upward from the 28dp bottom padding as its
        // sections are added.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 18.dp, end = 18.dp, bottom = 28.dp),
        ) {
            // System stats grid on a white card
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .padding(vertical = 4.dp),
            ) {
                Row(Modifier.fillMaxWidth()) {
                    // A 2×2 grid built from two weighted rows with 1dp dividers. Weight 1f on each
                    // cell splits each row into equal halves.
                    MarbleStat(TablerIcons.LayoutGrid, "CPU", stringResource(R.string.dash_cores, device.cores), textPrimary, textSecondary, Modifier.weight(1f))
                    Box(Modifier.width(1.dp).height(42.dp).background(textSecondary.copy(alpha = 0.2f)))
                    // The snapshot stores -1 when the battery level could not be read, so any
                    // negative value shows a dash instead of a percentage.
                    MarbleStat(TablerIcons.Battery, "BATTERY", if (device.battery >= 0) "${device.battery}%" else "—", textPrimary, textSecondary, Modifier.weight(1f))
                }
                Box(Modifier.fillMaxWidth().height(1.dp).background(textSecondary.copy(alpha = 0.18f)))
                Row(Modifier.fillMaxWidth()) {
                    // Values are already in binary gigabytes, and gb prints one decimal place. For
                    // example, 3.46 and 7.62 become "3.5GB / 7.6GB".
                    MarbleStat(TablerIcons.ChartBar, "RAM", "${gb(device.ramUsedGb)} / ${gb(device.ramTotalGb)}", textPrimary, textSecondary, Modifier.weight(1f))
                    Box(Modifier.width(1.dp).height(42.dp).background(textSecondary.copy(alpha = 0.2f)))
                    MarbleStat(TablerIcons.FileText, "STORAGE", "${gb(device.storageUsedGb)} / ${gb(device.storageTotalGb)}", textPrimary, textSecondary, Modifier.weight(1f))
                }
            }

            // Greeting
            Spacer(Modifier.height(16.dp))
            Text(
                greeting.uppercase(locale),
                fontFamily = interFamily,
                fontWeight = FontWeight.SemiBold,
                fontSize = 9.sp,
                letterSpacing = 2.sp,
                color = textSecondary,
            )

            // Time + profile row — whole profile box is tappable → Settings
            Spacer(Modifier.height(6.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Column {
                    // The hour's lineHeight (58sp) is below its 62sp font size, which pulls the
                    // minute line closer to it.
                    Text(hh, fontFamily = spaceGroteskFamily, fontWeight = FontWeight.Bold, fontSize = 62.sp, lineHeight = 58.sp, maxLines = 1, color = textPrimary)
                    Text(mm, fontFamily = spaceGroteskFamily, fontWeight = FontWeight.Bold, fontSize = 62.sp, lineHeight = 62.sp, maxLines = 1, color = textPrimary)
                }
                Spacer(Modifier.width(20.dp))
                // Takes the width left after the clock column. Clipping before clickable keeps the
                // touch ripple inside the rounded shape.
                Row(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(16.dp))
                        .clickable(onClick = onOpenSettings)
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ProfileAvatar(profile, 46.dp, pillBg.copy(alpha = 0.22f), textPrimary)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(profile.name, fontFamily = interFamily, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, color = textPrimary)
                        // Shows the configured location when there is one; otherwise it shows the
                        // subtitle, which rememberProfile never leaves blank.
                        Text(profile.location ?: profile.subtitle, fontFamily = interFamily, fontWeight = FontWeight.Normal, fontSize = 10.sp, maxLines = 1, color = textSecondary)
                    }
                }
            }

            // Date capsule — tappable → app drawer
            Spacer(Modifier.height(10.dp))
            // RoundedCornerShape(50) means 50 percent corners, which makes a full capsule at any
            // height.
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(pillBg)
                    .clickable(onClick = onOpenDrawer)
                    .padding(horizontal = 16.dp, vertical = 7.dp),
            ) {
                Text(date, fontFamily = interFamily, fontWeight = FontWeight.Bold, fontSize = 10.sp, letterSpacing = 1.2.sp, maxLines = 1, color = Color.White)
            }

            // Weather on the left, device card on the right
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                Column(Modifier.weight(1f)) {
                    // Temperature is required for any weather line. Temperature plus description
                    // uses the "today" string, and temperature alone uses the shorter one. A
                    // description without a temperature yields null.
                    val weatherLine = when {
                        weatherDesc != null && weatherTempC != null -> stringResource(R.string.dash_weather_today, weatherTempC, weatherDesc)
                        weatherTempC != null -> stringResource(R.string.dash_weather_temp_only, weatherTempC)
                        else -> null
                    }
                    if (weatherLine != null) {
                        Text(weatherLine, fontFamily = interFamily, fontWeight = FontWeight.SemiBold, fontSize = 11.sp, lineHeight = 15.sp, color = textPrimary)
                    }
                    if (weatherHumidity != null) {
                        Text(stringResource(R.string.dash_weather_humidity, weatherHumidity), fontFamily = interFamily, fontWeight = FontWeight.Normal, fontSize = 10.sp, lineHeight = 14.sp, color = textSecondary)
                    }
                    // No weather data at all: show a placeholder line
                    if (weatherLine == null && weatherHumidity == null) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(TablerIcons.Cloud, null, tint = textSecondary, modifier = Modifier.size(14.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(stringResource(R.string.theme_mnml_no_weather), fontFamily = interFamily, fontSize = 10.sp, color = textSecondary)
                        }
                    }
                }
                Spacer(Modifier.width(12.dp))

                // Device card — model and Android release, tappable → Settings
                Column(
                    Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White)
                        .clickable(onClick = onOpenSettings)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(TablerIcons.DeviceMobile, null, tint = textPrimary, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.height(4.dp))
                    Text(device.model.uppercase(locale), fontFamily = interFamily, fontWeight = FontWeight.Bold, fontSize = 9.sp, letterSpacing = 0.8.sp, maxLines = 1, color = textPrimary)
                    // The Android release is formatted into a string resource and uppercased, so
                    // the whole line follows the current locale.
                    Text(stringResource(R.string.dash_android, device.androidRelease).uppercase(locale), fontFamily = interFamily, fontWeight = FontWeight.Normal, fontSize = 8.sp, maxLines = 1, color = textSecondary)
                }
            }
        }
    }
}

/**
 * One stats cell: an icon beside a bold label over a muted value, each limited to one line. The
 * caller's modifier carries the weight that sizes the cell inside its row.
 */
@Composable
private fun MarbleStat(
    icon: ImageVector,
    label: String,
    value: String,
    ink: Color,
    muted: Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = ink.copy(alpha = 0.80f),
        )
        Spacer(Modifier.width(9.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label plus value both render in Inter.
            Text(
                text = label,
                color = ink,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = interFamily,
                maxLines = 1,
                letterSpacing = 1.sp,
            )
            Text(
                text = value,
                color = muted,
                fontSize = 9.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = interFamily,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )
        }
    }
}

/**
 * Paints fieldColor over the whole canvas except a rounded rectangle, leaving a see-through
 * window. The window's sides sit insetDp from each edge, and its bottom is at heightFraction of
 * the height. For example, on a 2000px-tall canvas with fraction 0.30, the window ends at y=600.
 */
@Composable
private fun PhotoWindowScrim(
    fieldColor: Color,
    heightFraction: Float,
    cornerDp: Dp,
    insetDp: Dp,
    roundTop: Boolean,
    modifier: Modifier = Modifier,
) {
    // Field drawn as the full canvas minus a rounded cutout.
    // heightFraction is the bottom edge of the cutout as a fraction of this
    // canvas's height; the field fills everything outside the cutout.
    Canvas(modifier = modifier.fillMaxSize()) {
        // Converted to pixels inside the draw scope, so the radius and inset follow screen
        // density.
        val r = cornerDp.toPx()
        val side = insetDp.toPx()
        // Without roundTop the cutout starts above the canvas, so its top
        // corners fall off-canvas.
        val topY = if (roundTop) side else -r
        val cutout = androidx.compose.ui.graphics.Path().apply {
            addRoundRect(
                androidx.compose.ui.geometry.RoundRect(
                    rect = androidx.compose.ui.geometry.Rect(
                        left = side,
                        top = topY,
                        right = size.width - side,
                        bottom = size.height * heightFraction,
                    ),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(r),
                ),
            )
        }
        // The full canvas rectangle is the left operand; subtracting the cutout from it leaves
        // only the surrounding field.
        val fullRect = androidx.compose.ui.graphics.Path().apply {
            addRect(androidx.compose.ui.geometry.Rect(0f, 0f, size.width, size.height))
        }
        drawPath(
            path = androidx.compose.ui.graphics.Path().apply {
                // Difference keeps the parts of fullRect that are outside the cutout. The window
                // is never painted, so whatever lies beneath this composable shows through.
                op(fullRect, cutout, androidx.compose.ui.graphics.PathOperation.Difference)
            },
            color = fieldColor,
        )
    }
}

// ---- Shared primitives --------------------------------------------------------------------

// Circular avatar: the profile picture when one is set, otherwise the profile's initial.
@Composable
private fun ProfileAvatar(
    profile: ResolvedProfile,
    size: Dp,
    ringColor: Color,
    fallbackInk: Color,
    modifier: Modifier = Modifier,
) {
    // The circle clip is applied before the background and content, so both the ring color and a
    // cropped photo are cut to a circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(ringColor),
        contentAlignment = Alignment.Center,
    ) {
        // A null avatarUri means the profile card had a blank URI; in that case the initial letter
        // is shown instead. The image is loaded asynchronously and cropped to fill the circle.
        if (profile.avatarUri != null) {
            Image(
                painter = rememberAsyncImagePainter(profile.avatarUri),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The letter scales with the avatar. For example, a 46dp avatar gets an 18.4sp letter,
            // and a 54dp avatar gets a 21.6sp one.
            Text(
                text = profile.initial,
                fontFamily = spaceGroteskFamily,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.4f).sp,
                color = fallbackInk,
            )
        }
    }
}

/**
 * A rounded tag with a single line of white text. When filled, the background is the accent at 90%
 * alpha; otherwise it is ink at 16% alpha. If filled is true but the accent is left at its
 * Transparent default, no background shows.
 */
@Composable
private fun SkylineChip(text: String, ink: Color, filled: Boolean, accent: Color = Color.Transparent) {
    val bg = if (filled) accent.copy(alpha = 0.9f) else ink.copy(alpha = 0.16f)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            fontFamily = spaceGroteskFamily,
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp,
            color = Color.White,
            maxLines = 1,
        )
    }
}

/**
 * Skyline dashboard home: greeting and date header over the photo, then the profile,
 * device stats, quick-action pills, the MENU button and a grid of recent apps.
 */
@Composable
fun SkylineHome(
    apps: List<AppInfo>,
    profileCard: ProfileCard,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenThemes: () -> Unit,
    onOpenWallpaper: () -> Unit,
    onOpenWidgetStudio: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The minute-tick Date drives the date strings, the greeting and, through the snapshot, the
    // profile.
    val date = rememberDashClock()
    val locale = Locale.getDefault()
    val snap = rememberDeviceSnapshot(date)
    val profile = rememberProfile(profileCard, snap)

    // Unlike Marble, the user's full clock pattern is used as-is for the single time chip.
    val clockPattern = clockTimePattern()
    val timeStr = remember(date, clockPattern, locale) {
        SimpleDateFormat(clockPattern, locale).format(date)
    }
    val dayOfWeek = remember(date, locale) {
        SimpleDateFormat("EEEE", locale).format(date).uppercase(locale)
    }
    val dayNum = remember(date, locale) { SimpleDateFormat("d", locale).format(date) }
    val monthName = remember(date, locale) {
        SimpleDateFormat("MMM", locale).format(date).uppercase(locale)
    }
    val year = remember(date, locale) { SimpleDateFormat("yyyy", locale).format(date) }
    val greeting = dashGreeting(date)

    // distinctBy keeps the first app for each key and drops later duplicates, then at most 12 are
    // taken. That is at most two rows of six in the panel below. Caller order is preserved.
    val recentApps = remember(apps) { apps.distinctBy { it.key }.take(12) }

    val bg = DashboardThemeColors.skyline
    val accent = Color(0xFF2E9BFF)
    // Muted white used for stat icons, labels and the profile's second line.
    val onVariant = Color.White.copy(alpha = 0.55f)

    Box(modifier = modifier.fillMaxSize()) {
        // With inset 0 and roundTop false, the cutout spans the full width and starts above the
        // canvas. Only its bottom corners are rounded (26dp), and the field begins below 34% of
        // the height.
        PhotoWindowScrim(bg, 0.34f, 26.dp, 0.dp, false)

        // ---- UPPER: greeting, day, date/time chips and year ----
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxHeight(0.34f)
                .fillMaxWidth()
                .padding(start = 24.dp, top = 68.dp, end = 24.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "—  $greeting  —",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = interFamily,
                letterSpacing = 3.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = dayOfWeek,
                color = Color.White,
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = spaceGroteskFamily,
                letterSpacing = 2.sp,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Three chips in a row: day number, then the time filled with the accent, then the
            // short month.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkylineChip(
                    dayNum, Color.White, false,
                )
                SkylineChip(
                    timeStr, Color.White, true, accent,
                )
                SkylineChip(
                    monthName, Color.White, false,
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = year,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = interFamily,
                letterSpacing = 4.sp,
            )
        }

        // ---- BOTTOM: profile -> stats (2 cols) -> actions -> menu -> apps ----
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 22.dp, end = 22.dp, bottom = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The whole profile row opens settings. The clip comes before clickable so the ripple
            // follows the 18dp rounded corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .clickable(onClick = onOpenSettings)
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ProfileAvatar(profile, 54.dp, accent.copy(alpha = 0.28f), Color.White)
                Spacer(Modifier.width(12.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = profile.name,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = interFamily,
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(6.dp))
                        // A small accent circle with a check mark drawn in the field color, shown
                        // after the name.
                        Box(
                            modifier = Modifier
                                .size(13.dp)
                                .clip(CircleShape)
                                .background(accent),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "✓",
                                color = bg,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // The second line shows the location with a pin icon when one is set;
                    // otherwise it shows the subtitle. rememberProfile turns a blank location into
                    // null.
                    if (profile.location != null) {
                        Spacer(Modifier.height(2.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = TablerIcons.MapPin,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = onVariant,
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = profile.location,
                                color = onVariant,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = interFamily,
                                maxLines = 1,
                            )
                        }
                    } else {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = profile.subtitle,
                            color = onVariant,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = interFamily,
                            maxLines = 1,
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // Stats: 2 columns filling width (icon + value left, value + label right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The left column shows an icon before each plain value: model, core count,
                    // and battery. A negative battery value shows a dash.
                    SkylineStat(TablerIcons.DeviceMobile, snap.model, Color.White, onVariant)
                    SkylineStat(TablerIcons.LayoutGrid, stringResource(R.string.dash_cores, snap.cores), Color.White, onVariant)
                    SkylineStat(
                        TablerIcons.Battery,
                        if (snap.battery >= 0) "${snap.battery}%" else "—",
                        Color.White, onVariant,
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(
                    modifier = Modifier.weight(1.25f),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The right column is right-aligned, with each value followed by its label.
                    SkylineStatEnd(
                        "${gb(snap.ramUsedGb)} / ${gb(snap.ramTotalGb)}",
                        "RAM", Color.White, onVariant,
                    )
                    SkylineStatEnd(
                        "${gb(snap.storageUsedGb)} / ${gb(snap.storageTotalGb)}",
                        "STORAGE", Color.White, onVariant,
                    )
                    SkylineStatEnd(
                        stringResource(R.string.dash_android, snap.androidRelease),
                        "OS", Color.White, onVariant,
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // Actions: 2 rows x 2 cols of equally weighted pills.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pill has weight 1f inside a 10dp-spaced row, so the two pills in a row are
                // always equal width.
                SkylinePill(stringResource(R.string.dash_wallpaper), onOpenWallpaper, false, Color.White, accent, Modifier.weight(1f))
                SkylinePill(stringResource(R.string.dash_themes), onOpenThemes, false, Color.White, accent, Modifier.weight(1f))
            }
            Spacer(Modifier.height(9.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The widgets pill opens the Widget Studio.
                SkylinePill(stringResource(R.string.dash_widgets), onOpenWidgetStudio, true, Color.White, accent, Modifier.weight(1f))
                SkylinePill(stringResource(R.string.dash_settings), onOpenSettings, false, Color.White, accent, Modifier.weight(1f))
            }

            Spacer(Modifier.height(14.dp))

            // MENU button -> app drawer.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(50))
                    .background(accent)
                    .clickable(onClick = onOpenDrawer)
                    .padding(horizontal = 34.dp, vertical = 9.dp),
            ) {
                Text(
                    text = stringResource(R.string.dash_menu),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = interFamily,
                    letterSpacing = 2.sp,
                )
            }

            Spacer(Modifier.height(14.dp))

            // Recent apps on a dark rounded panel, six per row; short rows are
            // padded with empty cells so the icons keep their columns.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(26.dp))
                    .background(Color.Black.copy(alpha = 0.42f))
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The same 34dp value sizes both the app icons and the empty filler cells.
                val tile = 34.dp
                // chunked(6) splits the apps into rows of six, with a shorter last row. For
                // example, 8 apps give rows of 6 and 2.
                recentApps.chunked(6).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { app ->
                            AppGridItem(
                                app = app,
                                showLabel = false,
                                onClick = { onAppClick(app) },
                                onLongClick = { offset -> onAppLongClick(app, offset) },
                                iconSize = tile,
                            )
                        }
                        // Adds 6 − row.size empty cells; a row of 2 gets 4. SpaceBetween then
                        // always distributes six items, keeping the real icons at the left column
                        // positions.
                        repeat(6 - row.size) { androidx.compose.foundation.layout.Box(Modifier.size(tile)) }
                    }
                }
            }
        }
    }
}

/**
 * A capsule button whose width comes from the caller's modifier. When filled, it has the accent
 * background and pure white text. Otherwise it has a 12%-alpha ink background and 85%-alpha ink
 * text.
 */
@Composable
private fun SkylinePill(label: String, onClick: () -> Unit, filled: Boolean, ink: Color, accent: Color, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(if (filled) accent else ink.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily,
            color = if (filled) Color.White else ink.copy(alpha = 0.85f), maxLines = 1)
    }
}

/**
 * A left-aligned stat line: a 14dp muted icon and a single-line value in 90%-alpha ink.
 */
@Composable
private fun SkylineStat(icon: ImageVector, value: String, ink: Color, muted: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(14.dp), tint = muted)
        Spacer(Modifier.width(7.dp))
        Text(value, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = interFamily, color = ink.copy(alpha = 0.9f), maxLines = 1)
    }
}

/**
 * Fills the column width with End arrangement, so the value and its ": LABEL" suffix are pushed to
 * the right edge. For example, it shows "3.5GB / 7.6GB  : RAM".
 */
@Composable
private fun SkylineStatEnd(value: String, label: String, ink: Color, muted: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Text(value, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = interFamily, color = ink.copy(alpha = 0.9f), maxLines = 1)
        Spacer(Modifier.width(6.dp))
        Text(": $label", fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily, letterSpacing = 0.6.sp, color = muted, maxLines = 1)
    }
}

/**
 * Divides by 1024³, so the "GB" shown elsewhere is binary. For example, 8,589,934,592 bytes become
 * 8.0.
 */
private fun bytesToGb(bytes: Long): Float =
    bytes.toFloat() / (1024f * 1024f * 1024f)

/**
 * Locale.US forces a dot decimal separator on every device locale, with one decimal place. For
 * example, 7.649 becomes "7.6GB".
 */
private fun gb(value: Float): String = String.format(Locale.US, "%.1fGB", value)

/**
 * Picks a greeting from the hour of the given Date in the default time zone: 5–11 morning, 12–16
 * afternoon, 17–21 evening, and 22–4 night. For example, 04:30 gives the night greeting. The hour
 * lookup is cached per Date.
 */
@Composable
private fun dashGreeting(date: java.util.Date): String {
    val hour = remember(date) {
        java.util.Calendar.getInstance().apply { time = date }.get(java.util.Calendar.HOUR_OF_DAY)
    }
    return stringResource(
        when (hour) {
            in 5..11 -> R.string.dash_good_morning
            in 12..16 -> R.string.dash_good_afternoon
            in 17..21 -> R.string.dash_good_evening
            else -> R.string.dash_good_night
        }
    )
}

/**
 * Holds the current time in state and updates it on minute boundaries. Returning now.value reads
 * the state, so every caller recomposes when it changes. The effect is keyed on Unit, so it starts
 * once when this enters composition and is cancelled when it leaves.
 */
@Composable
private fun rememberDashClock(): java.util.Date {
    val now = remember { mutableStateOf(java.util.Date()) }
    LaunchedEffect(Unit) {
        while (true) {
            // The value is set before waiting, which also refreshes the initial Date once the
            // effect starts.
            now.value = java.util.Date()
            // Wait until the start of the next minute.
            val ms = 60_000L - (System.currentTimeMillis() % 60_000L)
            // Sleeps until the next whole epoch minute. For example, at 42,500 ms into a minute it
            // waits 17,500 ms, so updates land just after each minute changes.
            kotlinx.coroutines.delay(ms)
        }
    }
    return now.value
}

/**
 * Keyed on the clock Date, so device figures are re-read synchronously during composition once per
 * minute tick and are otherwise cached.
 */
@Composable
private fun rememberDeviceSnapshot(date: java.util.Date): DeviceSnapshot {
    val context = LocalContext.current
    return remember(date) { readDeviceSnapshot(context) }
}

private fun readDeviceSnapshot(context: android.content.Context): DeviceSnapshot {
    // The `as?` cast and the safe call give null if the service is unavailable, and takeIf rejects
    // readings outside 0..100. Any null later becomes the -1 sentinel.
    val batteryFromSystem = runCatching {
        val bm = context.getSystemService(android.content.Context.BATTERY_SERVICE) as? android.os.BatteryManager
        bm?.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }
    }.getOrNull()

    // Used RAM is totalMem minus availMem. Any exception, including from the plain cast, falls
    // back to 0 to 0, which shows as "0.0GB / 0.0GB".
    val (ramUsed, ramTotal) = runCatching {
        val am = context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val mi = android.app.ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val total = mi.totalMem
        val free = mi.availMem
        bytesToGb(total - free) to bytesToGb(total)
    }.getOrDefault(0f to 0f)

    // Measures the data partition. The free figure uses availableBlocks (blocks usable by apps),
    // so "used" is total minus what apps can still use. A failure gives 0 to 0.
    val (storageUsed, storageTotal) = runCatching {
        val stat = android.os.StatFs(android.os.Environment.getDataDirectory().absolutePath)
        val total = stat.blockCountLong * stat.blockSizeLong
        val free = stat.availableBlocksLong * stat.blockSizeLong
        (bytesToGb(total - free)) to (bytesToGb(total))
    }.getOrDefault(0f to 0f)

    // The core count is at least 1. The model falls back to the manufacturer when blank, and the
    // release falls back to an empty string.
    return DeviceSnapshot(
        cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1),
        battery = batteryFromSystem ?: -1,
        ramUsedGb = ramUsed,
        ramTotalGb = ramTotal,
        storageUsedGb = storageUsed,
        storageTotalGb = storageTotal,
        model = android.os.Build.MODEL.orEmpty().ifBlank { android.os.Build.MANUFACTURER.orEmpty() },
        androidRelease = android.os.Build.VERSION.RELEASE.orEmpty(),
    )
}

/**
 * Resolves the displayed profile from the settings card, recomputing when the card or the minute's
 * snapshot changes. Blank card fields get fallbacks: the name uses deviceName, and the subtitle is
 * built from the model and release. Blank location and avatar become null, which the screens use
 * to choose between alternatives.
 */
@Composable
private fun rememberProfile(cfg: ProfileCard, snapshot: DeviceSnapshot): ResolvedProfile {
    val context = LocalContext.current
    return remember(cfg, snapshot) {
        val name = cfg.name.ifBlank { deviceName(context) }
        val subtitle = cfg.subtitle.ifBlank {
            // The "Android " prefix is never blank, so it always survives the filter. With a blank
            // model the subtitle is just "Android 14"; otherwise it is "Model · Android 14".
            listOf(snapshot.model, "Android ${snapshot.androidRelease}")
                .filter { it.isNotBlank() }
                .joinToString(" · ")
        }
        // The initial is the first character of the trimmed name, uppercased in the default
        // locale. For example, "  zed" gives "Z".
        ResolvedProfile(
            name = name,
            subtitle = subtitle,
            location = cfg.location.ifBlank { null },
            avatarUri = cfg.avatarUri.ifBlank { null },
            initial = name.trim().take(1).uppercase(java.util.Locale.getDefault()).ifBlank { "K" },
        )
    }
}

/**
 * Prefers the user-set device name from global settings. A null, blank or failed read falls back
 * to Build.MODEL, and then to the literal "This phone".
 */
private fun deviceName(context: android.content.Context): String {
    return runCatching {
        android.provider.Settings.Global.getString(
            context.contentResolver,
            android.provider.Settings.Global.DEVICE_NAME
        )
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: android.os.Build.MODEL.orEmpty().ifBlank { "This phone" }
}
