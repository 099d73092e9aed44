/*
 * Renders a date tile. It takes the current time from rememberClockTick, formats the day, weekday
 * and month in the default locale, and lays them out according to the widget size. Bar sizes get a
 * single row: the dot-matrix day, then one combined label. Other sizes stack the weekday and the
 * day, and add the month when the tile has two or more rows.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date widget: day number as dot matrix, with weekday and month labels. */
internal object NothingDateContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val now = rememberClockTick(false)
        // Each format is keyed on now, so the strings are rebuilt only when the tick value
        // changes. The "dd" pattern zero-pads, so the 5th becomes "05".
        val day = remember(now) { SimpleDateFormat("dd", Locale.getDefault()).format(now) }
        val dow = remember(now) { SimpleDateFormat("EEEE", Locale.getDefault()).format(now) }
        val month = remember(now) { SimpleDateFormat("MMMM", Locale.getDefault()).format(now) }
        val muted = koreWidgetMuted(fill, ink)
        if (size.isBar) {
            Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DotMatrixText(day, ink, Modifier.width(46.dp).fillMaxHeight())
                Spacer(Modifier.width(10.dp))
                // Weekday and month share one muted label, such as "Monday · March" in an English
                // locale.
                DotLabel("$dow · $month", muted, sizeSp = 12f)
            }
        } else {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                DotLabel(dow, muted, sizeSp = if (size.isWide) 13f else 11f)
                Spacer(Modifier.height(4.dp))
                // weight(1f) lets the day fill whatever height the labels and spacers leave.
                DotMatrixText(day, ink, Modifier.fillMaxWidth().weight(1f))
                // The month label appears only on tiles with two or more rows, and it uses red
                // instead of the muted tone.
                if (size.rows >= 2) {
                    Spacer(Modifier.height(4.dp))
                    DotLabel(month, NothingInk.red, sizeSp = if (size.isWide) 13f else 11f)
                }
            }
        }
    }
}
