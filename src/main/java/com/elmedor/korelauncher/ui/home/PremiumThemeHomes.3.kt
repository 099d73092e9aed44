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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern

import compose.icons.TablerIcons
import compose.icons.tablericons.Apps

import kotlinx.coroutines.delay

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun BauhausLedgerHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val pattern = clockTimePattern()
    // Keyed on now, so each string is rebuilt once a minute or when locale or pattern changes.
    val time = remember(now, locale, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    val day = remember(now, locale) { SimpleDateFormat("dd", locale).format(now) }
    val month = remember(now, locale) { SimpleDateFormat("MMM", locale).format(now).uppercase(locale) }
    val weekday = remember(now, locale) { SimpleDateFormat("EEEE", locale).format(now).uppercase(locale) }
    // Keeps the first app for each key and at most 8, one per grid slot.
    val tiles = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val paper = Color(0xFF11110F)
    val ink = Color(0xFFF1EBD8)
    val red = Color(0xFFD64B3B)
    val yellow = Color(0xFFF0B93A)
    val blue = Color(0xFF315A8C)
    // Order matches tile index row * 4 + col, so blue lands on slots 2 and 4.
    val colors = remember { listOf(ink, yellow, blue, red, blue, ink, red, yellow) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(paper)
            .padding(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth().height(226.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(0.88f).fillMaxHeight().background(red).padding(16.dp), contentAlignment = Alignment.TopStart) {
                Text(month, color = paper, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                Text(day, color = paper, fontSize = 82.sp, fontWeight = FontWeight.Black, lineHeight = 82.sp, modifier = Modifier.align(Alignment.BottomStart))
            }
            Spacer(Modifier.size(8.dp))
            Column(Modifier.weight(1.32f).fillMaxHeight()) {
                Box(Modifier.fillMaxWidth().weight(1f).background(ink).padding(14.dp), contentAlignment = Alignment.TopStart) {
                    Text("LOCAL", color = paper.copy(alpha = 0.55f), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    Text(time, color = paper, fontSize = 43.sp, fontWeight = FontWeight.Black, letterSpacing = (-2).sp, modifier = Modifier.align(Alignment.BottomStart))
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth().height(66.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.weight(1f).fillMaxHeight().background(yellow).padding(10.dp), contentAlignment = Alignment.CenterStart) {
                        Text(weatherLine(weatherDescription, weatherTempC), color = paper, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.size(8.dp))
                    Box(Modifier.size(66.dp).background(blue).clickable { onOpenDrawer() }, contentAlignment = Alignment.Center) {
                        Icon(TablerIcons.Apps, null, Modifier.size(24.dp), tint = ink)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 13.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(weekday, color = ink, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
            Text("KORE / MODULAR 04", color = ink.copy(alpha = 0.5f), fontSize = 9.sp)
        }
        // Both rows weigh 1f, so they split the height left below the header equally.
        repeat(2) { row ->
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                repeat(4) { col ->
                    val i = row * 4 + col
                    // Index i runs 0..7 and always fits the 8 colours, but tiles may hold fewer
                    // apps, so missing slots get null. Blue tiles take ink text instead of paper
                    // to keep contrast.
                    LedgerAppTile(tiles.getOrNull(i), colors[i], if (colors[i] == blue) ink else paper, onAppClick, onAppLongClick, Modifier.weight(1f).fillMaxHeight())
                }
            }
            // Gap goes only between the two rows, not after the last.
            if (row == 0) Spacer(Modifier.height(7.dp))
        }
    }
}

@Composable
private fun rememberPremiumMinuteClock(): Date {
    val state = remember { mutableStateOf(Date()) }
    // Keyed on Unit, so one loop runs for as long as this composable stays composed and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            state.value = Date()
            val now = System.currentTimeMillis()
            // Waits only until the next whole minute, so the clock flips on the boundary and drift
            // never builds up; at 12,345 ms past the minute it waits 47,655 ms.
            delay(60_000L - now % 60_000L)
        }
    }
    return state.value
}

private fun weatherLine(description: String?, tempC: Int?): String {
    // Null, empty or whitespace-only text falls back to "Cloudy"; (" Rain ", 7) gives "Rain, 7°C".
    val desc = description?.trim().orEmpty().ifBlank { "Cloudy" }
    // A null temperature shows "sync pending" instead of a number.
    val temp = tempC?.toString()?.plus("°C") ?: "sync pending"
    return "$desc, $temp"
}
