package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern

import java.text.SimpleDateFormat
import java.util.Locale

// Transit-themed home: a departure board with clock and date, a weather line,
// a station list of up to six apps and an all-stations row that opens the drawer.
@Composable
fun TransitHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberSignatureClock()
    val locale = Locale.getDefault()
    val clockPattern = clockTimePattern()
    // The formatter is rebuilt only when the time, locale or clock pattern changes, so
    // recompositions between ticks reuse the result.
    val time = remember(now, locale, clockPattern) { SimpleDateFormat(clockPattern, locale).format(now) }
    // Uppercases with the same locale used for formatting, so localized day and month names follow
    // that locale's case rules.
    val day = remember(now, locale) { SimpleDateFormat("EEE dd MMM", locale).format(now).uppercase(locale) }
    // Duplicates are dropped before the cap, so up to six distinct apps show; the first entry per
    // key wins. An empty list leaves the station area blank.
    val lines = remember(apps) { apps.distinctBy { it.key }.take(6) }
    Box(modifier.fillMaxSize().background(Color(0xFF10131A))) {
        Column(Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0xFF1B2029)).padding(horizontal = 18.dp, vertical = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("NEXT DEPARTURE", color = Color(0xFFFFB020), fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.2.sp)
                    Text(time, color = Color(0xFFF2F4F8), fontSize = 58.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace, letterSpacing = (-2).sp)
                    Text(day, color = Color(0xFFF2F4F8).copy(alpha = 0.60f), fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
                }
                Box(Modifier.size(52.dp).clip(CircleShape).background(Color(0xFFFFB020)), contentAlignment = Alignment.Center) {
                    Text("K", color = Color(0xFF10131A), fontSize = 24.sp, fontWeight = FontWeight.Black)
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(signatureWeather(weatherDescription, weatherTempC), modifier = Modifier.padding(start = 4.dp, bottom = 10.dp), color = Color(0xFFF2F4F8).copy(alpha = 0.55f), fontSize = 9.sp, letterSpacing = 1.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The weight gives the station area all height left after the header and weather line,
            // which keeps the all-stations row at the bottom.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                // The Canvas comes before the Column in this Box, so the line is drawn behind the
                // stations.
                Canvas(Modifier.fillMaxSize()) {
                    // The line is inset 12dp from the top and bottom of the station area.
                    val x = 26.dp.toPx(); val top = 12.dp.toPx(); val bottom = size.height - 12.dp.toPx()
                    drawLine(Color(0xFFFFB020), Offset(x, top), Offset(x, bottom), strokeWidth = 9.dp.toPx(), cap = StrokeCap.Round)
                }
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.Start) {
                    lines.forEachIndexed { index, app ->
                        TransitStation(app, index == lines.lastIndex, Color(0xFFFFB020), Color(0xFF10131A), Color(0xFFF2F4F8), Color(0xFF1B2029), onAppClick, onAppLongClick)
                    }
                }
            }
            // Clipping before the background and the click area keeps both the fill and the ripple
            // inside the rounded corners. Padding comes after clickable, so the padded edges can
            // be tapped too.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0xFFFFB020)).clickable(onClick = onOpenDrawer).padding(vertical = 14.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                Text("ALL STATIONS", color = Color(0xFF10131A), fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }
        }
    }
}
