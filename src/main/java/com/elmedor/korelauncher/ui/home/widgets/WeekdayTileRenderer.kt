/*
 * Draws a date tile: the day of the month as a large numeral over the short, uppercased weekday,
 * stacked and centred vertically.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
private fun WeekdayTileRenderer(size: KoreWidgetSize, fill: Color, ink: Color) {
    val scale = unitScale(size.minEdge, 168f)
    val now = rememberTick(60_000L)
    val locale = Locale.getDefault()
    // Pattern d has no zero padding, so the fifth reads 5; both strings are rebuilt only when now
    // or locale changes.
    val day = remember(now, locale) { SimpleDateFormat("d", locale).format(now) }
    val week = remember(now, locale) {
        // Uppercasing follows the locale's rules, so Tue becomes TUE.
        SimpleDateFormat("EEE", locale).format(now).uppercase(locale)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
        TileNumeral(day, scale, numeralColor(fill), 62f)
        TileLabel(week, scale, koreWidgetMuted(fill, ink))
    }
}
