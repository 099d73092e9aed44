/*
 * Renders a calendar widget face that shows the next of the events supplied by
 * rememberTodayEvents, drawn in the given fill and ink colours at the given size. A produced clock
 * value changes only when an event's start time passes, and that change re-selects which event is
 * shown. The chosen event's start is drawn as HH:mm dot-matrix digits above its title, and a
 * fallback message appears when there is no event.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

internal object NothingWidgetSingletons {
  val NextEventContent: @Composable (KoreWidgetSize, Color, Color) -> Unit =
      { size: KoreWidgetSize, fill: Color, ink: Color ->
    val events: List<CalendarEvent> = rememberTodayEvents()
    val muted: Color = koreWidgetMuted(fill, ink)
    val now: Long by produceState(System.currentTimeMillis(), events) {
      while (true) {
        val t: Long = System.currentTimeMillis()
        value = t
        val upcoming: Long = events.filter { e: CalendarEvent -> e.begin >= t }
            .minOfOrNull { e: CalendarEvent -> e.begin } ?: break
        delay(upcoming - t + 1)
      }
    }
    // First event that has not started yet, otherwise the last event of the day.
    val next: CalendarEvent? = remember(events, now) {
      events.filter { e: CalendarEvent -> e.begin >= now }.minByOrNull { e: CalendarEvent -> e.begin } ?:
          events.lastOrNull()
    }
    val time: String? = next?.let { event: CalendarEvent ->
      remember(event.begin) {
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(event.begin))
      }
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
      DotLabel(stringResource(R.string.nwx_dot_next), muted, Modifier, 10f)
      Spacer(Modifier.height(6.dp))
      if (next == null) {
        Text(stringResource(R.string.nwx_dot_no_events), color = ink, fontSize = (if (size.isTiny) 12 else 15).sp,
            fontWeight = FontWeight.Medium, fontFamily = spaceGroteskFamily, overflow = TextOverflow.Ellipsis,
            maxLines = 2)
      } else {
        if (time != null) {
          // Wide sizes give the digits 36% of the width, others 62%.
          DotMatrixText(time, ink,
              Modifier.fillMaxWidth(
                  if (size.isWide) 0.36f else 0.62f))
          Spacer(Modifier.height(8.dp))
        }
        Text(next.title, color = ink, fontSize = (if (size.isTiny) 11 else 14).sp, fontWeight = FontWeight.Medium,
            fontFamily = spaceGroteskFamily, overflow = TextOverflow.Ellipsis,
            maxLines = if (size.isTall) 3 else 2)
      }
    }
  }
}
