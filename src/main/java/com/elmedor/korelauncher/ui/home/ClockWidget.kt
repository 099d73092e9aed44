/*
 * The home clock (time, optional seconds, date and battery in the clock settings' style) and the
 * body of the weather card. Both size themselves from a scale so cards and previews can shrink them.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import android.Manifest
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.home.widgets.rememberTick
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.text.SimpleDateFormat

/**
 * The home clock. The drawn size is at most [scale] × [contentScale] ×
 * [contentScaleMultiplierOverride]: the first two are the caller's and the user's sizes, the last
 * the card's fit. A tap runs [onClick] only when [interactive].
 */
@Composable
fun ClockWidget(
    contentScaleMultiplierOverride: Float = 1f,
    alignment: ClockAlignment = ClockAlignment.START,
    style: ClockStyle = ClockStyle.DEFAULT,
    showDate: Boolean = true,
    showBattery: Boolean = false,
    contentScale: Float = 1f,
    interactive: Boolean = true,
    onClick: () -> Unit = {},
    scale: Float = 1f,
    showSeconds: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val colors = KoreTheme.colors
    val now = rememberTick(if (showSeconds) 1_000L else 20_000L)
    // The app's picked language, which the activity's configuration carries; the phone's may differ.
    val locale = LocalConfiguration.current.locales[0]
    val pattern = buildString {
        append(clockTimePattern())
        if (showSeconds) append(":ss")
    }
    val time = remember(now, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    val date = remember(now) { SimpleDateFormat("EEEE, d MMMM", locale).format(now) }
    // The sticky battery broadcast is read with the tick, so the figure follows the clock.
    val battery = remember(now, showBattery) {
        if (!showBattery) null else context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val max = it.getIntExtra(BatteryManager.EXTRA_SCALE, 100).coerceAtLeast(1)
            if (level < 0) null else 100 * level / max
        }
    }
    val k = scale * contentScale * contentScaleMultiplierOverride
    val horizontal = when (alignment) {
        ClockAlignment.START -> Alignment.Start
        ClockAlignment.CENTER -> Alignment.CenterHorizontally
        ClockAlignment.END -> Alignment.End
    }
    val (family, weight) = clockFace(style)
    Column(
        modifier.then(if (interactive) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalAlignment = horizontal,
    ) {
        // The time shrinks from its scaled size when that would not fit the space it is given. Keyed
        // by the scale, as a new autoSize alone leaves the text at the size it was fitted to.
        key(k) {
            Text(time, color = colors.onBackground, autoSize = TextAutoSize.StepBased(maxFontSize = (64 * k).sp), fontFamily = family, fontWeight = weight, maxLines = 1)
        }
        val line = listOfNotNull(date.takeIf { showDate }, battery?.let { "$it%" }).joinToString("  ·  ")
        if (line.isNotEmpty()) {
            Text(line, color = colors.onBackground.copy(alpha = 0.8f), fontSize = (15 * k).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The typeface and weight a clock style draws its digits in. */
private fun clockFace(style: ClockStyle): Pair<FontFamily, FontWeight> = when (style) {
    ClockStyle.SERIF, ClockStyle.NEW_YORK, ClockStyle.NEW_YORK_SOFT -> FontFamily.Serif to FontWeight.Normal
    ClockStyle.LED, ClockStyle.SF_STENCIL -> FontFamily.Monospace to FontWeight.Normal
    ClockStyle.LIGHT -> FontFamily.SansSerif to FontWeight.Light
    ClockStyle.DISPLAY, ClockStyle.TALL, ClockStyle.ADT_SLAB, ClockStyle.ADT_SLAB_SOFT -> FontFamily.SansSerif to FontWeight.Black
    else -> FontFamily.SansSerif to FontWeight.Medium
}

/**
 * The weather card's body: temperature, condition and humidity from [weather]. Without the
 * location permission a tap asks for it again; with no reading it says so.
 */
@Composable
fun WeatherWidgetContent(
    colors: KoreColors,
    weather: State<WeatherInfo?>,
    dimens: KoreDimens,
    hasPermission: Boolean,
    requestLocation: ManagedActivityResultLauncher<String, Boolean>,
    scope: BoxWithConstraintsScope,
) {
    val info = weather.value
    // Sized from the card's shorter edge, so a 2x1 and a 2x2 card both fill.
    val k = (minOf(scope.maxWidth.value, scope.maxHeight.value * 2f) / 160f).coerceIn(0.6f, 1.8f)
    Column(
        Modifier.fillMaxSize().padding(dimens.spaceMd),
        verticalArrangement = Arrangement.Center,
    ) {
        when {
            !hasPermission -> Text(
                stringResource(R.string.nw_weather_location_off),
                color = colors.onSurface,
                fontSize = (14 * k).sp,
                modifier = Modifier.clickable { requestLocation.launch(Manifest.permission.ACCESS_COARSE_LOCATION) },
            )
            info == null -> Text(stringResource(R.string.nw_weather_unavailable), color = colors.onSurfaceMuted, fontSize = (14 * k).sp)
            else -> {
                Text("${info.temperatureC}°", color = colors.onSurface, fontSize = (40 * k).sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(info.description, color = colors.onSurface, fontSize = (15 * k).sp, maxLines = 1)
                Text(
                    "${stringResource(R.string.nw_humidity)} ${info.humidity}%",
                    color = colors.onSurfaceMuted,
                    fontSize = (12 * k).sp,
                    maxLines = 1,
                )
            }
        }
    }
}
