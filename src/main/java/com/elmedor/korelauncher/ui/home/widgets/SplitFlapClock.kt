/*
 * Draws a clock tile as a row of split-flap hour and minute digit cards, with every size
 * multiplied by a scale taken from the tile width against REF_BAR_W. A tick value from
 * rememberTick(20_000) drives the formatting, and each formatted string is remembered per tick and
 * locale, so it is rebuilt only when one of those changes. The hour string uses the pattern from
 * clockHourPattern. Wide tiles add a trailing column with the short day name and date.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.ui.components.clockHourPattern

import java.text.SimpleDateFormat
import java.util.Locale

/** Hour-and-minute clock drawn as split-flap digits, scaled from the tile width.
 *  Wide layouts add a day/date column at the end. */
internal val splitFlapClock: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
    val s = unitScale(size.width, REF_BAR_W)
    val now = rememberTick(20_000)
    val locale = Locale.getDefault()
    val hourPattern = clockHourPattern()
    val h = remember(now, hourPattern, locale) { SimpleDateFormat(hourPattern, locale).format(now) }
    val m = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    val dim = koreWidgetMuted(fill, ink)
    // Separator dots use the numeral colour.
    val colonInk = numeralColor(fill)
    // Card tint: the fill lifted 8% toward the ink.
    val cardTint = lerp(fill, ink, 0.08f)
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 40.dp * s),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each HH/MM digit is a split-flap card, with a two-dot separator after the hours.
        val digits = (h + m).toList()
        // The dots go after index 1, which is the end of the hours only when h has two characters;
        // for example "09" + "41" gives the cards 0, 9, dots, 4, 1.
        digits.forEachIndexed { i, c ->
            SplitDigit(c, s, cardTint, fill, colonInk)
            if (i == 1) {
                // Two circles of 14×s, 22×s apart, with 12×s padding on each side;
                // RoundedCornerShape(50) means 50 percent, so each box is round.
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp * s),
                    verticalArrangement = Arrangement.spacedBy(22.dp * s),
                ) { repeat(2) { Box(Modifier.size(14.dp * s).clip(RoundedCornerShape(50)).background(colonInk)) } }
            } else if (i < digits.lastIndex) {
                // Other cards get a 12×s gap, but none after the last card; with four digits, gaps
                // follow only indices 0 and 2.
                Spacer(Modifier.width(12.dp * s))
            }
        }
        // The weighted spacer takes all leftover row width, which pushes the date column against
        // the right padding.
        if (size.isWide) {
            // Wide layouts push a day/date column to the end of the row.
            Spacer(Modifier.weight(1f))
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Uppercasing uses the same locale, so case rules follow the user's language.
                val dayName = remember(now, locale) { SimpleDateFormat("EEE", locale).format(now).uppercase(locale) }
                Text(
                    dayName,
                    maxLines = 1,
                    style = TextStyle(color = dim, fontSize = (12f * s).sp, fontWeight = FontWeight.SemiBold, letterSpacing = (1.92f * s).sp)
                )
                // "d MMM" gives the day without a leading zero and a short month, such as "7 MAR"
                // in English.
                val date = remember(now, locale) { SimpleDateFormat("d MMM", locale).format(now).uppercase(locale) }
                // The date uses the full ink colour at 22×s, so it stands out above the muted 12×s
                // day label.
                Text(date, maxLines = 1, style = TextStyle(color = ink, fontSize = (22f * s).sp, fontWeight = FontWeight.Bold))
            }
        }
    }
}
