package com.elmedor.korelauncher.ui.theme

import android.content.Context
import android.os.BatteryManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.StudioClockPreset
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.StudioWidgetKind
import com.elmedor.korelauncher.data.theme.ThemeBackground
import com.elmedor.korelauncher.data.theme.ThemeDocument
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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

// Content of the clock element: lays out the selected clock preset inside the available constraints.
@Composable
private fun BoxWithConstraintsScope.StudioClockContent(
    element: ThemeElement,
    color: Color,
    dateText: String,
    locale: Locale,
    timeText: String,
    temperature: Int?,
    conditionText: String?,
    hourText: String,
    minuteText: String,
    date: Date,
) {
    // Font size follows the smaller side of the box: 49% of it, kept between 22 and 84. For
    // example, a 120dp side gives 58.8sp, and a 200dp side gives 98, which is capped at 84.
    val clockSize = (minOf(maxWidth, maxHeight).value * 0.49f).coerceIn(22f, 84f).sp
    when (element.clockPreset) {
        StudioClockPreset.Minimal -> {
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                if (element.showDate) {
                    Text(dateText.uppercase(locale), color = color.copy(alpha = 0.72f), fontSize = 10.sp, letterSpacing = 1.4.sp)
                }
                // Setting lineHeight equal to the font size removes extra leading, so large digits
                // fit a short box.
                Text(timeText, color = color, fontSize = clockSize, fontWeight = FontWeight.Light, lineHeight = clockSize)
                if (element.showWeather) {
                    // A null temperature shows as "--°" and a null condition as an empty string.
                    Text(
                        "${temperature?.toString()?.plus("°") ?: "--°"}  ${conditionText ?: ""}",
                        color = color.copy(alpha = 0.72f),
                        fontSize = 11.sp,
                    )
                }
            }
        }
        StudioClockPreset.Stacked -> {
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(hourText, color = color, fontSize = clockSize, fontWeight = FontWeight.Black, lineHeight = clockSize)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Minutes are drawn at 55% of the hour size, so 84sp hours give 46.2sp
                    // minutes.
                    Text(minuteText, color = color.copy(alpha = 0.74f), fontSize = (clockSize.value * 0.55f).sp, lineHeight = (clockSize.value * 0.55f).sp)
                    if (element.showDate) {
                        // "EEE" gives the short weekday name in the given locale, upper-cased with
                        // that same locale.
                        Text(SimpleDateFormat("EEE", locale).format(date).uppercase(locale), color = color, fontSize = 9.sp)
                    }
                }
            }
        }
        StudioClockPreset.Signal -> {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both numerals take weight 1f, so the divider sits at the exact centre whatever
                // the digit widths. The hour is end-aligned and the minute start-aligned so both
                // hug the divider.
                Text(hourText, color = color, fontSize = clockSize, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                // The divider is 2dp wide and 58% of the box height.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .width(2.dp)
                        .height(maxHeight * 0.58f)
                        .background(color.copy(alpha = 0.55f)),
                )
                Text(minuteText, color = color, fontSize = clockSize, fontWeight = FontWeight.Light, modifier = Modifier.weight(1f))
            }
        }
        StudioClockPreset.Terminal -> {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    timeText,
                    color = color,
                    fontSize = clockSize,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                )
                if (element.showDate) {
                    Text(dateText, color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
        }
        StudioClockPreset.Capsule -> {
            // Padding comes after the border, so the text is inset 12dp inside the 20dp-rounded
            // outline.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(1.dp, color.copy(alpha = 0.55f), RoundedCornerShape(20.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(timeText, color = color, fontSize = clockSize, fontWeight = FontWeight.Bold)
            }
        }
    }
}
