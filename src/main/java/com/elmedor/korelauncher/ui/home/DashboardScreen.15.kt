package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.os.BatteryManager
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import com.elmedor.korelauncher.data.AppUsage
import java.util.Calendar
import java.util.Date

/** Animated decorative bar "visualizer"; low flat bars when inactive. */
@Composable
private fun Visualizer(active: Boolean, color: Color, modifier: Modifier) {
    val transition = rememberInfiniteTransition(label = "viz")
    val bars = List(6) { i ->
        transition.animateFloat(
            initialValue = 0.3f, targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(700 + i * 130, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "p$i"
        )
    }
    Canvas(modifier) {
        // Bars and gaps alternate in twelve equal slots from the right edge; with width 120, bw is
        // 10 and bar 0 spans x 100..110.
        val bw = size.width / (bars.size * 2f)
        bars.forEachIndexed { i, h ->
            val hh = if (active) size.height * 0.5f * h.value else size.height * 0.12f
            drawRoundRect(
                color = color.copy(alpha = 0.10f),
                topLeft = Offset(size.width - (i + 1) * bw * 2f, size.height - hh),
                size = Size(bw, hh),
                cornerRadius = CornerRadius(bw / 2f)
            )
        }
    }
}

/** Today (or tomorrow, if that time has passed) at hour:minute as epoch millis. */
private fun buildTime(hourStr: String, minuteStr: String): Long? {
    val hour = hourStr.toIntOrNull()?.takeIf { it in 0..23 } ?: return null
    // A missing or unparsable minute becomes 0 and out-of-range minutes are clamped, whereas a bad
    // hour rejects the whole time.
    val minute = (minuteStr.toIntOrNull() ?: 0).coerceIn(0, 59)
    val cal = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Strict "<" keeps a time equal to now on today; any earlier time rolls to tomorrow.
    if (cal.timeInMillis < System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1)
    return cal.timeInMillis
}

/** Days until the target date compared to today ("Today", "3 days ago", …). */
private fun countdownText(targetMillis: Long, today: Date): String {
    val midnight = Calendar.getInstance().apply {
        time = today; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // Both ends are cut to local midnight so the time of day never changes the day count.
    val target = Calendar.getInstance().apply {
        timeInMillis = targetMillis; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // Rounded so that days shortened or lengthened by a DST change still count as whole days
    val diff = Math.round((target - midnight) / 86_400_000.0).toInt()
    return when {
        diff == 0 -> "Today"
        diff == 1 -> "Tomorrow"
        diff > 1 -> "in $diff days"
        diff == -1 -> "Yesterday"
        else -> "${-diff} days ago"
    }
}

private fun formatDuration(minutes: Long): String {
    // For example, 135 gives "2h 15m" and 45 gives "45m".
    val h = minutes / 60; val m = minutes % 60
    return (if (h > 0) "${h}h " else "") + "${m}m"
}

/** Greeting text derived from today's time of day. */
private fun greeting(today: Date): String {
    val cal = Calendar.getInstance().apply { time = today }
    val h = cal.get(Calendar.HOUR_OF_DAY)
    return when (h) {
        in 5..11 -> "Good morning ☀️"
        in 12..16 -> "Good afternoon 🌤️"
        in 17..20 -> "Good evening 🌆"
        else -> "Good night 🌙"
    }
}

/** Current battery percentage, or null if it can't be read. */
private fun readBattery(context: Context): Int? = runCatching {
    val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    // Any reading outside 0..100 is treated as unreadable.
    bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 }
}.getOrNull()

/** Today's total screen time in minutes, or null without usage access / no data. */
private fun readScreenTimeMinutes(context: Context): Long? = runCatching {
    if (!AppUsage.hasAccess(context)) return@runCatching null
    val ms = AppUsage.todayTotalMillis(context)
    // Integer division truncates, so under a minute of use (e.g. 59,999 ms) yields 0, not null.
    if (ms <= 0) null else ms / 60000L
}.getOrNull()
