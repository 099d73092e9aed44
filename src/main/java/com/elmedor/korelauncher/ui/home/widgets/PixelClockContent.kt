/*
 * Draws a large clock widget with the hour in ink and the minutes in ink or a muted tint. Hour and
 * minute strings are re-formatted from a tick requested with a 20-second period. Text size comes
 * from rememberFittedSp. Wide, short widgets put both parts on one line; every other size stacks
 * them.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.ui.components.clockHourPattern
import com.elmedor.korelauncher.ui.theme.bebasNeueFamily

import java.text.SimpleDateFormat
import java.util.Locale

internal object PixelClockContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val tick = rememberTick(periodMs = 20_000L)
        val pattern = clockHourPattern()
        // Keyed on both tick and pattern, so a changed hour pattern reformats at once instead of
        // waiting for the next tick.
        val hour = remember(tick, pattern) { SimpleDateFormat(pattern, Locale.getDefault()).format(tick) }
        // Minutes depend only on the tick, always as two digits.
        val minute = remember(tick) { SimpleDateFormat("mm", Locale.getDefault()).format(tick) }
        val muted = koreWidgetMuted(fill, ink)
        // The 100sp size is only the baseline handed to rememberFittedSp; drawn text takes the
        // fitted size instead.
        val big = TextStyle(
            fontFamily = bebasNeueFamily,
            fontWeight = FontWeight.Normal,
            fontSize = 100.sp,
            letterSpacing = (-1).sp
        )
        // Wide but short: hour and minute on one line, otherwise stacked
        if (size.isWide && !size.isTall) {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterStart
            ) {
                // Fitted to the joined string with no separator, so hour "09" and minute "30" give
                // "0930", measured against the full width and height.
                val clockSize = rememberFittedSp(
                    text = hour + minute,
                    targetWidth = size.width,
                    targetHeight = size.height,
                    style = big
                )
                Text(
                    hour + minute,
                    color = ink,
                    maxLines = 1,
                    style = big.copy(fontSize = clockSize.sp)
                )
            }
        } else {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Only the hour is measured, against half the height because two lines share the
                // box; the minute line reuses this size so both lines match.
                val clockSize = rememberFittedSp(
                    text = hour,
                    targetWidth = size.width,
                    targetHeight = size.height * 0.5f,
                    style = big
                )
                val sized = big.copy(fontSize = clockSize.sp)
                Text(hour, color = ink, maxLines = 1, style = sized)
                Text(minute, color = muted, maxLines = 1, style = sized)
            }
        }
    }
}
