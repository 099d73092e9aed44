/*
 * Clock designs of the built-in widgets: the expressive stacked clock, the analog face and the
 * clock with its date. Each reads the device time through rememberTick and the 12/24-hour choice
 * through clockIs24Hour and clockTimePattern, and sits in a NativeWidgetCard like the plain clock.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.clockHourPattern
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.home.widgets.rememberTick
import com.elmedor.korelauncher.ui.home.widgets.rememberTodayEvents
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Text, secondary and highlight colours: white on the coloured material (where the accent is the
 * fill), the theme's text and accent under glass, as the static previews choose theirs.
 */
@Composable
private fun clockInk(): Triple<Color, Color, Color> {
    val colors = KoreTheme.colors
    return if (nativeWidgetsUseColor()) {
        Triple(Color.White, Color.White.copy(alpha = 0.72f), Color.White)
    } else {
        Triple(colors.onBackground, colors.onSurfaceMuted, colors.accent)
    }
}

/** Hour over minute in large numerals, the hour in the accent, with the date underneath. */
@Composable
fun KoreExpressiveClockWidget(modifier: Modifier = Modifier) {
    val (ink, muted, highlight) = clockInk()
    val now = rememberTick(20_000L)
    val locale = Locale.getDefault()
    val pattern = clockHourPattern()
    val hour = remember(now, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    val minute = remember(now) { SimpleDateFormat("mm", locale).format(now) }
    val date = remember(now) { SimpleDateFormat("EEE, d MMM", locale).format(now) }
    NativeWidgetCard(modifier = modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Two numerals share the width and the two lines take about 70% of the height.
            val digits = min(maxWidth.value * 0.62f, maxHeight.value * 0.34f).sp
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
                Text(hour, color = highlight, fontSize = digits, fontWeight = FontWeight.Black, lineHeight = digits, maxLines = 1)
                Text(minute, color = ink, fontSize = digits, fontWeight = FontWeight.Black, lineHeight = digits, maxLines = 1)
                Spacer(Modifier.weight(1f))
                Text(date, color = muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}

/** An analog face with hour marks, three hands and the weekday and day inside the dial. */
@Composable
fun KoreAnalogClockWidget(modifier: Modifier = Modifier) {
    val (ink, muted) = clockInk()
    val danger = KoreTheme.colors.danger
    val now = rememberTick(1_000L)
    val calendar = remember(now) { Calendar.getInstance().apply { time = now } }
    val day = remember(now) { SimpleDateFormat("EEE d", Locale.getDefault()).format(now) }
    NativeWidgetCard(modifier = modifier) {
        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val center = Offset(size.width / 2f, size.height / 2f)
                val radius = min(size.width, size.height) / 2f
                drawCircle(ink.copy(alpha = 0.16f), radius, center, style = Stroke(2.dp.toPx()))
                // Twelve marks; the quarters are longer.
                repeat(12) { mark ->
                    val angle = Math.toRadians(mark * 30.0 - 90.0)
                    val inner = radius * if (mark % 3 == 0) 0.78f else 0.86f
                    val outer = radius * 0.93f
                    drawLine(
                        ink.copy(alpha = if (mark % 3 == 0) 0.9f else 0.45f),
                        Offset(center.x + cos(angle).toFloat() * inner, center.y + sin(angle).toFloat() * inner),
                        Offset(center.x + cos(angle).toFloat() * outer, center.y + sin(angle).toFloat() * outer),
                        strokeWidth = 2.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                }
                fun hand(degrees: Float, length: Float, width: Float, color: Color) {
                    val angle = Math.toRadians(degrees - 90.0)
                    val tip = Offset(center.x + cos(angle).toFloat() * length, center.y + sin(angle).toFloat() * length)
                    drawLine(color, center, tip, strokeWidth = width, cap = StrokeCap.Round)
                }
                val h = calendar.get(Calendar.HOUR)
                val m = calendar.get(Calendar.MINUTE)
                val s = calendar.get(Calendar.SECOND)
                // The hour hand moves on with the minutes: 30° an hour, half a degree a minute.
                hand(h * 30f + m * 0.5f, radius * 0.5f, 5.dp.toPx(), ink)
                hand(m * 6f + s * 0.1f, radius * 0.72f, 3.5.dp.toPx(), ink)
                hand(s * 6f, radius * 0.8f, 1.5.dp.toPx(), danger)
                drawCircle(danger, 4.dp.toPx(), center)
            }
            // The day sits in the lower half of the dial, clear of the hands' hub.
            Text(
                day,
                modifier = Modifier.align(Alignment.Center).padding(top = minOf(maxWidth, maxHeight) * 0.42f),
                color = muted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

/** The time and the full date on the left, the next event of the day on the right. */
@Composable
fun KoreDateClockWidget(modifier: Modifier = Modifier) {
    val (ink, muted, highlight) = clockInk()
    val now = rememberTick(20_000L)
    val locale = Locale.getDefault()
    val is24 = clockIs24Hour()
    val pattern = clockTimePattern()
    val time = remember(now, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    val weekday = remember(now) { SimpleDateFormat("EEEE", locale).format(now) }
    val date = remember(now) { SimpleDateFormat("d MMMM yyyy", locale).format(now) }
    val next = rememberTodayEvents().firstOrNull()
    NativeWidgetCard(modifier = modifier) {
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1.2f)) {
                Text(time, color = ink, fontSize = 44.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(weekday, color = highlight, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(date, color = muted, fontSize = 13.sp, maxLines = 1)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Center) {
                if (next == null) {
                    Text(stringResource(R.string.nw_no_events_today), color = muted, fontSize = 13.sp, maxLines = 2)
                } else {
                    val at = remember(next.begin, is24) { SimpleDateFormat(if (is24) "HH:mm" else "h:mm a", locale).format(next.begin) }
                    Text(if (next.allDay) stringResource(R.string.nwx_xp_all_day) else at, color = highlight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    Text(next.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
