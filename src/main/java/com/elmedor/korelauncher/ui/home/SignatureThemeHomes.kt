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
    val date = rememberSignatureClock()
    val locale = Locale.getDefault()
    val timePattern = clockTimePattern()
    // Keyed on the pattern as well as the date and locale, so a change in clockTimePattern()
    // reformats without waiting for the next tick.
    val timeText = remember(date, locale, timePattern) { SimpleDateFormat(timePattern, locale).format(date) }
    // The date layout is fixed regardless of locale; only the weekday name below is localized.
    val dateText = remember(date, locale) { SimpleDateFormat("yyyy.MM.dd", locale).format(date) }
    // Uppercasing with the same locale applies that language's case rules to the weekday name.
    val dayText = remember(date, locale) { SimpleDateFormat("EEEE", locale).format(date).uppercase(locale) }
    // Duplicates are dropped before the cap, so the eight slots never show the same key twice; a
    // shorter list leaves trailing slots without an app.
    val topApps = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val bg = Color(0xFF0B2A3A)
    val line = Color(0xFF8FE3FF)
    val grid = Color(0xFF1D5B78)
    val text = Color(0xFFE8F6FC)

    Box(modifier = modifier.fillMaxSize().background(bg)) {
        Canvas(Modifier.fillMaxSize()) {
            // Drafting grid with a frame around the sheet
            val step = 24.dp.toPx()
            var x = 0f
            // Using <= draws a line on the far edge when the size is an exact multiple of the
            // step.
            while (x <= size.width) {
                drawLine(grid, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                x += step
            }
            var y = 0f
            while (y <= size.height) {
                drawLine(grid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                y += step
            }
            // With no size given, the stroke outlines the whole canvas as the sheet frame.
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
            // Takes the free height so the schedule and drawer row sit at the bottom.
            Spacer(Modifier.weight(1f))
            Text("PARTS SCHEDULE", color = line, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 2.sp, modifier = Modifier.padding(bottom = 8.dp))
            // Four rows of two give exactly the eight slots that topApps is capped at.
            repeat(4) { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    repeat(2) { col ->
                        val index = row * 2 + col
                        // getOrNull yields null for slots past the end of topApps instead of
                        // throwing.
                        BlueprintPart(index = index + 1, app = topApps.getOrNull(index), labelColor = line, textColor = text, accent = grid, onAppClick, onAppLongClick, Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(7.dp))
            }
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
                    Text(signatureWeather(weatherDescription, weatherTempC), color = text.copy(alpha = 0.62f), fontSize = 9.sp, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text("A3", color = line, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
