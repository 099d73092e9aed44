/*
 * Draws a minute-tick clock face as a composable lambda that takes a widget size and two colours.
 * A Date from rememberTick(20_000L) is formatted into a time string and an uppercase weekday
 * string, each cached by remember until its keys change. A Canvas draws the tick ring, and a
 * centred Column lays the text over it. The factor from unitScale(sz.minEdge) multiplies every dp
 * and sp size, so the layout keeps its proportions as the widget grows.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.ui.components.clockIs24Hour

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object ExpressiveClockWidgetSingletons {
  // Clock face with a ring of 60 minute ticks, the time and the weekday in the centre.
  internal val minuteTicksClock: @Composable (KoreWidgetSize, Color, Color) -> Unit =
    { sz: KoreWidgetSize, fill: Color, ink: Color ->
      val scale: Float = unitScale(sz.minEdge)
      val now: Date = rememberTick(20_000L)
      val locale: Locale = Locale.getDefault()
      val is24: Boolean = clockIs24Hour()
      val sub: Color = koreWidgetMuted(fill, ink)
      val numeral: Color = numeralColor(fill)
      val time: String = remember(now, is24, locale) {
          // "HH:mm" gives zero-padded 24-hour time, while "h:mm" gives 12-hour time with no
          // leading zero and no AM/PM marker, so 21:05 shows as 9:05.
          val fmt: SimpleDateFormat = SimpleDateFormat(if (is24) "HH:mm" else "h:mm", locale)
          fmt.format(now)
      }
      val dow: String = remember(now, locale) {
          val fmt: SimpleDateFormat = SimpleDateFormat("EEEE", locale)
          // The weekday is uppercased with the same locale so that locale-specific casing rules
          // apply.
          fmt.format(now).uppercase(locale)
      }
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Canvas(modifier = Modifier.fillMaxSize()) {
              // Half the shorter side keeps the ring inside non-square boxes.
              val radius: Float = kotlin.math.min(size.width, size.height) / 2f
              val c: Offset = Offset(size.width / 2f, size.height / 2f)
              for (i in 0 until 60) {
                  // Every fifth tick marks an hour and is drawn longer, thicker and opaque.
                  val six: Boolean = i % 5 == 0
                  // Each tick is 6 degrees apart, and subtracting 90 puts tick 0 at the top
                  // because canvas y grows downward; tick 15 lands at 0 degrees, on the right.
                  val rad: Double = Math.toRadians((i * 6 - 90).toDouble())
                  val outer: Float = radius - (25f * scale).dp.toPx()
                  // With scale 1 and density 1, a 100px radius gives an outer end of 75px and an
                  // inner end of 62px for hour ticks or 68px for the others.
                  val r0: Float = outer - ((if (six) 13f else 7f) * scale).dp.toPx()
                  val col: Color = if (six) sub else sub.copy(alpha = 0.45f)
                  val from: Offset = Offset(
                      c.x + (kotlin.math.cos(rad) * r0).toFloat(),
                      c.y + (r0 * kotlin.math.sin(rad)).toFloat()
                  )
                  val to: Offset = Offset(
                      c.x + (outer * kotlin.math.cos(rad)).toFloat(),
                      c.y + (outer * kotlin.math.sin(rad)).toFloat()
                  )
                  drawLine(col, from, to, strokeWidth = (if (six) 3f * scale else 2f * scale).dp.toPx(), cap = StrokeCap.Round)
              }
          }
          Column(horizontalAlignment = Alignment.CenterHorizontally) {
              // The negative letter spacing tightens the digits in proportion to scale.
              Text(text = time, maxLines = 1, style = TextStyle(color = numeral, fontSize = (54f * scale).sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-2.7f * scale).sp))
              // Tiny widgets show only the time, with no spacer or weekday.
              if (!sz.isTiny) {
                  Spacer(modifier = Modifier.height((8f * scale).dp))
                  Text(text = dow, maxLines = 1, style = TextStyle(color = sub
                      , fontSize = (10f * scale).sp, fontWeight = FontWeight.SemiBold, letterSpacing = (scale * 1.8f).sp))
              }
          }
      }
  }
}
