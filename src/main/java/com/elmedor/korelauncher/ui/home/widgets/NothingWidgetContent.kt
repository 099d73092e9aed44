/*
 * Draws a dot-matrix clock whose layout follows the widget size: a tiny widget shows only the
 * hour, a bar shows hour and minute on one line, a narrow widget stacks the hour over a dimmer
 * minute, and a wide one shows hour and minute on one line, adding a date row once it has two or
 * more rows. The time strings are cached with remember keyed on the value from rememberClockTick,
 * so they are reformatted only when that value changes. A red seconds readout appears only when
 * the style asks for detail and the size is large.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.components.clockHourPattern
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun NothingWidgetContent(
    size: KoreWidgetSize,
    fill: Color,
    ink: Color,
) {
    val style = LocalKoreWidgetStyle.current
    // Passed to rememberClockTick and reused below, so the seconds readout and the tick call agree
    // on when seconds matter.
    val showSeconds = style.showDetail && size.isLarge
    val now = rememberClockTick(showSeconds)
    val hourPattern = clockHourPattern()
    // Keyed on hourPattern as well, so a change of hour pattern reformats at once, while the
    // locale is not a key and only takes effect on the next change of now.
    val hour = remember(now, hourPattern) { SimpleDateFormat(hourPattern, Locale.getDefault()).format(now) }
    val minute = remember(now) { SimpleDateFormat("mm", Locale.getDefault()).format(now) }
    val second = remember(now) { SimpleDateFormat("ss", Locale.getDefault()).format(now) }
    val day = remember(now) { SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(now) }
    // Sets the ink's alpha to 0.14, and every matrix except the seconds one gets this as its
    // dimColor.
    val ghost = ink.copy(alpha = 0.14f)

    // The first matching branch wins, so a size that is both tiny and a bar shows only the hour.
    when {
        size.isTiny -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            DotMatrixText(text = hour, color = ink, modifier = Modifier.fillMaxSize(), dimColor = ghost)
        }
        size.isBar -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            DotMatrixText(text = "$hour:$minute", color = ink, modifier = Modifier.fillMaxSize(), dimColor = ghost)
        }
        !size.isWide -> Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both digit rows take weight 1f, so they split the height left after the 4 dp spacer
            // equally.
            DotMatrixText(hour, ink, Modifier.fillMaxWidth().weight(1f), dimColor = ghost)
            Spacer(Modifier.height(4.dp))
            DotMatrixText(minute, ink.copy(alpha = 0.62f), Modifier.fillMaxWidth().weight(1f), dimColor = ghost)
        }
        else -> Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DotMatrixText(
                text = "$hour:$minute",
                color = ink,
                modifier = Modifier.fillMaxWidth().weight(1f),
                dimColor = ghost,
            )
            // With one row the time fills the whole widget and no date or seconds are shown.
            if (size.rows >= 2) {
                Row(
                    Modifier.fillMaxWidth().padding(top = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DotLabel(day, koreWidgetMuted(fill, ink), sizeSp = 11f)
                    // The weighted spacer pushes the seconds to the far right of the row.
                    Spacer(Modifier.weight(1f))
                    if (showSeconds) {
                        DotMatrixText(
                            text = second,
                            color = NothingInk.red,
                            modifier = Modifier.width(34.dp).height(16.dp),
                        )
                    }
                }
            }
        }
    }
}
