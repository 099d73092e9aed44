/*
 * Small shared helpers the Kore widget families call: clock ticks, battery and weather readers,
 * the music level, fitted text sizes, and a few drawn motifs (slab time, battery shape, quote,
 * search bar, gauge). Readers fall back to sample data in widget previews, like the kit's others.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

// ---------- time ----------

/** The current time as a [Date], renewed every [periodMs]; the tick is fixed in previews. */
@Composable
fun rememberTick(periodMs: Long): Date {
    val preview = LocalNativeWidgetPreview.current
    return produceState(Date(), periodMs, preview) {
        if (preview) return@produceState
        while (true) {
            value = Date()
            // Wakes on the period boundary, so minute displays turn over together.
            delay(periodMs - System.currentTimeMillis() % periodMs)
        }
    }.value
}

/** Epoch milliseconds, renewed each minute; the shared clock of the expressive tiles. */
@Composable
fun rememberKoreNow(): Long = rememberTick(60_000L).time

// ---------- battery ----------

/** One battery reading: [level] in percent, null when the system gives none. */
data class KoreBatteryState(val level: Int?, val charging: Boolean)

/** Reads the sticky battery broadcast; 63 % and charging in the widget preview. */
@Composable
fun batteryState(context: Context): KoreBatteryState {
    if (LocalNativeWidgetPreview.current) return KoreBatteryState(63, true)
    return rememberPolled(initial = remember(context) { readBatteryState(context) }, intervalMs = 30_000, keys = arrayOf(context)) {
        readBatteryState(context)
    }
}

private fun readBatteryState(context: Context): KoreBatteryState {
    val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?: return KoreBatteryState(null, false)
    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).coerceAtLeast(1)
    val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
    return KoreBatteryState(
        level = if (level < 0) null else (100 * level / scale).coerceIn(0, 100),
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
    )
}

// ---------- weather ----------

/** The temperatures a tile shows, in whole degrees Celsius; any may be missing. */
data class NwxWeatherState(val tempC: Int? = null, val hiC: Int? = null, val loC: Int? = null)

/** Weather for the expressive tiles; [enabled] is false while no location can be used. */
data class NwxWeather(val enabled: Boolean, val state: NwxWeatherState)

/**
 * The repository's weather for the device's location. Disabled without the location permission;
 * the repository gives the current temperature only, so hi/lo stay null.
 */
@Composable
fun rememberNwxWeather(): NwxWeather {
    val app = LocalContext.current.applicationContext as? KoreApp
    if (LocalNativeWidgetPreview.current || app == null) return NwxWeather(false, NwxWeatherState())
    val enabled = remember(app) { app.weatherRepository.hasLocationPermission() }
    val info = rememberWeather()
    return NwxWeather(enabled, NwxWeatherState(tempC = info?.temperatureC))
}

/** "21°C" or "70°F" from Celsius; "--°" when there is no reading. */
fun formatWeatherTemp(tempC: Int?, celsius: Boolean): String = when {
    tempC == null -> "--°"
    celsius -> "$tempC°C"
    else -> "${(tempC * 9 / 5.0 + 32).roundToInt()}°F"
}

/** WMO weather code → a short upper-case label, in the app's language, and a one-glyph art for dot-matrix faces. */
@Composable
fun conditionLabelAndArt(code: Int?): Pair<String, String> = when (code) {
    null -> "--" to "-"
    0 -> stringResource(R.string.weather_clear).uppercase() to "O"
    1, 2 -> stringResource(R.string.weather_partly_cloudy).uppercase() to "%"
    3 -> stringResource(R.string.weather_overcast).uppercase() to "="
    45, 48 -> stringResource(R.string.weather_fog).uppercase() to "="
    in 51..57 -> stringResource(R.string.weather_drizzle).uppercase() to "/"
    in 61..67, in 80..82 -> stringResource(R.string.nwx_xp_rain).uppercase() to "/"
    in 71..77 -> stringResource(R.string.weather_snow).uppercase() to "*"
    in 95..99 -> stringResource(R.string.weather_storm).uppercase() to "!"
    else -> "--" to "-"
}

/** Weather as the dot-matrix faces read it. */
data class KoreWeatherSnapshot(
    val tempC: Int?,
    val conditionCode: Int?,
    val placeName: String? = null,
    val locality1: String? = null,
)

/** One upcoming event, in local time. */
data class KoreEventSnapshot(val title: String, val startLocal: LocalDateTime, val location: String? = null)

/** A raw battery reading as the broadcast gives it. */
data class KoreBatteryReading(val level: Int, val scale: Int, val isLow: Boolean)

/** The device data the widget faces share, read once per refresh by the host. */
data class KoreWidgetSnapshot(
    val weather: KoreWeatherSnapshot? = null,
    val events: List<KoreEventSnapshot> = emptyList(),
    val battery: KoreBatteryReading? = null,
)

/** What [LocalKoreWidgetData] carries: the latest snapshot and the temperature unit. */
data class KoreWidgetData(val snapshot: KoreWidgetSnapshot? = null, val celsius: Boolean = true)

val LocalKoreWidgetData = staticCompositionLocalOf { KoreWidgetData() }

/** Builds the shared snapshot from the weather and calendar repositories and the battery. */
@Composable
fun rememberKoreWidgetData(): KoreWidgetData {
    val context = LocalContext.current
    val weather = rememberWeather()
    val events = rememberTodayEvents()
    val battery = batteryState(context)
    return remember(weather, events, battery) {
        KoreWidgetData(
            KoreWidgetSnapshot(
                weather = weather?.let { KoreWeatherSnapshot(it.temperatureC, conditionCodeOf(it.description)) },
                events = events.map { it.toSnapshot() },
                battery = battery.level?.let { KoreBatteryReading(it, 100, it <= 15 && !battery.charging) },
            ),
        )
    }
}

/** The repository keeps the readable condition only; this maps it back to a representative code. */
private fun conditionCodeOf(description: String): Int? = when (description) {
    "Clear" -> 0
    "Partly cloudy" -> 2
    "Overcast" -> 3
    "Fog" -> 45
    "Drizzle" -> 51
    "Rain" -> 61
    "Snow" -> 71
    "Showers" -> 80
    "Storm" -> 95
    else -> null
}

private fun CalendarEvent.toSnapshot() =
    KoreEventSnapshot(title, LocalDateTime.ofInstant(Instant.ofEpochMilli(begin), ZoneId.systemDefault()))

// ---------- audio ----------

/**
 * The music level as 0..1 while music plays (the media volume against its maximum), null when
 * nothing plays or in previews. Polled every 500 ms while the host is started.
 */
@Composable
fun rememberAudioLevel(): Float? {
    val context = LocalContext.current
    if (LocalNativeWidgetPreview.current) return null
    return rememberPolled<Float?>(initial = null, intervalMs = 500, keys = arrayOf(context)) {
        val audio = context.getSystemService(AudioManager::class.java) ?: return@rememberPolled null
        if (!audio.isMusicActive) return@rememberPolled null
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max.toFloat()
    }
}

// ---------- text ----------

/** A one-line label that ends in an ellipsis when it runs out of room. */
@Composable
fun ExpressiveLabel(text: String, color: Color, sizeSp: Float, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(fontSize = sizeSp.sp, fontWeight = FontWeight.Medium),
    )
}

/**
 * The largest font size, in sp, at which [text] set in [style] fits in [targetWidth] by
 * [targetHeight] on one line. Measured once at the style's size, then scaled linearly.
 */
@Composable
fun rememberFittedSp(text: String, targetWidth: Dp, targetHeight: Dp, style: TextStyle): Float {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    return remember(text, targetWidth, targetHeight, style, density) {
        val base = style.fontSize.value
        val measured = measurer.measure(text, style, maxLines = 1, softWrap = false).size
        if (measured.width == 0 || measured.height == 0) return@remember base
        val w = with(density) { targetWidth.toPx() } / measured.width
        val h = with(density) { targetHeight.toPx() } / measured.height
        base * minOf(w, h)
    }
}

/** Heavy slab numerals, the time face of the battery cluster. */
@Composable
fun KoreSlabText(text: String, sizeScale: Float, color: Color, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = 1,
        style = TextStyle(fontSize = (44f * sizeScale).sp, fontWeight = FontWeight.Black, letterSpacing = (-1).sp),
    )
}

/** A quote in large type over its credit line. */
@Composable
fun ExpressiveQuote(text: String, form: String, ink: Color, sizeScale: Float, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
        Text(
            text = "“$text”",
            color = ink,
            maxLines = 5,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(fontSize = (20f * sizeScale).sp, fontWeight = FontWeight.Bold, lineHeight = (24f * sizeScale).sp),
        )
        Text(
            text = form,
            modifier = Modifier.padding(top = 8.dp * sizeScale),
            color = ink.copy(alpha = 0.7f),
            maxLines = 1,
            style = TextStyle(fontSize = (11f * sizeScale).sp, fontWeight = FontWeight.Medium),
        )
    }
}

// ---------- shapes ----------

/** A battery outline whose body fills to [progress] (0..1), with a terminal cap at the right. */
@Composable
fun KoreBatteryShape(progress: Float, color: Color, sizeScale: Float, modifier: Modifier = Modifier) {
    val fraction = progress.coerceIn(0f, 1f)
    Canvas(modifier.width(72.dp * sizeScale).height(34.dp * sizeScale)) {
        val cap = size.width * 0.08f
        val body = Size(size.width - cap, size.height)
        val r = CornerRadius(size.height * 0.3f)
        val stroke = size.height * 0.08f
        drawRoundRect(color, size = body, cornerRadius = r, style = Stroke(stroke))
        val inset = stroke * 2
        drawRoundRect(
            color,
            topLeft = Offset(inset, inset),
            size = Size((body.width - inset * 2) * fraction, body.height - inset * 2),
            cornerRadius = CornerRadius(r.x - inset),
        )
        drawRoundRect(
            color,
            topLeft = Offset(body.width + stroke, size.height * 0.3f),
            size = Size(cap - stroke, size.height * 0.4f),
            cornerRadius = CornerRadius(cap / 2),
        )
    }
}

/** The expressive search pill: a search glyph and a line of hint dots in a rounded bar. */
@Composable
fun ExpressiveSearchBar(modifier: Modifier = Modifier, color: Color = Color.White) {
    Row(
        modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.16f))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(Modifier.size(20.dp)) {
            val r = size.minDimension * 0.32f
            val c = Offset(r + 2f, r + 2f)
            drawCircle(color, r, c, style = Stroke(size.minDimension * 0.12f))
            drawLine(color, Offset(c.x + r * 0.7f, c.y + r * 0.7f), Offset(size.width, size.height), size.minDimension * 0.12f, StrokeCap.Round)
        }
        Box(
            Modifier
                .padding(start = 12.dp)
                .fillMaxWidth(0.6f)
                .height(6.dp)
                .clip(RoundedCornerShape(50))
                .background(color.copy(alpha = 0.35f)),
        )
    }
}

/**
 * A 240° arc gauge: [track] underneath, then [fraction] of the arc in the [arc] colours, one
 * segment each in order; [content] sits in the middle.
 */
@Composable
fun Gauge(
    fraction: Float,
    track: Color,
    arc: List<Color>,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {},
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = size.minDimension * 0.1f
            val d = minOf(size.width, size.height * 1.4f) - stroke
            val topLeft = Offset((size.width - d) / 2, stroke / 2)
            val arcSize = Size(d, d)
            val start = 150f
            val sweep = 240f
            drawArc(track, start, sweep, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
            val filled = sweep * fraction.coerceIn(0f, 1f)
            if (filled > 0f && arc.isNotEmpty()) {
                val part = filled / arc.size
                arc.forEachIndexed { i, c ->
                    drawArc(c, start + part * i, part, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
                }
            }
        }
        content()
    }
}
