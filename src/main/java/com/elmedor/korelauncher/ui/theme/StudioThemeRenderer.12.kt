package com.elmedor.korelauncher.ui.theme

import android.content.Context
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.theme.StudioWidgetKind
import com.elmedor.korelauncher.data.theme.ThemeElement
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.CalendarEvent
import compose.icons.tablericons.Cloud
import compose.icons.tablericons.Music
import compose.icons.tablericons.Search
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Draws the studio widget card, choosing its content from the widget kind.
@Composable
private fun StudioWidget(
    element: ThemeElement,
    weatherTempC: Int?,
    weatherDescription: String?,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    // Read once; falls back to 82 when the level is unavailable or out of range.
    val batteryLevel = remember {
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        manager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 } ?: 82
    }
    val shape = RoundedCornerShape(22.dp)
    // Order matters: clip before background keeps the fill inside the rounded corners, and padding
    // comes last so it sits inside the border and the click area.
    val base = modifier
        .clip(shape)
        .background(Color(element.secondaryColor))
        .border(1.dp, Color.White.copy(alpha = 0.18f), shape)
        .then(
            if (element.widgetKind == StudioWidgetKind.SEARCH) {
                // Only the search card is clickable, and it is added before padding so the whole
                // card, padding included, takes the tap and the ripple stays clipped to the shape.
                Modifier.clickable(onClick = onOpenSearch)
            } else Modifier
        )
        .padding(horizontal = 16.dp, vertical = 12.dp)

    val color = Color(element.color)
    Row(
        modifier = base,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        when (element.widgetKind) {
            StudioWidgetKind.WEATHER -> {
                Icon(TablerIcons.Cloud, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    // A reading of 21 shows "21°"; with no reading it shows "--°".
                    Text("${weatherTempC?.let { "$it°" } ?: "--°"}", color = color, fontWeight = FontWeight.Bold, fontSize = 23.sp)
                    Text(weatherDescription ?: "Weather", color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.SEARCH -> {
                Icon(TablerIcons.Search, null, tint = color, modifier = Modifier.size(22.dp))
                Text("Search apps", color = color.copy(alpha = 0.78f), fontSize = 14.sp)
            }
            StudioWidgetKind.BATTERY -> {
                Icon(TablerIcons.Battery, null, tint = color, modifier = Modifier.size(24.dp))
                // batteryLevel is always 0..100 here, so 57 renders as "57%".
                Text("$batteryLevel%", color = color, fontWeight = FontWeight.Bold, fontSize = 22.sp)
            }
            StudioWidgetKind.MUSIC -> {
                Icon(TablerIcons.Music, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    Text("Now playing", color = color, fontWeight = FontWeight.Bold)
                    Text("Tap your music app", color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.CALENDAR -> {
                Icon(TablerIcons.CalendarEvent, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    // Both lines use the device locale: full weekday name, then full month name
                    // with day of month. Date() is read on each recomposition, so the text changes
                    // only when this card recomposes.
                    Text(SimpleDateFormat("EEEE", Locale.getDefault()).format(Date()), color = color, fontWeight = FontWeight.Bold)
                    Text(SimpleDateFormat("MMMM d", Locale.getDefault()).format(Date()), color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.SYSTEM -> {
                // Blank or whitespace-only text falls back to "System widget".
                Text(element.text.ifBlank { "System widget" }, color = color, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
