/*
 * Renders a home-screen weather tile from the shared WeatherRepository.info state and picks a sun
 * or rain look from the current reading. It keeps coarse-location permission in local state. That
 * state is seeded by a one-time check and updated by the permission launcher's result, so the
 * empty-data message can either explain a missing reading or offer a tap to grant access. The
 * available size chooses between a compact single column and a wide layout that adds a divider and
 * a stats column.
 */
package com.elmedor.korelauncher.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.widgetstudio.WeatherRepository
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Droplet
import compose.icons.tablericons.Sun
import compose.icons.tablericons.Umbrella

@Composable
private fun NativeWeatherWidget(widget: NativeWidget) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current

    // Because remember has no keys, the permission check runs only on first composition. After
    // that, only the launcher callback below changes this value while the tile stays composed.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    // Writing hasPermission here recomposes the tile, so the tappable prompt switches to the
    // unavailable message once access is granted.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }
    // collectAsState recomposes the tile whenever the repository publishes a new value. A null
    // value means there is no reading yet and selects the fallback branch.
    val weather by WeatherRepository.info.collectAsState()
    val locationGranted = hasPermission

    // When there is wide room, show the stats column beside the temperature block.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimens.spaceLg)
    ) {
        // Both bounds must pass. For example, a 300×100 dp tile stays compact because its height
        // is below 110 dp.
        val isWide = maxWidth > 240.dp && maxHeight > 110.dp
        // Comparing with true folds a null reading into "not raining", so the sun icon and amber
        // tint show while data is missing.
        val raining = weather?.isRaining == true
        // The value is copied into a local val so the null checks below can smart cast it, which a
        // delegated property like weather does not allow.
        val info = weather

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: icon + temperature block.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Icon(
                    imageVector = if (raining) TablerIcons.CloudRain else TablerIcons.Sun,
                    contentDescription = null,
                    modifier = Modifier.size(if (isWide) 40.dp else 34.dp),
                    tint = if (raining) Color(0xFF64B5F6) else Color(0xFFFFB300)
                )
                // This weighted spacer pushes the temperature text to the bottom of the column and
                // keeps the icon at the top.
                Spacer(Modifier.weight(1f))
                if (info != null) {
                    Text(
                        text = "${info.temperatureC}°",
                        color = colors.onBackground,
                        fontSize = if (isWide) 44.sp else 34.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = info.description,
                        color = colors.onSurfaceMuted,
                        style = KoreTheme.typography.label,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    Text(
                        text = stringResource(R.string.nw_weather),
                        color = colors.onBackground,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // With no reading, the text depends on permission. If it is granted, a muted
                    // unavailable note is shown. If not, accent-coloured text is shown that the
                    // user can tap.
                    Text(
                        text = stringResource(
                            if (locationGranted) R.string.nw_weather_unavailable
                            else R.string.nw_weather_location_off
                        ),
                        style = KoreTheme.typography.label,
                        color = if (locationGranted) colors.onSurfaceMuted else colors.accent,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = if (locationGranted) Modifier else Modifier.clickable {
                            // This requests the same coarse-location permission that seeds
                            // hasPermission, so the result maps straight onto that state.
                            launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                        }
                    )
                }
            }

            // The stats column needs both room and data. In compact or empty tiles, the left
            // column is the only child and fills the row through its weight.
            if (isWide && info != null) {
                // This draws a 1 dp vertical rule, 70% of the row height and at low alpha, between
                // the two halves.
                Box(
                    modifier = Modifier
                        .padding(horizontal = dimens.spaceMd)
                        .width(1.dp)
                        .fillMaxHeight(0.7f)
                        .background(colors.onSurfaceMuted.copy(alpha = 0.22f))
                )
                // Right: stats column.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Humidity is shown with a percent sign appended. The rain stat below reuses
                    // the same raining flag as the main icon, so the two never disagree.
                    WeatherStat(TablerIcons.Droplet, "${info.humidity}%", stringResource(R.string.nw_humidity))
                    Spacer(Modifier.size(dimens.spaceMd))
                    WeatherStat(
                        if (raining) TablerIcons.Umbrella else TablerIcons.Sun,
                        stringResource(if (raining) R.string.nw_rain_likely else R.string.nw_no_rain),
                        stringResource(R.string.nw_today)
                    )
                }
            }
        }
    }
}
