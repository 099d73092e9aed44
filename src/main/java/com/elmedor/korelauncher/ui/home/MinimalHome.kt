/*
 * Renders a minimal home screen: an optional clock, an optional card for the first dashboard task,
 * a case-insensitive alphabetical list of app names, and an edit button pinned top-right.
 * MinimalHome sorts the apps and keeps the list's viewport center as derived state. It passes that
 * center and the shared LazyListState to each AppNameRow, which finds its own layout entry by key
 * to fade and shrink itself. ClockWidgetMinimal keeps its own time state and ticks once a minute.
 * Taps, long presses and the edit button go to caller callbacks.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.Pencil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.max

/**
 * Draws one app label whose size, opacity and color depend on how far its row sits from the
 * viewport center. Tap calls onClick, and long press calls onLongClick with Offset.Zero rather
 * than the touch position.
 */
@Composable
private fun AppNameRow(app: AppInfo, listState: LazyListState, viewportCenter: Float, onClick: () -> Unit, onLongClick: (Offset) -> Unit) {
    val k = KoreTheme.colors; val d = KoreTheme.dimens
    // The lookup matches LazyColumn keys, so it relies on MinimalHome keying items by app.key. A
    // row absent from visibleItemsInfo counts as centered, so its progress is 0.
    val item = listState.layoutInfo.visibleItemsInfo.find { it.key == app.key }
    val h = item?.size?.toFloat() ?: 1f
    val center = if (item != null) item.offset + item.size / 2f else viewportCenter
    // Rows fade and shrink with their distance from the viewport center
    val progress = (abs(center - viewportCenter) / max(h * 2.4f, 1f)).coerceIn(0f, 1f)
    // Example: height 60 and distance 72 give progress 72 / 144 = 0.5, so scale 0.95, alpha 0.79,
    // and color blended a quarter of the way to the muted tone (0.5 squared). At progress 1 the
    // row is at 90% size and 58% opacity.
    val scale = 1f - (progress * 0.10f); val alpha = 1f - (progress * 0.42f)
    val color = lerp(k.onBackground, k.onSurfaceMuted, progress * progress)
    // pointerInput is keyed on app.key so the gesture detector restarts when a row slot shows a
    // different app.
    Box(Modifier.fillMaxWidth().graphicsLayer { this.alpha = alpha; scaleX = scale; scaleY = scale }
        .pointerInput(app.key) { detectTapGestures(onTap = { onClick() }, onLongPress = { onLongClick(Offset.Zero) }) }.padding(vertical = d.spaceSm)) {
        Text(app.label, color = color, style = KoreTheme.typography.title.copy(fontWeight = FontWeight.Medium), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false, textAlign = TextAlign.Start)
    }
}

/**
 * Shows the time and a long weekday date aligned per setting, with the time text scaled by
 * fontScale; a long press anywhere on the column calls onLongPress.
 */
@Composable
private fun ClockWidgetMinimal(fontScale: Float, alignment: ClockAlignment, onLongPress: () -> Unit) {
    var now by remember { mutableStateOf(Date()) }
    // Refresh at each minute boundary
    LaunchedEffect(Unit) { while (true) { now = Date(); delay(60_000L - (System.currentTimeMillis() % 60_000L)) } }
    val use24h = clockIs24Hour()
    // Recreated only when the 24-hour setting changes; the 12-hour pattern carries no AM/PM
    // marker.
    val timeFmt = remember(use24h) { SimpleDateFormat(if (use24h) "HH:mm" else "h:mm", Locale.getDefault()) }
    val dateFmt = remember { SimpleDateFormat("EEEE, MMM d", Locale.getDefault()) }
    val k = KoreTheme.colors; val t = KoreTheme.typography
    val hAlign = when (alignment) { ClockAlignment.START -> Alignment.Start; ClockAlignment.CENTER -> Alignment.CenterHorizontally; ClockAlignment.END -> Alignment.End }
    Column(modifier = Modifier.fillMaxWidth().pointerInput(Unit) { detectTapGestures(onLongPress = { onLongPress() }) },
        horizontalAlignment = hAlign, verticalArrangement = Arrangement.Top) {
        // fontScale multiplies the theme's clock size, so 1.5 gives text one and a half times the
        // default.
        Text(text = timeFmt.format(now), style = t.clock.copy(fontSize = t.clock.fontSize * fontScale), color = k.onBackground)
        Text(text = dateFmt.format(now), style = KoreTheme.typography.clockDate, color = k.onSurfaceMuted)
    }
}

/**
 * clockHidden removes the clock entirely rather than reserving its space.
 */
@Composable
fun MinimalHome(apps: List<AppInfo>, tasks: List<DashboardTask>, clockSize: ClockSize,
    clockAlignment: ClockAlignment, clockHidden: Boolean, onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit, onEditList: () -> Unit,
    onClockLongPress: () -> Unit, modifier: Modifier = Modifier) {
    val k = KoreTheme.colors; val d = KoreTheme.dimens; val listState = rememberLazyListState()
    // Recomputed only when a different apps list arrives.
    val sorted = remember(apps) { apps.sortedBy { it.label.lowercase() } }
    // Only the first task is shown; an empty list hides the card.
    val nextTask = tasks.firstOrNull()
    // Center of the list viewport, updated as the layout changes
    val viewportCenterState = remember { derivedStateOf {
        val h = listState.layoutInfo
        (h.viewportStartOffset + h.viewportEndOffset) / 2f
    } }
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect { }
    }
    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = d.spaceXl)) {
            Spacer(Modifier.size(d.spaceLg))
            if (!clockHidden) Box(Modifier.fillMaxWidth()) { ClockWidgetMinimal(clockSize.fontScale, clockAlignment, onClockLongPress) }
            // The gap above the card is added only with the card, so no space is left when there
            // is no task.
            if (nextTask != null) { Spacer(Modifier.size(d.spaceMd)); Row(
                modifier = Modifier.fillMaxWidth().koreGlass(RoundedCornerShape(d.radiusLg), tintAlpha = 0.22f)
                    .padding(d.spaceMd),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.Icon(TablerIcons.Calendar, null, tint = k.accent, modifier = Modifier.size(d.iconSize))
                Column(Modifier.padding(start = d.spaceMd)) {
                    Text(stringResource(R.string.dashboard_next), color = k.onSurfaceMuted, style = KoreTheme.typography.caption)
                    Text(nextTask.title, color = k.onSurface, style = KoreTheme.typography.title, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    // The time line appears only when timeMillis is set, and its formatted string
                    // is cached per timestamp.
                    nextTask.timeMillis?.let { Text(remember(it) { SimpleDateFormat("EEE, h:mm a", Locale.getDefault()).format(Date(it)) }, color = k.accent, style = KoreTheme.typography.caption) }
                }
            } }
            Spacer(Modifier.size(d.spaceLg))
            // Padding of 34% of the screen height above and below lets the first and last names
            // scroll to near the center; an 800 dp screen gets 272 dp on each side.
            LazyColumn(Modifier.fillMaxSize(), listState, contentPadding = PaddingValues(vertical = (LocalConfiguration.current.screenHeightDp * 0.34f).dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Keys must be unique per app: LazyColumn rejects duplicate keys, and AppNameRow
                // finds its layout entry by this key.
                items(sorted, key = { it.key }) { a ->
                    AppNameRow(a, listState, viewportCenterState.value, { onAppClick(a) }, { onAppLongClick(a, it) }) }
            }
        }
        // Placed after the Column in the Box, so it draws over the list in the top-right corner as
        // a 40 dp circular touch target.
        Box(Modifier.align(Alignment.TopEnd).padding(all = d.spaceMd).size(40.dp).clip(CircleShape).clickable(onClick = onEditList),
            contentAlignment = Alignment.Center) {
            androidx.compose.material3.Icon(TablerIcons.Pencil, stringResource(R.string.minimal_edit), tint = k.onSurfaceMuted, modifier = Modifier.size(d.iconSize))
        }
    }
}
