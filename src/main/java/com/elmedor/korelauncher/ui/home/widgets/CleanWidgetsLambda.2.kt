/*
 * Renders a card showing how much of the local day has passed, as a percentage and a horizontal
 * track, plus whole hours left when the card is not tiny. The time comes from rememberCleanTick
 * and is split into hours and minutes through a Calendar.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import java.util.Calendar

/** A day-progress card. */
@Composable
internal fun Day(
    size: KoreWidgetSize,
    fill: Color,
    ink: Color,
) {
    val now = rememberCleanTick(60_000L)
    // Keyed on now, so the Calendar is rebuilt only when the tick value changes, not on every
    // recomposition.
    val cal = remember(now) { Calendar.getInstance().apply { time = now } }
    // Minutes since local midnight, 0 to 1439; seconds are ignored, so the card moves in
    // whole-minute steps.
    val minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
    // At 18:30, minutes is 1110 and fraction is 1110/1440 ≈ 0.771; coerceIn pins the value to
    // 0..1.
    val fraction = (minutes / (24f * 60f)).coerceIn(0f, 1f)
    val muted = koreWidgetMuted(fill, ink)
    val accent = KoreTheme.colors.accent
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.nwx_card_day),
            color = muted,
            style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
        )
        Spacer(Modifier.height(6.dp))
        // toInt truncates, so 0.771 shows as 77% rather than rounding up.
        Text(
            text = "${(fraction * 100f).toInt()}%",
            color = ink,
            style = TextStyle(
                fontSize = if (size.isTiny) 26.sp else 34.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
        Spacer(Modifier.height(10.dp))
        Canvas(modifier = Modifier.fillMaxWidth().height(6.dp)) {
            // drawTrack gets the fraction, a 10%-alpha ink color and the accent color.
            drawTrack(fraction, ink.copy(alpha = 0.1f), accent)
        }
        // Tiny cards drop this line and use the smaller 26sp percentage.
        if (!size.isTiny) {
            Spacer(Modifier.height(8.dp))
            // Integer division floors the hours left: at 18:30, (1440 - 1110) / 60 = 330 / 60 = 5.
            Text(
                text = stringResource(R.string.nwx_card_day_left, (24 * 60 - minutes) / 60),
                color = muted,
                style = TextStyle(fontSize = 11.sp),
            )
        }
    }
}
