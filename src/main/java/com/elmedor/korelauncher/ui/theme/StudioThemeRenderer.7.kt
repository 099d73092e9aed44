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

/**
 * Draws one element according to its kind. The caller's modifier carries the element's placement
 * and is passed to whichever branch runs.
 */
@Composable
private fun StudioElementContent(
    element: ThemeElement,
    document: ThemeDocument,
    appMap: Map<String, AppInfo>,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String?,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    when (element.kind) {
        StudioElementKind.CLOCK -> StudioClock(element, now, weatherTempC, weatherDescription, modifier)
        StudioElementKind.SHAPE -> StudioShape(element, modifier)
        StudioElementKind.APP -> {
            // Apps that are no longer installed are simply not drawn
            appMap[element.appKey]?.let { info ->
                Box(modifier, contentAlignment = Alignment.Center) {
                    StudioAppIcon(info, document.iconShape, element.iconScale, element.showLabels, editable, onAppClick, onAppLongClick)
                }
            }
        }
        StudioElementKind.APP_GRID -> StudioAppGrid(element, document.iconShape, appMap, editable, onAppClick, onAppLongClick, modifier)
        StudioElementKind.APP_LIST -> StudioAppList(element, appMap, editable, onAppClick, onAppLongClick, modifier)
        StudioElementKind.WIDGET -> StudioWidget(element, weatherTempC, weatherDescription, onOpenSearch, modifier)
        StudioElementKind.TEXT -> {
            Box(modifier, contentAlignment = Alignment.CenterStart) {
                // A blank text element shows a placeholder so it stays visible
                Text(
                    element.text.ifBlank { "Text" },
                    color = Color(element.color),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
        }
        StudioElementKind.IMAGE -> {
            // A blank image source draws nothing at all, unlike a blank text element, which keeps
            // a placeholder.
            if (element.imageSource.isNotBlank()) {
                AsyncImage(
                    model = element.imageSource,
                    contentDescription = null,
                    modifier = modifier.clip(RoundedCornerShape(18.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

@Composable
private fun StudioClock(element: ThemeElement, now: Date, temp: Int?, description: String?, modifier: Modifier) {
    // Keyed on the seconds flag so the formatter is rebuilt only when that flag changes. Both
    // patterns use 24-hour "HH"; the flag only adds seconds, e.g. "14:05" versus "14:05:09".
    val timeFormat = remember(element.clockWithSeconds24h) {
        SimpleDateFormat(if (element.clockWithSeconds24h) "HH:mm:ss" else "HH:mm", Locale.ENGLISH)
    }
    // Created once and never rebuilt. Locale.ENGLISH keeps day and month names in English whatever
    // the device locale, e.g. "Monday, 3 March".
    val dateFormat = remember { SimpleDateFormat("EEEE, d MMMM", Locale.ENGLISH) }

    androidx.compose.foundation.layout.Column(modifier, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
        Text(timeFormat.format(now), color = Color(element.color), fontSize = element.fontSize.sp, fontWeight = FontWeight.ExtraBold)
        if (element.showDate) {
            Text(dateFormat.format(now), color = Color.White.copy(alpha = .72f), fontSize = 15.sp)
        }
        // Weather needs a temperature: with no temp, nothing is shown even if a description
        // exists. A null description leaves only the temperature, e.g. "21°C ".
        if (element.showWeather && temp != null) {
            Text("$temp°C ${description.orEmpty()}", color = Color.White.copy(alpha = .72f), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
