/*
 * Draws a horizontal clock widget in which each dp and sp size is multiplied by a factor s, taken
 * from the widget width and REF_BAR_W, so one layout serves every size. The time string and three
 * date strings use the default locale and are remembered against the tick value, the 24-hour flag
 * and the locale, so they are rebuilt only when one of these changes. One Row holds the large
 * time, a wavy divider drawn on a Canvas, a day-over-date column and, when size.isWide holds, a
 * tinted badge showing the two-digit day of month.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Large time, wavy divider, stacked "day / date" column and, on wide sizes,
 * a rounded badge with the day of month.
 */
@Composable
internal fun ExpressiveClockContent(size: KoreWidgetSize, fill: Color, ink: Color) {
    val s = unitScale(size.width, REF_BAR_W)
    val time = rememberTick(20_000L)
    val locale = Locale.getDefault()
    val use24h = clockIs24Hour()
    val muted = koreWidgetMuted(fill, ink)
    val accent = numeralColor(fill)
    val timeText = remember(time, use24h, locale) {
        // "h:mm" has no AM/PM marker and no leading zero, so a morning time shows as 9:05, while
        // "HH:mm" gives 09:05.
        SimpleDateFormat(if (use24h) "HH:mm" else "h:mm", locale).format(time)
    }
    // Uppercasing with the same locale makes the case mapping follow that language's rules.
    val dayLabel = remember(time, locale) { SimpleDateFormat("EEEE", locale).format(time).uppercase(locale) }
    val dateLabel = remember(time, locale) { SimpleDateFormat("d MMMM", locale).format(time) }
    // "dd" pads single-digit days, so the badge shows 05 on the fifth.
    val dayNumber = remember(time, locale) { SimpleDateFormat("dd", locale).format(time) }

    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = (42 * s).dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = timeText,
            maxLines = 1,
            style = TextStyle(
                color = accent,
                fontSize = (112 * s).sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-5.6f * s).sp,
                lineHeight = (112 * s).sp,
            ),
        )
        Spacer(Modifier.width((26 * s).dp))
        Canvas(modifier = Modifier.width((10 * s).dp).height((76 * s).dp)) {
            val sw = this.size.width
            val sh = this.size.height
            // Zig-zag of quadratic curves alternating between the right and left edges.
            val path = Path().apply {
                moveTo(sw / 2f, 0f)
                var y = 0f
                var right = true
                // Four segments: with a height of 76 px the step is 19, endpoints fall at 19, 38,
                // 57 and 76, and control points sit at 9.5, 28.5 and so on, alternating right,
                // left, right, left.
                val step = sh / 4f
                while (y < sh) {
                    // Clamping keeps the last endpoint exactly on the bottom edge even if float
                    // sums overshoot, and the loop stops once y reaches sh.
                    val next = (y + step).coerceAtMost(sh)
                    quadraticBezierTo(
                        if (right) sw else 0f, y + step / 2f,
                        sw / 2f, next,
                    )
                    y = next
                    right = !right
                }
            }
            // The stroke width is turned into pixels inside the draw scope, and round caps soften
            // both ends of the line.
            drawPath(path, muted.copy(alpha = 0.6f), style = Stroke(width = (3 * s).dp.toPx(), cap = StrokeCap.Round))
        }
        Spacer(Modifier.width((26 * s).dp))
        // weight(1f) gives this column the width left over, which keeps the badge at the far end,
        // while maxLines = 1 stops long labels from wrapping.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = dayLabel,
                maxLines = 1,
                style = TextStyle(
                    color = muted,
                    fontSize = (13 * s).sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (1.82f * s).sp,
                ),
            )
            Text(
                text = dateLabel,
                maxLines = 1,
                style = TextStyle(
                    color = ink,
                    fontSize = (30 * s).sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.6f * s).sp,
                ),
            )
        }
        if (size.isWide) {
            Box(
                modifier = Modifier
                    .size((84 * s).dp)
                    .clip(RoundedCornerShape(46))
                    .background(lerp(fill, accent, 0.26f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    dayNumber,
                    maxLines = 1,
                    style = TextStyle(color = accent, fontSize = (30 * s).sp, fontWeight = FontWeight.Bold),
                )
            }
        }
    }
}
