/*
 * Renders a scenic home face from the current time and optional weather readings. One `Date` state
 * is refreshed once per minute by a looping effect, and three remembered formatters turn it into
 * the weekday, clock and date lines. A composition local about the wallpaper's brightness picks
 * the label colour. Weather text appears only when a temperature is present.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.LocalOnWallpaperLight
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.whispersFamily
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Expressive home face: the weekday (Whispers, display), a dark clock pill,
 * the date, and the weather when available. A long press anywhere on the
 * face calls [onClockLongPress].
 */
@Composable
fun ScenicHome(
    weatherTempC: Int?,
    weatherDesc: String?,
    onClockLongPress: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = KoreTheme.dimens
    // Single time source shared by all three formatters, so the weekday, clock and date always
    // come from the same instant.
    var now by remember { mutableStateOf(Date()) }
    // Keyed on Unit, so the loop starts once and is cancelled with the composition. The delay
    // aligns to wall-clock minutes: at 45,000 ms past a minute it sleeps 15,000 ms.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            // Wake up again at the next minute boundary.
            delay(60_000L - (System.currentTimeMillis() % 60_000L))
        }
    }
    // The weekday and date formatters are built once and keep the default locale read at first
    // composition.
    val dayFormatter = remember { SimpleDateFormat("EEEE", Locale.getDefault()) }
    val clockPattern = clockTimePattern()
    // Rebuilt only when `clockTimePattern()` returns a different pattern, for example when
    // switching between 12-hour and 24-hour styles.
    val timeFormatter = remember(clockPattern) { SimpleDateFormat(clockPattern, Locale.getDefault()) }
    val dateFormatter = remember { SimpleDateFormat("d MMM", Locale.getDefault()) }
    val onWallpaperLight = LocalOnWallpaperLight.current
    // Only an explicit false gives white text; true or any other value falls back to the
    // near-black colour.
    val labelColor = if (onWallpaperLight == false) Color.White else Color(0xFF11151C)

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onLongPress = { onClockLongPress() })
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(start = dimens.spaceLg, end = dimens.spaceLg, top = 72.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = dayFormatter.format(now),
                color = labelColor,
                fontSize = 52.sp,
                fontFamily = whispersFamily,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(dimens.spaceMd))
            // `RoundedCornerShape(50)` is 50 percent of each side, giving fully rounded pill ends.
            // The fixed dark fill is why the clock text stays white regardless of `labelColor`.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFF101013))
                    .padding(horizontal = dimens.space2xl, vertical = dimens.spaceSm),
            ) {
                Text(
                    text = timeFormatter.format(now),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(dimens.spaceMd))
            Text(
                text = dateFormatter.format(now),
                color = labelColor,
                fontSize = 15.sp,
                fontFamily = interFamily,
                fontWeight = FontWeight.Bold,
            )
            // A description with no temperature produces no label. For example, "Rain" with 12
            // gives "Rain, 12°C", null with 12 gives "12°C", and "Rain" with null gives nothing.
            val weatherLabel = when {
                weatherDesc != null && weatherTempC != null -> "$weatherDesc, ${weatherTempC}°C"
                weatherTempC != null -> "${weatherTempC}°C"
                else -> null
            }
            // The weather line is skipped entirely rather than left empty, so it takes no space
            // when absent.
            if (weatherLabel != null) {
                Text(
                    text = weatherLabel,
                    color = labelColor.copy(alpha = 0.8f),
                    fontSize = 13.sp,
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
