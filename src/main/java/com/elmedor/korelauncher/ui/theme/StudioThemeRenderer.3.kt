package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.theme.ThemeElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Clock element: formats the time, hour, minute and date and lays them out in a box.
@Composable
private fun StudioClock(
    element: ThemeElement,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String?,
    modifier: Modifier
) {
    val locale = Locale.getDefault()
    // The 12-hour pattern has no AM/PM marker, so 03:05 and 15:05 both show as 3:05.
    val timePattern = if (element.use24Hour) "HH:mm" else "h:mm"
    // Formatted strings are only recomputed when the second (or minute for the date) changes.
    val timeText = remember(now.time / 1000L, element.use24Hour) {
        SimpleDateFormat(timePattern, locale).format(now)
    }
    val hourText = remember(now.time / 1000L, element.use24Hour) {
        SimpleDateFormat(if (element.use24Hour) "HH" else "h", locale).format(now)
    }
    // "mm" is the same in both hour modes, so use24Hour is not part of this key.
    val minuteText = remember(now.time / 1000L) {
        SimpleDateFormat("mm", locale).format(now)
    }
    // A day always changes on a minute boundary, so keying on the minute is enough to roll the
    // date over.
    val dateText = remember(now.time / 60000L) {
        SimpleDateFormat("EEEE, MMM d", locale).format(now)
    }
    val color = Color(element.color)

    BoxWithConstraints(modifier = modifier) {
        // The font size in sp equals a quarter of the width in dp; a 200dp box gives 50sp digits.
        val fontSize = (maxWidth.value / 4f).sp
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (maxHeight > maxWidth) {
                // Tall boxes stack the hour above the minute.
                Text(text = hourText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
                Text(text = minuteText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
            } else {
                Text(text = timeText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
            }
            Text(text = dateText.uppercase(locale), color = color)
            // Without a temperature the line is hidden even when a description exists. A null
            // description leaves just "21°C".
            if (weatherTempC != null) {
                Text(
                    text = listOfNotNull("$weatherTempC\u00B0C", weatherDescription).joinToString(" \u00B7 "),
                    color = color
                )
            }
        }
    }
}
