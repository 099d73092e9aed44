package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.os.BatteryManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.clockFontFamilyFor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The home clock: the time in the chosen style's font, with the date and battery level under it
 * when asked. [contentScaleMultiplierOverride] (the space a widget card gives) and [contentScale]
 * (the user's size) multiply with [scale]. A tap runs [onClick] only when [interactive].
 */
@Composable
fun ClockWidget(
    contentScaleMultiplierOverride: Float = 1f,
    alignment: ClockAlignment,
    style: ClockStyle,
    showDate: Boolean,
    showBattery: Boolean = false,
    contentScale: Float = 1f,
    interactive: Boolean = true,
    onClick: () -> Unit = {},
    scale: Float = 1f,
    showSeconds: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val colors = KoreTheme.colors
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(showSeconds) {
        while (true) {
            now = System.currentTimeMillis()
            // Wakes on the next second or minute boundary, so the shown time never lags.
            val step = if (showSeconds) 1_000L else 60_000L
            delay(step - now % step)
        }
    }
    val factor = scale * contentScale * contentScaleMultiplierOverride
    val horizontal = when (alignment) {
        ClockAlignment.START -> Alignment.Start
        ClockAlignment.CENTER -> Alignment.CenterHorizontally
        ClockAlignment.END -> Alignment.End
    }
    val textAlign = when (alignment) {
        ClockAlignment.START -> TextAlign.Start
        ClockAlignment.CENTER -> TextAlign.Center
        ClockAlignment.END -> TextAlign.End
    }
    val time = SimpleDateFormat(if (showSeconds) "HH:mm:ss" else "HH:mm", Locale.getDefault()).format(Date(now))
    Column(
        modifier.then(if (interactive) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalAlignment = horizontal,
    ) {
        BasicText(
            time,
            style = KoreTheme.typography.titleLarge.copy(
                color = colors.onBackground,
                fontFamily = clockFontFamilyFor(style),
                fontSize = (64 * factor).sp,
                textAlign = textAlign,
            ),
        )
        val details = listOfNotNull(
            if (showDate) SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(Date(now)) else null,
            if (showBattery) batteryPercent(context)?.let { "$it%" } else null,
        )
        if (details.isNotEmpty()) {
            BasicText(
                details.joinToString("  •  "),
                style = KoreTheme.typography.body.copy(
                    color = colors.onSurfaceMuted,
                    fontSize = (15 * factor).sp,
                    textAlign = textAlign,
                ),
            )
        }
    }
}

/** The battery level in percent, or null where the system doesn't say. */
private fun batteryPercent(context: Context): Int? =
    (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
        ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        ?.takeIf { it in 0..100 }
