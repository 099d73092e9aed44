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

/**
 * This is the share of the screen height covered by the photo window. It is used by both the scrim
 * and the avatar box, so the two stay aligned.
 */
private const val MARBLE_PHOTO_FRACTION = 0.30f
private const val SKYLINE_PHOTO_FRACTION = 0.34f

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
    // The platform clock pattern marks 24-hour time with "H" and 12-hour time with "h", so this
    // check picks between the "HH" and "hh" hour formats below.
    val use24h = clockTimePattern().contains("H")
    // Keyed on the locale and the 12/24-hour choice as well as the time, so a settings change
    // reformats the hour without waiting for the next tick.
    val hh = remember(now, locale, use24h) {
        SimpleDateFormat(if (use24h) "HH" else "hh", locale).format(now)
    }
    val mm = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    val date = remember(now, locale) {
        // Uppercasing uses the same locale as the formatting, so locale-specific case rules apply
        // to weekday and month names.
        SimpleDateFormat("EEEE d MMM yyyy", locale).format(now).uppercase(locale)
    }
    val greeting = dashGreeting(now)
    val textPrimary = Color(0xFF14161A)
    val textSecondary = Color(0xFF6B7280)
    val pillBg = Color(0xFF17C07B)

    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Photo window over the top part of the screen
        PhotoWindowScrim(t, MARBLE_PHOTO_FRACTION, 22.dp, 18.dp, plainTint = true)
        // This box's height matches the photo window's fraction of the screen, so the avatar is
        // anchored to the bottom-right corner of the photo.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight(MARBLE_PHOTO_FRACTION)
                .padding(end = 34.dp, bottom = 8.dp),
            contentAlignment = Alignment.BottomEnd,
        ) {
            ProfileAvatar(profile, 40.dp, t, textPrimary)
        }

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
                    MarbleStat(TablerIcons.LayoutGrid, "CPU", stringResource(R.string.dash_cores, device.cores), textPrimary, textSecondary, Modifier.weight(1f))
                    Box(Modifier.width(1.dp).height(42.dp).background(textSecondary.copy(alpha = 0.2f)))
                    // A negative battery value means the level is unknown, and a dash is shown
                    // instead of a percentage.
                    MarbleStat(TablerIcons.Battery, "BATTERY", if (device.battery >= 0) "${device.battery}%" else "—", textPrimary, textSecondary, Modifier.weight(1f))
                }
                Box(Modifier.fillMaxWidth().height(1.dp).background(textSecondary.copy(alpha = 0.18f)))
                Row(Modifier.fillMaxWidth()) {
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
                    // The line height is set below the font size so the stacked hour and minute
                    // sit closer together. The minute line keeps the full 62.sp.
                    Text(hh, fontFamily = spaceGroteskFamily, fontWeight = FontWeight.Bold, fontSize = 62.sp, lineHeight = 58.sp, maxLines = 1, color = textPrimary)
                    Text(mm, fontFamily = spaceGroteskFamily, fontWeight = FontWeight.Bold, fontSize = 62.sp, lineHeight = 62.sp, maxLines = 1, color = textPrimary)
                }
                Spacer(Modifier.width(20.dp))
                // The weight gives the profile box all the width left after the time column.
                // Clipping before clickable keeps the ripple inside the rounded corners.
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
                        // When there is no location, the profile subtitle is shown instead, so
                        // this line is never empty on account of location.
                        Text(profile.location ?: profile.subtitle, fontFamily = interFamily, fontWeight = FontWeight.Normal, fontSize = 10.sp, maxLines = 1, color = textSecondary)
                    }
                }
            }

            // Date capsule — tappable → app drawer
            Spacer(Modifier.height(10.dp))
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
                    // A description is shown only with a temperature. A description alone yields
                    // no weather line, and the placeholder can appear even when a description
                    // arrived.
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
                    // Text is held to one line so a long model name cannot make the card taller
                    // than the weather column.
                    Text(device.model.uppercase(locale), fontFamily = interFamily, fontWeight = FontWeight.Bold, fontSize = 9.sp, letterSpacing = 0.8.sp, maxLines = 1, color = textPrimary)
                    Text(stringResource(R.string.dash_android, device.androidRelease).uppercase(locale), fontFamily = interFamily, fontWeight = FontWeight.Normal, fontSize = 8.sp, maxLines = 1, color = textSecondary)
                }
            }
        }
    }
}
