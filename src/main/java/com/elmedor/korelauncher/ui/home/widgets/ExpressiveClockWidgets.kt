/*
 * Draws six clock widgets for the launcher home screen, plus SplitDigit, a digit-card helper used
 * by the split-card widget. Each widget runs inside KoreWidgetScaffold with the PIXEL family and
 * zero content padding, and takes its colors from the live KoreTheme accent. Each one also divides
 * the tile's minEdge by REF_TILE through unitScale and multiplies every dp and sp value by that
 * factor, so a layout designed for a 344-unit tile scales in proportion. The current time comes
 * from rememberTick, and formatted strings sit in remember blocks keyed on that value (plus locale
 * and the 24-hour setting where used), so formatting reruns only when a key changes. The
 * scaffold's isTiny and isBar flags choose which optional lines, seconds or whole layouts appear.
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
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * Expressive clock widgets. All follow the Material You accent and scale every dimension from the tile's
 * [KoreWidgetSize.minEdge] relative to [REF_TILE] (one reference tile = 1 unit).
 */

// --- Unit / color helpers --------------------------------------------------

const val REF_BAR_W = 696f
/**
 * Reference edge for one unit of scale; every hard-coded dp and sp in the widgets below is the
 * size it takes on a tile whose minEdge equals this value.
 */
const val REF_TILE = 344f

/**
 * Plain ratio of the edge in dp to the reference, with no clamping: a 172 dp edge gives 0.5, so
 * 28.dp * u becomes 14 dp; a zero edge gives 0 and collapses all scaled sizes.
 */
fun unitScale(edge: Dp, reference: Float = REF_TILE): Float = edge.value / reference

/**
 * Chooses numeral ink that contrasts with a card fill: fills brighter than 0.5 get an accent
 * pushed 45% toward black, darker fills get an accent pushed 18% toward white. A pure white fill
 * scores 1.0, so it takes the dark branch.
 */
@Composable
fun numeralColor(fill: Color): Color =
  if (fill.luminanceLike() > 0.5f)
    lerp(KoreTheme.colors.accent, Color.Black, 0.45f)
  else
    lerp(KoreTheme.colors.accent, Color.White, 0.18f)

/**
 * Weighted brightness with weights 0.299, 0.587 and 0.114 applied directly to the stored channels,
 * with no gamma linearization; the weights sum to 1, so channels in 0..1 give a result in 0..1.
 */
fun Color.luminanceLike(): Float = 0.299f * red + 0.587f * green + 0.114f * blue

// --- Expressive greeting --------------------------------------------------

/**
 * Greeting, big time, weekday and date on an accent-tinted panel.
 */
@Composable
fun ExpressiveGreetingWidget(modifier: Modifier = Modifier) {
  val c = KoreTheme.colors
  // Container and ink both derive from the live accent, so the widget recolors with the theme and the wallpaper.
  val isDark = c.isDark
  // Dark themes push the panel further toward black (66% against 42%), while the light theme
  // pushes the ink much further toward white (74% against 42%), keeping the text readable in both
  // cases.
  val container = if (isDark) lerp(c.accent, Color.Black, 0.66f) else lerp(c.accent, Color.Black, 0.42f)
  val onContainer = lerp(c.accent, Color.White, if (isDark) 0.42f else 0.74f)
  KoreWidgetScaffold(
    family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp, fillOverride = container,
  ) { size, _, _ ->
    val u = unitScale(size.minEdge)
    val now = rememberTick(20_000)
    val locale = Locale.getDefault()
    val hour24 = clockIs24Hour()
    val time = remember(now, hour24, locale) {
      SimpleDateFormat(if (hour24) "HH:mm" else "h:mm", locale).format(now)
    }
    val day = remember(now, locale) { SimpleDateFormat("EEEE", locale).format(now) }
    val date = remember(now, locale) { SimpleDateFormat("d MMMM yyyy", locale).format(now) }
    // Calendar.getInstance uses the default time zone, and HOUR_OF_DAY is 0..23 whatever the
    // 12/24-hour display setting, so the greeting does not depend on that setting.
    val hour = remember(now) { Calendar.getInstance().apply { this.time = now }.get(Calendar.HOUR_OF_DAY) }
    // Boundaries are exclusive: 11:59 is morning, 12:00 through 17:59 is afternoon, and 18:00
    // until midnight is evening.
    val greeting = when {
      hour < 12 -> "Good morning"
      hour < 18 -> "Good afternoon"
      else -> "Good evening"
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      // Decorative translucent square in the bottom-end corner, drawn before the Column so the
      // text paints over it; the integer passed to RoundedCornerShape is a percentage, so the
      // corners round at 44% of the side.
      Box(
        modifier = Modifier
          .align(Alignment.BottomEnd)
          .size(144.dp * u)
          .clip(RoundedCornerShape(44))
          .background(onContainer.copy(alpha = 0.14f)),
      )
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(28.dp * u),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Text(
          text = greeting,
          maxLines = 1,
          style = TextStyle(
            fontSize = ((if (size.isTiny) 22 else 34) * u).sp, fontWeight = FontWeight.Bold,
            letterSpacing = (-0.8f * u).sp,
            color = onContainer,
          ),
        )
        Text(
          text = time,
          maxLines = 1,
          style = TextStyle(
            fontSize = (84f * u).sp, fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-4.2f * u).sp,
            lineHeight = (84f * u).sp,
            color = onContainer,
          ),
        )
        // The weighted spacer takes all leftover height, pinning greeting and time to the top and
        // weekday and date to the bottom of the panel.
        Spacer(Modifier.weight(1f))
        Text(
          text = day, maxLines = 1, style = TextStyle(
            fontSize = (24f * u).sp, fontWeight = FontWeight.Bold, color = onContainer,
          ),
        )
        // Bar shapes drop the full date line, leaving only the weekday at the bottom.
        if (!size.isBar) {
          Text(
            text = date,
            maxLines = 1,
            style = TextStyle(
              fontSize = (14f * u).sp, fontWeight = FontWeight.Medium,
              color = onContainer.copy(alpha = 0.82f),
            ),
          )
        }
      }
    }
  }
}

// --- Expressive XL clock -------------------------------------------------------

/**
 * Hours stacked over minutes in large accent numerals, with the date underneath when there is room.
 */
@Composable
fun ExpressiveClockXlWidget(modifier: Modifier = Modifier) {
  KoreWidgetScaffold(family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp) { size, _, _ ->
    val c = KoreTheme.colors
    val u = unitScale(size.minEdge)
    val now = rememberTick(20_000)
    val locale = Locale.getDefault()
    val hour24 = clockIs24Hour()
    // The 12-hour pattern "h" is not zero-padded, so single-digit hours render one character wide.
    val hours = remember(now, hour24, locale) { SimpleDateFormat(if (hour24) "HH" else "h", locale).format(now) }
    val minutes = remember(now, locale) { SimpleDateFormat("mm", locale).format(now) }
    val date = remember(now, locale) { SimpleDateFormat("EEE, d MMM", locale).format(now) }
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(24.dp * u),
      verticalArrangement = Arrangement.Center,
    ) {
      // lineHeight (112) is set below fontSize (120) so the stacked hour and minute lines sit
      // tightly together; the minutes below use an accent lightened 35% toward white to separate
      // the two.
      Text(
        text = hours,
        maxLines = 1,
        style = TextStyle(
          color = c.accent, fontSize = (120f * u).sp, fontWeight = FontWeight.ExtraBold,
          letterSpacing = (-5f * u).sp, lineHeight = (112f * u).sp,
        ),
      )
      Text(
        text = minutes,
        maxLines = 1,
        style = TextStyle(
          color = lerp(c.accent, Color.White, 0.35f), fontSize = (120f * u).sp, fontWeight = FontWeight.ExtraBold,
          letterSpacing = (-5f * u).sp, lineHeight = (112f * u).sp,
        ),
      )
      // The date line and its spacer appear only when the tile is not tiny.
      if (!size.isTiny) {
        Spacer(Modifier.height(8.dp * u))
        Text(
          text = date,
          maxLines = 1,
          style = TextStyle(color = c.accent, fontSize = (20f * u).sp, fontWeight = FontWeight.Bold),
        )
      }
    }
  }
}

// --- Word clock -----------------------------------------------------------

/**
 * Letter grid: lit letters are drawn in the accent, the rest dimmed. Reads at any size and recolors with
 * Material You.
 */
@Composable
fun ExpressiveWordClockWidget(modifier: Modifier = Modifier) {
  KoreWidgetScaffold(family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp) { size, _, _ ->
    val c = KoreTheme.colors
    val u = unitScale(size.minEdge)
    val now = rememberTick(20_000)
    // The Calendar is rebuilt only when now changes; hour and minute are read from it on every
    // recomposition.
    val cal = remember(now) { Calendar.getInstance().apply { time = now } }
    val hour24 = clockIs24Hour()
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    val minute = cal.get(Calendar.MINUTE)
    // Minutes snap to the nearest 5; the hour word flips to the *next* hour past the half.
    val min5 = ((minute + 2) / 5) * 5
    // Worked example: at 9:33 min5 is (35 / 5) * 5 = 35, which is past 30, so showHour becomes 10;
    // at 9:32 min5 is 30 and showHour stays 9. The 12-hour branch gives 0..12, where noon and
    // midnight read 0, and the 24-hour branch gives 0..24.
    val showHour = (if (hour24) hour else hour % 12) + if (min5 > 30) 1 else 0
    // The lit pattern depends only on showHour; min5 affects the grid only by rolling the hour
    // forward.
    val lit = wordClockLit(showHour)

    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(14.dp * u),
      verticalArrangement = Arrangement.Center,
    ) {
      // Every row gets weight 1f, so the seven rows share the height equally, with a scaled 3 dp
      // gap between them.
      WORD_CLOCK_ROWS.forEachIndexed { row, word ->
        if (row > 0) Spacer(Modifier.height(3.dp * u))
        Row(
          modifier = Modifier.weight(1f),
          horizontalArrangement = Arrangement.SpaceEvenly,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // A letter is lit when its index falls below that row's count from wordClockLit, so each
          // row lights a prefix of its letters and never a middle run.
          word.forEachIndexed { i, ch ->
            val on = i < lit[row]
            Text(
              text = ch.toString(),
              style = TextStyle(
                color = if (on) c.accent else c.onSurface.copy(alpha = 0.16f),
                fontSize = ((if (size.isTiny) 9f else 11f) * u).sp,
                fontWeight = if (on) FontWeight.ExtraBold else FontWeight.Bold,
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center,
              ),
            )
          }
        }
      }
    }
  }
}

// Letter rows of the word clock grid; [wordClockLit] gives how many leading letters of each row are lit.
internal val WORD_CLOCK_ROWS = listOf(
  "ITRISAP",
  "TWENTYB",
  "FIVETOC",
  "HALFPAS",
  "TENONED",
  "NINESIX",
  "OCLOCKX",
)

/**
 * Returns one prefix count per row of WORD_CLOCK_ROWS, in row order, built from modular tests on
 * the hour. For example, hour 3 gives [5, 6, 0, 0, 5, 0, 6]. The fifth entry, hour % 5 + 2, ranges
 * from 2 to 6 for non-negative hours, so it never lights all seven letters of that row.
 */
internal fun wordClockLit(hour: Int): List<Int> {
  // The list must keep exactly seven entries, matching WORD_CLOCK_ROWS, because the widget indexes
  // it by row number.
  return listOf(
    5,
    if (hour % 3 == 0) 6 else 0,
    if (hour % 3 == 1) 4 else 0,
    if (hour % 2 == 0) 4 else 0,
    hour % 5 + 2,
    if (hour >= 6) 4 else 0,
    6, // OCLOCKX
  )
}

// --- Expressive radial dial ---------------------------------------------------

/**
 * Ring that fills with the minutes, with an hour hand in the middle.
 */
@Composable
fun ExpressiveRadialDialWidget(modifier: Modifier = Modifier) {
  KoreWidgetScaffold(family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp) { size, _, _ ->
    val c = KoreTheme.colors
    val u = unitScale(size.minEdge)
    val now = rememberTick(20_000)
    val cal = remember(now) { Calendar.getInstance().apply { time = now } }
    val minute = cal.get(Calendar.MINUTE)
    // Calendar.HOUR is 0..11, and adding the minute fraction lets the hand creep between hours:
    // 3:30 gives 3.5.
    val hour = cal.get(Calendar.HOUR) + minute / 60f
    // A darker accent for the unfilled track, so the filled minute arc in the plain accent stands
    // out against it.
    val track = lerp(c.accent, Color.Black, 0.35f)
    Canvas(
      modifier = Modifier
        .fillMaxSize()
        .padding(18.dp * u),
    ) {
      // The stroke is converted to px first and then scaled, so it grows and shrinks with the tile
      // like every other dimension.
      val stroke = 14.dp.toPx() * u
      // A stroke is centered on its path, so shrinking the diameter by one stroke width keeps the
      // ring's outer edge inside the canvas.
      val diameter = this.size.minDimension - stroke
      val topLeft = Offset((this.size.width - diameter) / 2f, (this.size.height - diameter) / 2f)
      val arcSize = Size(diameter, diameter)
      drawArc(
        color = track, startAngle = 0f, sweepAngle = 360f, useCenter = false,
        topLeft = topLeft, size = arcSize, style = Stroke(width = stroke),
      )
      // Canvas angles run clockwise from three o'clock, so starting at -90 begins the fill at
      // twelve; each minute adds 6 degrees, so minute 45 sweeps 270.
      drawArc(
        color = c.accent, startAngle = -90f, sweepAngle = minute * 6f, useCenter = false,
        topLeft = topLeft, size = arcSize, style = Stroke(width = stroke, cap = StrokeCap.Round),
      )
      // Hour hand: 30 degrees per hour, starting at 12 o'clock.
      val angle = Math.toRadians((hour * 30f - 90f).toDouble())
      // For 3.5 hours the angle is 105 - 90 = 15 degrees, just below three o'clock on screen
      // because y grows downward; the hand reaches 30% of the ring's diameter from the center.
      val length = diameter * 0.3f
      drawLine(
        color = c.accent,
        start = center,
        end = center + Offset((cos(angle) * length).toFloat(), (sin(angle) * length).toFloat()),
        strokeWidth = stroke * 0.8f,
        cap = StrokeCap.Round,
      )
    }
  }
}

// --- Expressive wide clock ---------------------------------------------------

/**
 * Time and full date side by side for wide shapes.
 */
@Composable
fun ExpressiveClockWideWidget(modifier: Modifier = Modifier) {
  KoreWidgetScaffold(family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp) { size, _, _ ->
    val c = KoreTheme.colors
    val u = unitScale(size.minEdge)
    val now = rememberTick(20_000)
    val locale = Locale.getDefault()
    val hour24 = clockIs24Hour()
    val time = remember(now, hour24, locale) {
      SimpleDateFormat(if (hour24) "HH:mm" else "h:mm", locale).format(now)
    }
    // Unlike the other widgets, this one has no isTiny or isBar branch and always shows both the
    // time and the full weekday date.
    val date = remember(now, locale) { SimpleDateFormat("EEEE, d MMMM", locale).format(now) }
    Row(
      modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 24.dp * u),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The time and the date sit in a Row with no weights, so both keep their natural widths at
      // the scaled font sizes.
      Text(
        text = time,
        maxLines = 1,
        style = TextStyle(
          color = c.accent, fontSize = (72f * u).sp, fontWeight = FontWeight.ExtraBold,
          letterSpacing = (-3f * u).sp,
        ),
      )
      Spacer(Modifier.width(18.dp * u))
      Text(
        text = date,
        maxLines = 1,
        style = TextStyle(
          color = lerp(c.accent, Color.White, 0.4f), fontSize = (22f * u).sp, fontWeight = FontWeight.Bold,
        ),
      )
    }
  }
}

// --- Expressive split flip cards -------------------------------------------

/**
 * Time as digit cards, each split by a hairline seam (a faux "flip clock"). The cards are filled from the live
 * Material You accent.
 */
@Composable
fun ExpressiveSplitCardWidget(modifier: Modifier = Modifier) {
  KoreWidgetScaffold(family = KoreWidgetFamily.PIXEL, modifier = modifier, contentPadding = 0.dp) { size, _, _ ->
    val c = KoreTheme.colors
    // Lighter accent tiles with contrasting numerals, tracking the wallpaper accent.
    val tile = lerp(c.accent, Color.White, 0.30f)
    val seam = lerp(c.accent, Color.Black, 0.12f)
    // Numeral ink is picked against the lightened tile fill through numeralColor, so the digits
    // keep their contrast as the accent changes.
    val numeral = numeralColor(tile)
    val u = unitScale(size.minEdge)
    // Only non-tiny bars display seconds, so they are the only shape that passes the shorter tick
    // value to rememberTick; every other shape uses the same 20_000 as the rest of the widgets.
    val now = rememberTick(if (size.isBar && !size.isTiny) 1_000 else 20_000)
    val hour24 = clockIs24Hour()
    // Both patterns are zero-padded ("HH" gives 00..23, "hh" gives 01..12), so the string always
    // has four digits and the fixed substrings below are in range; 9:05 in 12-hour mode gives
    // "0905". No locale is passed, so the default locale applies.
    val time = remember(now, hour24) { SimpleDateFormat(if (hour24) "HHmm" else "hhmm").format(now) }
    // h and mm are split into single characters for the cards, one SplitDigit per digit.
    val h = time.substring(0, 2)
    val mm = time.substring(2, 4)
    val showSeconds = size.isBar && !size.isTiny
    // The seconds string is formatted only when the bar layout will show it; otherwise sec stays
    // null and the seconds text is skipped.
    val sec = if (showSeconds) remember(now) { SimpleDateFormat("ss").format(now) } else null

    if (size.isBar) {
      // Bar: the four digit cards side by side, seconds after them when there is room.
      Row(
        modifier = Modifier
          .fillMaxSize()
          .padding(10.dp * u),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        SplitDigit(h[0], u, tile, seam, numeral)
        Spacer(Modifier.width(10.dp * u))
        SplitDigit(h[1], u, tile, seam, numeral)
        Spacer(Modifier.width(14.dp * u))
        SplitDigit(mm[0], u, tile, seam, numeral)
        Spacer(Modifier.width(10.dp * u))
        SplitDigit(mm[1], u, tile, seam, numeral)
        if (sec != null) {
          Spacer(Modifier.width(12.dp * u))
          Text(
            ":$sec",
            style = TextStyle(
              color = c.accent, fontSize = (34f * u).sp, fontWeight = FontWeight.ExtraBold,
            )
          )
        }
      }
    } else {
      // Other shapes: the four digit cards in a row over an HH:MM caption.
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(12.dp * u),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // The gap between the hour pair and the minute pair is wider than the gap inside each
        // pair, standing in for a colon.
        Row(verticalAlignment = Alignment.CenterVertically) {
          SplitDigit(h[0], u, tile, seam, numeral)
          Spacer(Modifier.width(6.dp * u))
          SplitDigit(h[1], u, tile, seam, numeral)
          Spacer(
            Modifier
              .padding(horizontal = 4.dp * u)
              .width(5.dp * u)
          )
          SplitDigit(mm[0], u, tile, seam, numeral)
          Spacer(Modifier.width(6.dp * u))
          SplitDigit(mm[1], u, tile, seam, numeral)
        }
        Spacer(Modifier.height(8.dp * u))
        // Hair spaces on either side of the colon open up the caption slightly without the width
        // of a full space.
        Text(
          text = "$h${"\u200A:\u200A"}$mm",
          style = TextStyle(color = c.accent, fontSize = (46f * u).sp, fontWeight = FontWeight.ExtraBold),
        )
      }
    }
  }
}

/**
 * A square card with a side of 120 dp times the scale and corners of 26 dp times the scale,
 * holding one centered numeral.
 */
@Composable
internal fun SplitDigit(digit: Char, unit: Float, tileFill: Color, seam: Color, numeral: Color) {
  // Children of a Box are drawn in order, so the seam declared after the Text paints across the
  // middle of the numeral.
  Box(
    modifier = Modifier
      .size(120.dp * unit)
      .clip(RoundedCornerShape(26.dp * unit))
      .background(tileFill),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      text = digit.toString(),
      maxLines = 1,
      style = TextStyle(
        color = numeral, fontSize = (80f * unit).sp, fontWeight = FontWeight.ExtraBold,
        letterSpacing = (-3.2f * unit).sp,
      ),
    )
    // The faux flip seam — a mid-card hairline that sells the "split card" metaphor.
    Box(modifier = Modifier
      .align(Alignment.Center)
      .fillMaxWidth(0.84f)
      .height(2.dp * unit)
      .background(seam))
  }
}
