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
import com.elmedor.korelauncher.ui.components.clockHourPattern
import java.text.SimpleDateFormat
import java.util.Locale

// Cassette-tape styled home: clock on the tape label, date and weather row,
// up to six distinct apps as tracks and an eject button that opens the drawer.
@Composable
@Suppress("FunctionName")
fun TapeHome(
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
    val hourPattern = clockHourPattern()
    // Keyed on hourPattern as well as time and locale, so a 12/24-hour change reformats the hour
    // without waiting for the next tick.
    val hour = remember(now, locale, hourPattern) { SimpleDateFormat(hourPattern, locale).format(now) }
    val minute = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    // Uppercased with the same locale so the month abbreviation follows that locale's casing
    // rules.
    val date = remember(now, locale) { SimpleDateFormat("dd MMM yyyy", locale).format(now).uppercase(locale) }
    // Duplicates are removed before the cap, so up to six distinct apps show, keeping the first of
    // each key. An empty list shows no tracks, but the eject row still opens the drawer.
    val tracks = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val ink = Color(0xFF17140F)
    val magenta = Color(0xFFB4622B)
    val cream = Color(0xFFF0E3CB)
    val reel = Color(0xFF241F17)

    Box(modifier.fillMaxSize().background(ink)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 26.dp)) {
            Box(
                Modifier.fillMaxWidth().height(190.dp).clip(RoundedCornerShape(10.dp))
                    .background(reel)
            ) {
                Canvas(Modifier.fillMaxSize().padding(20.dp)) {
                    val center = Offset(size.width / 2f, size.height / 2f)
                    listOf(Offset.Zero, Offset(size.width, 0f), Offset(0f, size.height), Offset(size.width, size.height)).forEach { corner ->
                        drawCircle(cream, radius = 5f, center = corner)
                    }
                    drawLine(magenta, Offset(58f, 12f), Offset(size.width - 58f, 12f), strokeWidth = 5f)
                    // Inset 28/30 px on each side (size minus 56/60) keeps the arc centred.
                    // Starting at 140° and sweeping 260° ends at 400° (40°), leaving a 100° gap
                    // centred on 90°, the bottom where the clock label sits.
                    drawArc(
                        color = cream.copy(alpha = .25f),
                        startAngle = 140f,
                        sweepAngle = 260f,
                        useCenter = false,
                        topLeft = Offset(28f, 30f),
                        size = androidx.compose.ui.geometry.Size(size.width - 56f, size.height - 60f),
                        style = Stroke(width = 4f),
                    )
                    // Two hubs sit 52 px either side of the centre. All canvas offsets here are
                    // raw pixels, not dp, so spacing varies with screen density.
                    listOf(center.x - 52f, center.x + 52f).forEach { x ->
                        drawCircle(reel, radius = 24f, center = Offset(x, center.y))
                        // Drawn after the 24 px reel-coloured disc, which masks the arc and line
                        // beneath each hub.
                        drawCircle(cream, radius = 7f, center = Offset(x, center.y))
                        repeat(6) { index ->
                            val angle = Math.PI * index / 3.0
                            drawCircle(
                                cream.copy(alpha = .35f),
                                radius = 2.4f,
                                center = Offset(x + (kotlin.math.cos(angle) * 10).toFloat(), center.y + (kotlin.math.sin(angle) * 10).toFloat()),
                            )
                        }
                    }
                    // Drawn last, so this tape line crosses over both hubs.
                    drawLine(cream.copy(alpha = .18f), Offset(44f, center.y), Offset(size.width - 44f, center.y), strokeWidth = 3f)
                }
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 14.dp)
                        .clip(RoundedCornerShape(3.dp)).background(ink)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(hour, color = cream, fontSize = 30.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                    Text(":", Modifier.padding(horizontal = 3.dp), color = magenta, fontSize = 26.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                    Text(minute, color = cream, fontSize = 30.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("SIDE A", color = magenta, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                Text("  $date", Modifier.weight(1f), color = cream.copy(alpha = 0.55f), fontSize = 9.sp, letterSpacing = 1.sp)
                Text(
                    signatureWeather(weatherDescription, weatherTempC),
                    color = cream.copy(alpha = 0.55f),
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Takes the leftover height so the tracks and eject button sit at the bottom.
            Spacer(Modifier.weight(1f))
            tracks.forEachIndexed { i, track ->
                TapeChannel(i + 1, track, magenta, cream, reel, onAppClick, onAppLongClick)
                Spacer(Modifier.height(7.dp))
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp).clip(RoundedCornerShape(3.dp))
                    .background(magenta).clickable(onClick = onOpenDrawer)
                    .padding(vertical = 13.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text("EJECT · ALL TRACKS", color = ink, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            }
        }
    }
}
