package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockHourPattern

import java.text.SimpleDateFormat
import java.util.Locale

// Signal ribbon home screen: hour and minute, the date, the weather line,
// the first six distinct apps in a 3 x 2 grid and the drawer button.
@Composable
fun SignalRibbonHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val hourPattern = clockHourPattern()
    // Keyed on the pattern as well as the time, so a change of hour pattern reformats at once.
    val hourText = remember(now, locale, hourPattern) {
        SimpleDateFormat(hourPattern, locale).format(now)
    }
    val minuteText = remember(now, locale) {
        SimpleDateFormat("mm", locale).format(now)
    }
    val dateText = remember(now, locale) {
        // Uppercasing with the same locale keeps day-name casing consistent with that locale's
        // rules.
        SimpleDateFormat("EEE dd / MM", locale).format(now).uppercase(locale)
    }
    // Apps without repeated keys, at most six
    val topApps = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val base = Color(0xFF151219)
    val accent = Color(0xFFE5614E)
    val shadow = Color(0xFF6D5A8B)
    val ink = Color(0xFFF5EFE7)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(base),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The ribbon starts at 34% of the screen height, e.g. 272px on an 800px-tall canvas.
            val ribbonTop = size.height * 0.34f
            val ribbonHeight = 18.dp.toPx()
            // The shadow band is drawn first and 6dp lower, so the accent band covers its top and
            // only a 6dp strip shows below; swapping the two draws would hide part of the accent.
            drawRect(
                color = shadow,
                topLeft = Offset(0f, ribbonTop + 6.dp.toPx()),
                size = Size(size.width, ribbonHeight)
            )
            drawRect(
                color = accent,
                topLeft = Offset(0f, ribbonTop),
                size = Size(size.width, ribbonHeight)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weights 1 and 0.78 give the clock column about 56% of the row width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The line height is below the font size, so the stacked hour and minute sit
                    // close together.
                    Text(
                        text = hourText,
                        color = ink,
                        fontSize = 92.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 80.sp
                    )
                    Text(
                        text = minuteText,
                        color = ink,
                        fontSize = 92.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 80.sp
                    )
                }

                // fillMaxHeight lets the weighted spacer below push the weather line to the bottom
                // of the 250dp row.
                Column(
                    modifier = Modifier
                        .weight(0.78f)
                        .fillMaxHeight()
                        .padding(top = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "SIGNAL",
                        color = base,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 2.sp
                    )
                    Text(
                        text = dateText,
                        modifier = Modifier.padding(top = 8.dp),
                        color = base.copy(alpha = 0.72f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = weatherLine(weatherDescription, weatherTempC),
                        color = ink.copy(alpha = 0.72f),
                        fontSize = 10.sp,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }

            // The weighted spacer takes all leftover height, which pushes the grid and the drawer
            // button to the bottom.
            Spacer(Modifier.weight(1f))

            for (row in 0 until 3) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (col in 0 until 2) {
                        // Row-major index 0..5 matches the six apps kept above, e.g. row 2, col 1
                        // gives 5. With fewer apps, getOrNull passes null for the empty slots
                        // instead of throwing.
                        val index = row * 2 + col
                        SignalAppRow(
                            topApps.getOrNull(index),
                            if ((row + col) % 2 == 0) Color(0xFF29232F) else Color(0xFF241E2A),
                            ink,
                            onAppClick,
                            onAppLongClick,
                            Modifier.weight(1f)
                        )
                    }
                }
                // The gap goes only between rows, not after the last one.
                if (row < 2) Spacer(Modifier.height(9.dp))
            }

            DrawerButton(
                "ALL SIGNALS",
                accent,
                base,
                onOpenDrawer,
                Modifier.padding(top = 14.dp)
            )
        }
    }
}
