/*
 * Draws a clock tile: the time, in the system's 24-hour or 12-hour style, over the uppercased
 * weekday on a rounded plate. The colours are inverted: the plate takes a colour derived from
 * fill, and both texts are drawn in fill.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import java.text.SimpleDateFormat
import java.util.Locale

/** Tiles: clock numeral on a rounded plate, with the weekday beneath. */
@Composable
private fun DateTileRenderer(size: KoreWidgetSize, fill: Color, ink: Color) {
    val scale = unitScale(size.minEdge)
    val now = rememberTick(20_000L)
    val locale = Locale.getDefault()
    val is24 = clockIs24Hour()
    val numeralInk = numeralColor(fill)
    // Rebuilt only when now, is24 or locale changes; 14:05 gives 14:05 or 2:05, with no AM/PM
    // marker.
    val time = remember(now, is24, locale) {
        SimpleDateFormat(if (is24) "HH:mm" else "h:mm", locale).format(now)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The centred plate spans 86% of each side, and its corners are 46% of the shorter side,
        // so it is nearly a pill.
        Box(
            Modifier
                .fillMaxSize(0.86f)
                .clip(RoundedCornerShape(46))
                .background(numeralInk),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                TileNumeral(time, scale, fill, 52f)
                val day = remember(now, locale) {
                    SimpleDateFormat("EEEE", locale).format(now).uppercase(locale)
                }
                // The weekday uses fill at 78% alpha, so it sits below the time in emphasis.
                TileLabel(day, scale, fill.copy(alpha = 0.78f), 11f)
            }
        }
    }
}
