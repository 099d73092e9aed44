/*
 * Draws a word-clock widget: the value from rememberTick keys all remembered results, giving a
 * header time, a 1–12 hour, and per-row lit counts from wordClockLit. Each letter of
 * WORD_CLOCK_ROWS is its own Text, drawn dark when it falls in its row's lit prefix and faded
 * otherwise. Padding, spacing and font sizes are all multiplied by one unit factor taken from the
 * widget's shortest edge.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.ui.components.clockIs24Hour

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Word clock: a header with the digital time, then rows of letters where each
 * row is lit up to a count derived from the current 12-hour hour; the rest of
 * the letters are dimmed.
 */
internal object ExpressiveClockWordClockContent {

    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        // Every size below is a base value times u, e.g. padding is 28f * u dp.
        val u = unitScale(size.minEdge)
        val now = rememberTick(60_000L)
        val locale = Locale.getDefault()
        val is24h = clockIs24Hour()
        val muted = koreWidgetMuted(fill, ink)
        val dark = numeralColor(fill)

        // Keyed on now, is24h and locale, so the pattern is rebuilt only when one changes; "h:mm"
        // shows 13:05 as 1:05 with no AM/PM marker.
        val timeText = remember(now, is24h, locale) {
            SimpleDateFormat(if (is24h) "HH:mm" else "h:mm", locale).format(now)
        }
        // Calendar.HOUR runs 0–11, so 0 is mapped to 12: both 00:30 and 12:30 give 12, and 13:05
        // gives 1.
        val clockHour = remember(now) {
            val cal = Calendar.getInstance().apply { time = now }
            cal.get(Calendar.HOUR).let { if (it == 0) 12 else it }
        }
        val rows = remember { WORD_CLOCK_ROWS }
        // Recomputed only when the hour changes; lit is read by row index, so it must have an
        // entry for each row.
        val lit = remember(clockHour) { wordClockLit(clockHour) }

        Column(
            modifier = Modifier.fillMaxSize().padding((28f * u).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // header: label and digital time
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the label the leftover width, pushing the time to the row's
                // end.
                Text(
                    text = "WORD CLOCK",
                    style = TextStyle(
                        color = muted,
                        fontSize = (11f * u).sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = (1.54f * u).sp,
                    ),
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = timeText,
                    style = TextStyle(
                        color = dark,
                        fontSize = (18f * u).sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
            }

            Spacer(Modifier.height((18f * u).dp))

            // Each row takes an equal share of the height left after the header and spacer, with
            // letters spread edge to edge.
            rows.forEachIndexed { r, rowText ->
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only a prefix is lit: litEnd 3 lights the first three letters, 0 leaves the
                    // row dim, and any value at or past the row length lights it all.
                    val litEnd = lit[r]
                    for (c in rowText.indices) {
                        Text(
                            text = rowText[c].toString(),
                            style = TextStyle(
                                color = if (c < litEnd) dark else muted.copy(alpha = 0.38f),
                                fontSize = (17f * u).sp,
                                fontWeight = FontWeight.SemiBold,
                            ),
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
