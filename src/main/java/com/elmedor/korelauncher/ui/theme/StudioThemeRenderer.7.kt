/*
 * Renders a studio theme's clock element as a vertically centered column: the time in the
 * element's color and size, then an optional date line and an optional weather line. Formatters
 * are remembered across recompositions, so the caller refreshes the display by passing a new
 * `now`.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun StudioClock(element: ThemeElement, now: Date, temp: Int?, description: String?, modifier: Modifier) {
    // The formatter is rebuilt only when clockWithSeconds24h changes. Both patterns use 24-hour
    // HH, so false shows e.g. "14:05" and true shows "14:05:09".
    val timeFormat = remember(element.clockWithSeconds24h) {
        SimpleDateFormat(if (element.clockWithSeconds24h) "HH:mm:ss" else "HH:mm", Locale.ENGLISH)
    }
    // The English locale fixes weekday and month names regardless of device language, e.g.
    // "Monday, 3 March".
    val dateFormat = remember { SimpleDateFormat("EEEE, d MMMM", Locale.ENGLISH) }

    androidx.compose.foundation.layout.Column(modifier, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
        Text(timeFormat.format(now), color = Color(element.color), fontSize = element.fontSize.sp, fontWeight = FontWeight.ExtraBold)
        if (element.showDate) {
            Text(dateFormat.format(now), color = Color.White.copy(alpha = .72f), fontSize = 15.sp)
        }
        // Shown only when temp is non-null; a null description becomes empty, leaving "21°C ".
        if (element.showWeather && temp != null) {
            Text("$temp°C ${description.orEmpty()}", color = Color.White.copy(alpha = .72f), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
