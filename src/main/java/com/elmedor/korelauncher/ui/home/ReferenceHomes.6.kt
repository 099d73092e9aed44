package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Monochrome header that shows the local time, the weekday and the date in a bordered strip.
@Composable
private fun MonochromeHeader(
    date: Date,
    palette: ReferencePalette
) {
    val timePattern = clockTimePattern()
    // Keyed on the pattern so the formatter is rebuilt when the clock pattern changes; otherwise
    // the first pattern would stick across recompositions.
    val monoTime = remember(timePattern) { SimpleDateFormat(timePattern, Locale.getDefault()) }.format(date)
    val weekday = remember { SimpleDateFormat("EEEE", Locale.getDefault()) }.format(date)
    // This pattern fixes a two-digit day.month.year order whatever the locale; only the digits
    // come from the locale.
    val shortDate = remember { SimpleDateFormat("dd.MM.yy", Locale.getDefault()) }.format(date)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, palette.outline, RoundedCornerShape(2.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // Weight gives the time column all leftover width, so the weekday/date column keeps its
        // natural width and stays at the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "LOCAL TIME",
                color = palette.text,
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp
            )
            // A line height just above the 58sp font keeps the large time close to its label.
            Text(
                text = monoTime,
                color = palette.text,
                fontFamily = FontFamily.Monospace,
                fontSize = 58.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 60.sp
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // Uppercasing uses the default locale so locale-specific case rules apply.
            Text(
                text = weekday.uppercase(Locale.getDefault()),
                color = palette.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = shortDate,
                color = palette.muted,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp
            )
        }
    }
}
