package com.elmedor.korelauncher.ui.home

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.ProfileCard
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.DeviceMobile
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.MapPin
import java.text.SimpleDateFormat
import java.util.Locale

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
    val date = rememberDashClock()
    // The default locale is read on every composition and used as a remember key below, so a
    // locale change reformats every date string.
    val locale = Locale.getDefault()
    val snap = rememberDeviceSnapshot(date)
    val profile = rememberProfile(profileCard, snap)

    val clockPattern = clockTimePattern()
    // The date, the pattern and the locale are all keys, so a change to any of them reformats the
    // string. The formatter is created inside the block and is not shared between compositions.
    val timeStr = remember(date, clockPattern, locale) {
        SimpleDateFormat(clockPattern, locale).format(date)
    }
    val dayOfWeek = remember(date, locale) {
        // Uppercasing with the same locale applies that locale's case rules, which differ from the
        // root rules for some letters.
        SimpleDateFormat("EEEE", locale).format(date).uppercase(locale)
    }
    val dayNum = remember(date, locale) { SimpleDateFormat("d", locale).format(date) }
    val monthName = remember(date, locale) {
        SimpleDateFormat("MMM", locale).format(date).uppercase(locale)
    }
    val year = remember(date, locale) { SimpleDateFormat("yyyy", locale).format(date) }
    val greeting = dashGreeting(date)

    // Duplicates are dropped before the cap, so the grid shows up to 12 distinct apps; chunked(6)
    // below then yields at most two rows. An empty list draws the panel with no rows.
    val recentApps = remember(apps) { apps.distinctBy { it.key }.take(12) }

    val bg = DashboardThemeColors.Skyline
    val accent = Color(0xFF2E9BFF)
    val onVariant = Color.White.copy(alpha = 0.55f)

    Box(modifier = modifier.fillMaxSize()) {
        // This passes the same 0.34f fraction that the upper column uses for its height.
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
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkylineChip(
                    dayNum, Color.White, false,
                )
                // Only the middle chip, which shows the time, is given the accent colour.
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
            // Modifier order matters here. The clip comes before clickable so the ripple keeps the
            // rounded corners. The padding comes after it, so the padded area is also tappable.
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
                        Box(
                            modifier = Modifier
                                .size(13.dp)
                                .clip(CircleShape)
                                .background(accent),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The check mark is drawn in the background colour, so it reads as cut
                            // out of the accent dot.
                            Text(
                                text = "✓",
                                color = bg,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // The location row takes priority; the subtitle shows only when location is
                    // null. Both branches start with the same 2dp gap, so the second line sits at
                    // the same height either way.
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
                            // This relies on a smart cast from the null check above, so location
                            // has to stay a stable val for it to compile.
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
                    SkylineStat(TablerIcons.DeviceMobile, snap.model, Color.White, onVariant)
                    SkylineStat(TablerIcons.LayoutGrid, stringResource(R.string.dash_cores, snap.cores), Color.White, onVariant)
                    SkylineStat(
                        TablerIcons.Battery,
                        if (snap.battery >= 0) "${snap.battery}%" else "—",
                        Color.White, onVariant,
                    )
                }
                Spacer(Modifier.width(14.dp))
                // Weights 1 and 1.25 split the width left after the 14dp spacer roughly 44% to
                // 56%, which gives the right column more room for the "used / total" strings.
                Column(
                    modifier = Modifier.weight(1.25f),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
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
                // With equal weights and 10dp spacing, each pill takes half of the row width minus
                // 5dp.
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
                // The same tile size is used for the icons and the filler boxes, so changing one
                // without the other shifts the columns of a short row.
                val tile = 34.dp
                recentApps.chunked(6).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { app ->
                            AppGridItem(
                                appInfo = app,
                                drawer = false,
                                onClick = { onAppClick(app) },
                                onLongClick = { offset -> onAppLongClick(app, offset) },
                                iconSize = tile,
                                labelWidth = 0.dp,
                                rounded = false,
                            )
                        }
                        // Filler cells keep SpaceBetween from spreading a short row across the
                        // full width. With 8 apps the rows hold 6 and 2, and the second row gets 4
                        // fillers.
                        repeat(6 - row.size) { androidx.compose.foundation.layout.Box(Modifier.size(tile)) }
                    }
                }
            }
        }
    }
}
