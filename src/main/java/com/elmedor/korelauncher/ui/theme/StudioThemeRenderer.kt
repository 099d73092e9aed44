/*
 * Renders one page of a theme document as a Compose canvas, used both as the live launcher surface
 * and inside the editor. StudioThemeCanvas picks the page, keeps a clock state ticking once per
 * second and hands its BoxWithConstraints scope to studioCanvasContent, which draws the
 * background, places every element at fractions of the canvas size, then draws the dock on top.
 * Each element passes through StudioElementBox, which applies rotation and opacity and, when
 * editable, selection, move and resize gestures; StudioElementContent then dispatches on the
 * element kind to the clock, shape, app, grid, list, widget, text or image renderers. The canvas
 * keeps no copy of the document: edits leave through onElementChange as new, normalized elements
 * and come back as a new document.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.ThemePage
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.runtime.key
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

/*
 * Lays out the app icons of a theme element in a grid of rows and columns.
 */
@Composable
private fun StudioAppGrid(
    element: ThemeElement,
    shape: IconShape,
    appMap: Map<String, AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier,
) {
    // mapNotNull drops keys that have no entry in appMap, so a missing app does not leave a hole;
    // later icons move forward to fill its place.
    val icons = element.appKeys.mapNotNull { appMap[it] }
    // element.columns must be positive, because chunked rejects a size of zero or less. For
    // example, 7 icons in 3 columns give rows of 3, 3 and 1.
    val rows = icons.chunked(element.columns)
    // The same gap is used between rows and between cells, and the outer padding is 8 times the
    // spacing. For example, spacing 0.5 gives a 2 + 7 = 9 dp gap and 4 dp of outer padding.
    val space = (2f + element.spacing * 14f).dp
    Column(modifier = modifier.padding((element.spacing * 8f).dp), verticalArrangement = Arrangement.spacedBy(space)) {
        // Each row has weight 1, so the rows share the height equally. The row count comes from
        // the icon count, so fewer icons make taller rows.
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(space),
                verticalAlignment = Alignment.Top,
            ) {
                // Empty cells still take their share of the row so columns stay aligned.
                repeat(element.columns) { column ->
                    Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Cells past the end of a short final row get null here and stay empty.
                        row.getOrNull(column)?.let { app ->
                            StudioAppIcon(app, shape, element.iconScale, element.showLabels, editable, onAppClick, onAppLongClick)
                        }
                    }
                }
            }
        }
    }
}


// Draws one app icon with an optional label; clicks are handled only when not editing.
@Composable
private fun StudioAppIcon(
    info: AppInfo,
    shape: IconShape,
    scale: Float,
    showLabel: Boolean,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // The icon shape is resolved from the document-wide IconShape, so the grid, single-app
    // elements and the dock all clip icons the same way.
    val iconShape = shape.studioIconShape()
    // These are the layout coordinates from the most recent placement. They are held in state so
    // that a long click reads where the icon is now, not where it first appeared.
    var bounds by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Column width is 58 dp times scale, clamped to 34–92 dp. Scale 1 gives 58 dp; scale 0.5 gives
    // 29 dp, which clamps up to 34 dp. In edit mode no click modifier is added, so taps reach the
    // enclosing element box for selection and dragging.
    Column(
        modifier = Modifier
            .width((58f * scale).coerceIn(34f, 92f).dp)
            .onGloballyPositioned { bounds = it }
            .then(
                if (editable) Modifier
                else Modifier.combinedClickable(
                    onClick = { onAppClick(info) },
                    onLongClick = {
                        // Report the icon's center in window coordinates, or zero if not yet laid out
                        val center = bounds?.boundsInWindow()?.center ?: Offset.Zero
                        onAppLongClick(info, center)
                    }
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon size is 42 dp times scale, clamped to 25–74 dp. For a dock with dockIconScale 1,
        // the scale passed is 0.82, giving about 34.4 dp.
        val iconSize = (42f * scale).coerceIn(25f, 74f).dp
        val icon = info.icon
        if (icon != null) {
            // The painter is kept until a different bitmap object arrives, so recompositions do
            // not wrap the same image again.
            val painter = remember(icon) { BitmapPainter(icon) }
            Image(
                painter = painter,
                contentDescription = info.label,
                modifier = Modifier
                    .size(iconSize)
                    .clip(iconShape),
                contentScale = ContentScale.Fit
            )
        } else {
            // With no icon, a translucent placeholder of the same size and shape keeps the label
            // and the grid spacing unchanged.
            Box(
                modifier = Modifier
                    .size(iconSize)
                    .clip(iconShape)
                    .background(Color.White.copy(alpha = 0.24f))
            )
        }
        // The label fills the column width on one line with an ellipsis. Its size is 9 sp times
        // scale, clamped to 7–14 sp.
        if (showLabel) {
            Text(
                text = info.label,
                modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
                color = Color.White,
                fontSize = (9f * scale).coerceIn(7f, 14f).sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}


// Clock element: formats the time, hour, minute and date and lays them out in a box.
@Composable
private fun StudioClock(
    element: ThemeElement,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String?,
    modifier: Modifier
) {
    // The default locale is read on every composition and feeds all four formatters below.
    val locale = Locale.getDefault()
    // The 12-hour pattern has no AM/PM marker, so it shows only hour and minute.
    val timePattern = if (element.use24Hour) "HH:mm" else "h:mm"
    // Formatted strings are only recomputed when the second (or minute for the date) changes.
    val timeText = remember(now.time / 1000L, element.use24Hour) {
        // The formatter is built inside the remember block, so it is created only when the second
        // or the 24-hour setting changes, not on every recomposition.
        SimpleDateFormat(timePattern, locale).format(now)
    }
    val hourText = remember(now.time / 1000L, element.use24Hour) {
        SimpleDateFormat(if (element.use24Hour) "HH" else "h", locale).format(now)
    }
    // Minutes look the same in both hour modes, so use24Hour is not part of this key.
    val minuteText = remember(now.time / 1000L) {
        SimpleDateFormat("mm", locale).format(now)
    }
    // Dividing by 60000 makes the key the whole minute. For example, a timestamp of 125000 ms
    // gives second key 125 and minute key 2, so the date is reformatted at most once a minute.
    val dateText = remember(now.time / 60000L) {
        SimpleDateFormat("EEEE, MMM d", locale).format(now)
    }
    val color = Color(element.color)

    // BoxWithConstraints exposes the element's maxWidth and maxHeight, which StudioClockContent
    // uses to size the text to the box.
    BoxWithConstraints(modifier = modifier) {
        StudioClockContent(element, color, dateText, locale, timeText, weatherTempC, weatherDescription, hourText, minuteText, now)
    }
}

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
    // Base size is 49% of the smaller side, with the dp value used as sp and clamped to 22–84. A
    // 120×60 dp box gives 29.4 sp; a 300×200 dp box gives 98, which clamps to 84.
    val clockSize = (minOf(maxWidth, maxHeight).value * 0.49f).coerceIn(22f, 84f).sp
    when (element.clockPreset) {
        StudioClockPreset.EDITORIAL -> {
            // This preset ignores clockSize and scales with width alone, without clamping. A 200
            // dp wide box gives 50 sp.
            val fontSize = (maxWidth.value / 4f).sp
            // A box taller than it is wide splits hour and minute onto separate lines; otherwise
            // the combined time string is used.
            val tall = maxHeight > maxWidth
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (tall) {
                    // Tall boxes stack the hour above the minute.
                    Text(text = hourText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
                    Text(text = minuteText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
                } else {
                    Text(text = timeText, color = color, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
                }
                // This preset does not check showDate or showWeather. The date always appears, and
                // the weather line appears whenever a temperature is known.
                Text(text = dateText.uppercase(locale), color = color)
                if (temperature != null) {
                    Text(
                        text = listOfNotNull("$temperature\u00B0C", conditionText).joinToString(" \u00B7 "),
                        color = color
                    )
                }
            }
        }
        StudioClockPreset.MINIMAL -> {
            // The minimal layout is aligned to the left edge and centered vertically inside the
            // BoxWithConstraints.
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                if (element.showDate) {
                    Text(dateText.uppercase(locale), color = color.copy(alpha = 0.72f), fontSize = 10.sp, letterSpacing = 1.4.sp)
                }
                // Setting lineHeight equal to the font size removes the default extra leading
                // around the large time.
                Text(timeText, color = color, fontSize = clockSize, fontWeight = FontWeight.Light, lineHeight = clockSize)
                if (element.showWeather) {
                    // With no temperature this shows "--°". The condition follows after two
                    // spaces, or nothing when it is null.
                    Text(
                        "${temperature?.toString()?.plus("°") ?: "--°"}  ${conditionText ?: ""}",
                        color = color.copy(alpha = 0.72f),
                        fontSize = 11.sp,
                    )
                }
            }
        }
        StudioClockPreset.STACKED -> {
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The hour uses the full clockSize. The minute beside it is 55% of that size, so
                // 40 sp gives 22 sp.
                Text(hourText, color = color, fontSize = clockSize, fontWeight = FontWeight.Black, lineHeight = clockSize)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(minuteText, color = color.copy(alpha = 0.74f), fontSize = (clockSize.value * 0.55f).sp, lineHeight = (clockSize.value * 0.55f).sp)
                    if (element.showDate) {
                        // The weekday abbreviation is formatted from the date parameter on every
                        // composition; it is not remembered like the other strings.
                        Text(SimpleDateFormat("EEE", locale).format(date).uppercase(locale), color = color, fontSize = 9.sp)
                    }
                }
            }
        }
        StudioClockPreset.SPLIT -> {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Hour and minute each take weight 1, so the divider stays centered. The hour is
                // right-aligned toward it and the minute sits left-aligned after it.
                Text(hourText, color = color, fontSize = clockSize, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                // The divider's height is qualified to the BoxWithConstraints scope, because
                // maxHeight is not available in the Row scope. It is 2 dp wide and 58% of the box
                // height.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .width(2.dp)
                        .height(this@StudioClockContent.maxHeight * 0.58f)
                        .background(color.copy(alpha = 0.55f)),
                )
                Text(minuteText, color = color, fontSize = clockSize, fontWeight = FontWeight.Light, modifier = Modifier.weight(1f))
            }
        }
        StudioClockPreset.TERMINAL -> {
            // This preset uses the monospace family, so the digits keep a fixed width and the time
            // does not shift as it changes.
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
        StudioClockPreset.OUTLINED -> {
            // The outline fills the whole element box with 20 dp corners. This preset shows only
            // the time and ignores showDate.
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


// Dock renderer of the studio theme: picks the dock apps from the document's keys
// (falling back to the first four apps, at most six shown), then draws them in a
// framed, rounded row.
@Composable
internal fun StudioDock(
    document: ThemeDocument,
    apps: List<AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier
) {
    // The key map is rebuilt only when apps changes, compared by equality.
    val byKey = remember(apps) { apps.associateBy { it.key } }
    // Keys with no matching app are dropped. If none resolve, the first four apps are used
    // instead, and the list is capped at six. An empty app list gives an empty dock bar.
    val docked = document.dockAppKeys.mapNotNull { byKey[it] }.ifEmpty { apps.take(4) }.take(6)
    // Corner radius is 14 + 24 × dockCorner dp. For example, 0.5 gives 26 dp; the same shape is
    // used for the clip and the border.
    val corner = (14 + document.dockCorner * 24).dp
    // Background alpha is 0.10 + 0.62 × dockOpacity, clamped to 0.08–0.78. Opacity 0 gives 0.10,
    // and opacity 1 gives 0.72.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(corner))
            .background(Color.Black.copy((0.10f + document.dockOpacity * 0.62f).coerceIn(0.08f, 0.78f)))
            .border(1.dp, Color.White.copy(0.20f), RoundedCornerShape(corner))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dock icons never show labels and are drawn at 82% of dockIconScale.
        docked.forEach { app ->
            StudioAppIcon(
                app,
                document.iconShape,
                document.dockIconScale * 0.82f,
                false,
                editable,
                onAppClick,
                onAppLongClick
            )
        }
    }
}


// Draws one theme element on the studio canvas. When editable it can be selected and dragged;
// a selected element gets an outline and, unless the layout is locked, a resize handle.
@Composable
private fun StudioElementBox(
    element: ThemeElement,
    document: ThemeDocument,
    appMap: Map<String, AppInfo>,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String?,
    editable: Boolean,
    selected: Boolean,
    canvasWidthPx: Float,
    canvasHeightPx: Float,
    onSelect: () -> Unit,
    onChange: (ThemeElement, Boolean) -> Unit,
    onGestureStart: () -> Unit,
    onGestureEnd: () -> Unit,
    onGestureCancel: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The pointer-input blocks are keyed only on id and lock state, so they keep running across
    // recompositions. Reading the latest element here keeps each drag delta adding to the current
    // position rather than the one captured when the gesture began; the latest canvas size
    // likewise scales each delta by the size the canvas has now.
    val latestElement by rememberUpdatedState(element)
    // The canvas size is read through updated state for the same reason as the element. A resize
    // during a drag changes how the following deltas are scaled.
    val latestWidthPx by rememberUpdatedState(canvasWidthPx)
    val latestHeightPx by rememberUpdatedState(canvasHeightPx)

    // Modifier order matters here. The graphics layer comes first, so the outline, the hit area
    // and the resize handle all rotate and fade with the element. The padding comes last, so
    // content is inset by 3 dp only while the selection border is drawn.
    Box(
        modifier = modifier
            .graphicsLayer { applyElementLayer(element, this) }
            .then(
                if (editable && selected) Modifier.border(1.5.dp, document.accent.light, RoundedCornerShape(12.dp)) else Modifier
            )
            .then(
                if (editable) Modifier
                    .clickable(onClick = onSelect)
                    .pointerInput(element.id, document.layoutLocked) {
                        // With the layout locked, the gesture block returns at once, so nothing
                        // can be dragged, but the clickable above still selects. Because
                        // layoutLocked is a key, toggling it restarts this block.
                        if (document.layoutLocked) return@pointerInput
                        // The drag starts the host's gesture and also selects the element. This
                        // lets an unselected element be dragged directly. Each delta is rotated by
                        // the element's rotation, because input placed after the graphics layer
                        // arrives in the rotated frame; rotating it back gives canvas axes. At
                        // 90°, a local drag of (10, 0) px becomes (0, 10). Dividing by canvas
                        // pixels turns it into a fraction, so 54 px on a 1080 px canvas is 0.05.
                        detectDragGestures(
                            onDragStart = {
                                onGestureStart()
                                onSelect()
                            },
                            onDragEnd = { onGestureEnd() },
                            onDragCancel = { onGestureCancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                val current = latestElement
                                val radians = current.rotation / 180f * PI.toFloat()
                                val dx = dragAmount.x * cos(radians) - dragAmount.y * sin(radians)
                                val dy = dragAmount.x * sin(radians) + dragAmount.y * cos(radians)
                                onChange(
                                    current.copy(
                                        x = current.x + dx / latestWidthPx,
                                        y = current.y + dy / latestHeightPx
                                    ).normalized(),
                                    false
                                )
                            }
                        )
                    }
                else Modifier
            )
            .padding(if (editable && selected) 3.dp else 0.dp)
    ) {
        // The content fills the box, which was already sized from the element's width and height
        // fractions.
        StudioElementContent(
            element = element,
            document = document,
            appMap = appMap,
            now = now,
            weatherTempC = weatherTempC,
            weatherDescription = weatherDescription,
            editable = editable,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onOpenSearch = onOpenSearch,
            modifier = Modifier.fillMaxSize()
        )

        // The resize handle appears only for a selected element in an editable, unlocked canvas.
        // The 8 dp offset places it partly outside the bottom-right corner.
        if (editable && selected && !document.layoutLocked) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(8.dp, 8.dp)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(document.accent.light)
                    .border(2.dp, Color.White, CircleShape)
                    .pointerInput(element.id) {
                        // Unlike moving, resizing does not rotate the delta. Width and height grow
                        // by the raw pixel delta as a fraction of the canvas, so dragging 108 px
                        // right on a 1080 px wide canvas adds 0.1 to width.
                        detectDragGestures(
                            onDragStart = { onGestureStart() },
                            onDragEnd = { onGestureEnd() },
                            onDragCancel = { onGestureCancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                val current = latestElement
                                onChange(
                                    current.copy(
                                        width = current.width + dragAmount.x / latestWidthPx,
                                        height = current.height + dragAmount.y / latestHeightPx
                                    ).normalized(),
                                    false
                                )
                            }
                        )
                    }
            )
        }
    }
}


/**
 * Chooses the renderer for one element from its kind and passes the box-filling modifier to it.
 * Kinds that can have nothing to show, such as a missing app or a blank image source, draw nothing
 * at all.
 */
@Composable
private fun StudioElementContent(
    element: ThemeElement,
    document: ThemeDocument,
    appMap: Map<String, AppInfo>,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String?,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    when (element.kind) {
        StudioElementKind.CLOCK -> StudioClock(element, now, weatherTempC, weatherDescription, modifier)
        StudioElementKind.SHAPE -> StudioShape(element, modifier)
        StudioElementKind.APP -> {
            // Apps that are no longer installed are simply not drawn
            appMap[element.appKey]?.let { info ->
                Box(modifier, contentAlignment = Alignment.Center) {
                    StudioAppIcon(info, document.iconShape, element.iconScale, element.showLabels, editable, onAppClick, onAppLongClick)
                }
            }
        }
        // The grid takes the document-wide icon shape, so every grid matches the dock's icon
        // clipping.
        StudioElementKind.APP_GRID -> StudioAppGrid(element, document.iconShape, appMap, editable, onAppClick, onAppLongClick, modifier)
        StudioElementKind.APP_LIST -> StudioAppList(element, appMap, editable, onAppClick, onAppLongClick, modifier)
        StudioElementKind.WIDGET -> StudioWidget(element, weatherTempC, weatherDescription, onOpenSearch, modifier)
        StudioElementKind.TEXT -> {
            // Text is drawn at a fixed 22 sp in the element's color, limited to three lines with
            // an ellipsis; the box size does not affect the font.
            Box(modifier, contentAlignment = Alignment.CenterStart) {
                // A blank text element shows a placeholder so it stays visible
                Text(
                    element.text.ifBlank { "Text" },
                    color = Color(element.color),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
        }
        StudioElementKind.IMAGE -> {
            // A blank source draws nothing. Otherwise Coil loads the image asynchronously, and it
            // is cropped to fill the box with 18 dp rounded corners.
            if (element.imageSource.isNotBlank()) {
                AsyncImage(
                    model = element.imageSource,
                    contentDescription = null,
                    modifier = modifier.clip(RoundedCornerShape(18.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}


// Draws the procedural theme background: the blob layout is derived from the background seed
// and the chosen background style is painted on a canvas.
@Composable
internal fun StudioProceduralBackground(
    background: ThemeBackground,
    colors: List<Color>,
    modifier: Modifier,
) {
    // Every gradient below needs at least two colors. An empty list falls back to two built-in
    // colors, and a single color is duplicated.
    val palette = colors.ifEmpty { listOf(Color(0xFF171A21), Color(0xFF3B2F28)) }.let { if (it.size == 1) it + it else it }
    // Blobs are generated from a seeded Random, so the same seed always gives the same layout.
    // They are regenerated when the seed or the palette size changes, which keeps every stored
    // palette index in range.
    val blobSeeds = remember(background.seed, palette.size) {
        val random = Random(background.seed)
        // Each of the nine blobs stores an x fraction, a y fraction, a radius fraction between
        // 0.18 and 0.52, and a palette index held as a float. BLOBS draws all nine, and EXPRESSIVE
        // draws the first five.
        List(9) {
            floatArrayOf(
                random.nextFloat(),
                random.nextFloat(),
                0.18f + random.nextFloat() * 0.34f,
                random.nextInt(palette.size).toFloat(),
            )
        }
    }

    Canvas(modifier = modifier) {
        // The angle in degrees becomes a unit direction vector, which GRADIENT uses for its axis
        // and DIAGONAL uses through its sine.
        val angle = background.angle / 180f * PI.toFloat()
        val direction = Offset(cos(angle), sin(angle))
        // The gradient runs from center minus direction × span to center plus direction × span. On
        // a 1080×2400 canvas, span is 1728, so at 90° it runs from y = −528 to y = 2928, which is
        // past both edges.
        val span = size.maxDimension * 0.72f
        val center = Offset(size.width / 2f, size.height / 2f)
        when (background.kind) {
            StudioBackgroundKind.GRADIENT -> {
                drawRect(
                    brush = Brush.linearGradient(
                        colors = palette,
                        start = center - direction * span,
                        end = center + direction * span,
                    ),
                )
            }
            StudioBackgroundKind.DIAGONAL -> {
                drawRect(palette.first())
                // split is a fraction of the height, and tilt raises the left end and lowers the
                // right end of the dividing line. For a 1000×2000 canvas with split 0.5 at 30°,
                // tilt is 275, giving y = 725 on the left and y = 1275 on the right, both clamped
                // to the canvas.
                val split = size.height * background.split
                val tilt = sin(angle) * size.width * 0.55f

                val shape = Path().apply {
                    moveTo(0f, (split - tilt).coerceIn(0f, size.height))
                    lineTo(size.width, (split + tilt).coerceIn(0f, size.height))
                    lineTo(size.width, size.height)
                    lineTo(0f, size.height)
                    close()
                }
                // The second color fills everything below the tilted line. getOrElse is only a
                // guard, because the palette already has two or more colors here.
                drawPath(shape, palette.getOrElse(1) { palette.first() })
                // With a third color, a translucent seam band is drawn along the line, reaching
                // 3.5% of the height above it and 2.5% below it.
                if (palette.size > 2) {
                    val seam = Path().apply {
                        moveTo(0f, (split - tilt - size.height * 0.035f).coerceIn(0f, size.height))
                        lineTo(size.width, (split + tilt - size.height * 0.035f).coerceIn(0f, size.height))
                        lineTo(size.width, (split + tilt + size.height * 0.025f).coerceIn(0f, size.height))
                        lineTo(0f, (split - tilt + size.height * 0.025f).coerceIn(0f, size.height))
                        close()
                    }
                    drawPath(seam, palette[2].copy(alpha = 0.74f))
                }
            }
            StudioBackgroundKind.BLOBS -> {
                // The base gradient uses the first two colors with the default start and end
                // offsets, and the circles are drawn on top of it.
                drawRect(Brush.linearGradient(palette.take(2)))
                blobSeeds.forEach { blob ->
                    drawCircle(
                        color = palette[blob[3].toInt()].copy(alpha = 0.78f),
                        radius = blob[2] * size.minDimension,
                        center = Offset(blob[0] * size.width, blob[1] * size.height),
                    )
                }
            }
            StudioBackgroundKind.EXPRESSIVE -> {
                drawRect(
                    brush = Brush.linearGradient(
                        colors = palette,
                        start = Offset.Zero,
                        end = Offset(size.width, size.height),
                    ),
                )
                // Alternate circles and rounded bars for the first five blobs.
                blobSeeds.take(5).forEachIndexed { index, blob ->
                    val blobCenter = Offset(blob[0] * size.width, blob[1] * size.height)
                    val radius = blob[2] * size.minDimension
                    // Even indexes draw circles. Odd indexes draw rounded bars 2r wide and 0.9r
                    // tall, centered on the blob, whose corner radius r makes the ends fully
                    // round.
                    if (index % 2 == 0) {
                        drawCircle(palette[blob[3].toInt()].copy(alpha = 0.72f), radius, blobCenter)
                    } else {
                        drawRoundRect(
                            color = palette[blob[3].toInt()].copy(alpha = 0.66f),
                            topLeft = blobCenter - Offset(radius, radius * 0.45f),
                            size = androidx.compose.ui.geometry.Size(radius * 2f, radius * 0.9f),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius, radius),
                        )
                    }
                }
                // Four translucent curves are drawn at 16%, 37%, 58% and 79% of the height, with
                // stroke widths of 3 to 6 px. They start and end 20 px beyond the edges so no gap
                // shows, and their bends use fixed pixel offsets that do not scale with the
                // canvas.
                repeat(4) { band ->
                    val y = size.height * (0.16f + band * 0.21f)
                    drawPath(
                        path = Path().apply {
                            moveTo(-20f, y)
                            cubicTo(size.width * 0.28f, y - 54f, size.width * 0.66f, y + 62f, size.width + 20f, y - 12f)
                        },
                        color = Color.White.copy(alpha = 0.2f),
                        style = Stroke(width = 3f + band),
                    )
                }
            }
            // For the IMAGE kind, this canvas only paints a palette gradient.
            StudioBackgroundKind.IMAGE -> drawRect(Brush.linearGradient(palette))
        }
    }
}


// Draws a single studio shape element on a canvas, selected by its shape kind.
@Composable
private fun StudioShape(
    element: ThemeElement,
    modifier: Modifier,
) {
    Canvas(modifier = modifier) {
        val color = Color(element.color)
        // One path is shared by the kinds built from lines and curves. The primitive kinds leave
        // it empty.
        val path = Path()
        when (element.shapeKind) {
            StudioShapeKind.CIRCLE -> {
                // The oval fills the whole box, so a box that is not square gives an ellipse.
                drawOval(color = color)
            }
            StudioShapeKind.SQUIRCLE -> {
                // Corner radius is 28% of the smaller side; a fully round end needs 50%, as the
                // pill uses below.
                val radius = minOf(size.width, size.height) * 0.28f
                drawRoundRect(color = color, cornerRadius = CornerRadius(radius, radius))
            }
            StudioShapeKind.PILL -> {
                val radius = minOf(size.width, size.height) / 2f
                drawRoundRect(color = color, cornerRadius = CornerRadius(radius, radius))
            }
            StudioShapeKind.ARCH -> {
                // The arch's straight sides rise to 48% of the height. The curve's control points
                // sit 10% above the top edge, so the rounded crown just reaches the top of the
                // box.
                path.moveTo(0f, size.height)
                path.lineTo(0f, size.height * 0.48f)
                path.cubicTo(
                    0f,
                    -size.height * 0.10f,
                    size.width,
                    -size.height * 0.10f,
                    size.width,
                    size.height * 0.48f,
                )
                path.lineTo(size.width, size.height)
                path.close()
                drawPath(path, color)
            }
            StudioShapeKind.CLOVER -> {
                // Four circles of radius 31% of the smaller side sit at the 34% and 66% positions.
                // Their overlap forms one four-lobed shape.
                val radius = minOf(size.width, size.height) * 0.31f
                drawCircle(color, radius, center = Offset(size.width * 0.34f, size.height * 0.34f))
                drawCircle(color, radius, center = Offset(size.width * 0.66f, size.height * 0.34f))
                drawCircle(color, radius, center = Offset(size.width * 0.34f, size.height * 0.66f))
                drawCircle(color, radius, center = Offset(size.width * 0.66f, size.height * 0.66f))
            }
            StudioShapeKind.BURST -> {
                // Star outline alternating between outer and inner radius.
                val center = Offset(size.width / 2f, size.height / 2f)
                // Eighteen points spaced π/9, which is 20°, apart alternate between 50% and 34% of
                // the smaller side, giving a nine-pointed star. For example, index 1 is at 20° on
                // the inner radius.
                repeat(18) { index ->
                    val angle = PI.toFloat() * index / 9f
                    val radius = if (index % 2 == 0) {
                        minOf(size.width, size.height) * 0.50f
                    } else {
                        minOf(size.width, size.height) * 0.34f
                    }
                    val point = center + Offset(cos(angle), sin(angle)) * radius
                    if (index == 0) {
                        path.moveTo(point.x, point.y)
                    } else {
                        path.lineTo(point.x, point.y)
                    }
                }
                path.close()
                drawPath(path, color)
            }
            StudioShapeKind.WAVE -> {
                // The top edge starts at 34% of the height on the left and is made of two cubic
                // curves ending at the top-right corner. The path is then closed along the bottom,
                // so the area below the wave is filled.
                path.moveTo(0f, size.height * 0.34f)
                path.cubicTo(
                    size.width * 0.25f,
                    0f,
                    size.width * 0.32f,
                    size.height,
                    size.width * 0.58f,
                    size.height * 0.56f,
                )
                path.cubicTo(
                    size.width * 0.78f,
                    size.height * 0.20f,
                    size.width * 0.88f,
                    size.height * 0.28f,
                    size.width,
                    0f,
                )
                path.lineTo(size.width, size.height)
                path.lineTo(0f, size.height)
                path.close()
                drawPath(path, color)
            }
        }
    }
}


// Lays out the chosen theme page, keeps the clock state ticking, and wires the editing callbacks.
@Composable
fun StudioThemeCanvas(
    document: ThemeDocument,
    pageIndex: Int,
    apps: List<AppInfo>,
    weatherTempC: Int? = null,
    weatherDescription: String? = null,
    editable: Boolean = false,
    selectedElementId: String? = null,
    onSelectElement: (String) -> Unit = {},
    onElementChange: (ThemeElement, Boolean) -> Unit = { _, _ -> },
    onGestureStart: () -> Unit = {},
    onGestureEnd: () -> Unit = {},
    onGestureCancel: () -> Unit = {},
    onAppClick: (AppInfo) -> Unit = {},
    onAppLongClick: (AppInfo, Offset) -> Unit = { _, _ -> },
    onOpenSearch: () -> Unit = {},
    drawBackground: Boolean = true,
    drawDock: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // An out-of-range index falls back to the first page. The document must have at least one
    // page, because first() throws on an empty list.
    val page = document.pages.getOrNull(pageIndex) ?: document.pages.first()
    val appByKey = remember(apps) { apps.associateBy { it.key } }
    // The state object, not its value, is passed down. The value is read in studioCanvasContent,
    // so each tick recomposes the page content rather than this function.
    val now = remember { mutableStateOf(Date()) }

    // Update the clock once per second.
    LaunchedEffect(Unit) {
        // The loop runs as long as the canvas is composed and is cancelled when it leaves. Each
        // step waits one second after updating, and the clock text is keyed to the second.
        while (true) {
            setNow(now, Date())
            delay(1_000L)
        }
    }

    // clipToBounds keeps elements dragged partly off the canvas, and the resize handle, from
    // drawing outside it. In edit mode, a tap on empty canvas clears the selection, while element
    // clickables handle taps on elements first.
    BoxWithConstraints(
        modifier = modifier
            .clipToBounds()
            .then(if (editable) Modifier.clickable { clearSelection(onSelectElement) } else Modifier),
    ) {
        studioCanvasContent(
            drawBackground = drawBackground,
            document = document,
            page = page,
            drawDock = drawDock,
            apps = apps,
            editable = editable,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            appByKey = appByKey,
            weatherTempC = weatherTempC,
            weatherDescription = weatherDescription,
            selectedElementId = selectedElementId,
            onSelectElement = onSelectElement,
            onElementChange = onElementChange,
            onGestureStart = onGestureStart,
            onGestureEnd = onGestureEnd,
            onGestureCancel = onGestureCancel,
            onOpenSearch = onOpenSearch,
            now = now,
            scope = this,
        )
    }
}

private fun setNow(state: MutableState<Date>, now: Date) {
    state.value = now
}

/** An element's rotation (degrees) and opacity, applied to its whole box. */
private fun applyElementLayer(element: ThemeElement, layer: GraphicsLayerScope) {
    // Rotation uses the layer's default pivot at the center, so elements rotate in place.
    layer.rotationZ = element.rotation
    layer.alpha = element.opacity
}

/** A tap on the empty canvas: no element stays selected (the editor reads "" as none). */
private fun clearSelection(onSelectElement: (String) -> Unit) = onSelectElement("")

/**
 * One page of the canvas inside [scope]: the background, each element placed at its canvas
 * fractions (x, y, width, height of the box), then the dock, each as asked.
 */
@Composable
private fun studioCanvasContent(
    drawBackground: Boolean,
    document: ThemeDocument,
    page: ThemePage,
    drawDock: Boolean,
    apps: List<AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    appByKey: Map<String, AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    selectedElementId: String?,
    onSelectElement: (String) -> Unit,
    onElementChange: (ThemeElement, Boolean) -> Unit,
    onGestureStart: () -> Unit,
    onGestureEnd: () -> Unit,
    onGestureCancel: () -> Unit,
    onOpenSearch: () -> Unit,
    now: MutableState<Date>,
    scope: BoxWithConstraintsScope,
) = with(scope) {
    // Children are drawn in order, so the background sits behind everything, later page elements
    // stack over earlier ones, and the dock is drawn last on top.
    if (drawBackground) StudioThemeBackground(document.background, Modifier.matchParentSize())
    // Pixel sizes from the constraints are used for drag math, while the dp maxWidth and maxHeight
    // place elements below.
    val widthPx = constraints.maxWidth.toFloat()
    val heightPx = constraints.maxHeight.toFloat()
    for (element in page.elements) {
        // Keying by id keeps each element's remembered state and running gesture handlers attached
        // to the same element when the list is reordered, grows or shrinks.
        key(element.id) {
            // Placement multiplies the fractions by the canvas size. On a 400×800 dp canvas, x
            // 0.1, y 0.25, width 0.5 and height 0.2 give an offset of (40, 200) and a size of
            // 200×160 dp.
            StudioElementBox(
                element = element,
                document = document,
                appMap = appByKey,
                now = now.value,
                weatherTempC = weatherTempC,
                weatherDescription = weatherDescription,
                editable = editable,
                selected = element.id == selectedElementId,
                canvasWidthPx = widthPx,
                canvasHeightPx = heightPx,
                onSelect = { onSelectElement(element.id) },
                onChange = onElementChange,
                onGestureStart = onGestureStart,
                onGestureEnd = onGestureEnd,
                onGestureCancel = onGestureCancel,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                onOpenSearch = onOpenSearch,
                modifier = Modifier
                    .offset(x = maxWidth * element.x, y = maxHeight * element.y)
                    .size(width = maxWidth * element.width, height = maxHeight * element.height),
            )
        }
    }
    // The dock needs both the caller's drawDock flag and the document's showDock setting. It is
    // pinned to the bottom center with side and bottom insets.
    if (drawDock && document.showDock) {
        StudioDock(
            document = document,
            apps = apps,
            editable = editable,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 20.dp, vertical = 14.dp),
        )
    }
}


// Draws the studio widget card, choosing its content from the widget kind.
@Composable
private fun StudioWidget(
    element: ThemeElement,
    weatherTempC: Int?,
    weatherDescription: String?,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    // Read once; falls back to 82 when the level is unavailable or out of range.
    val batteryLevel = remember {
        // The safe cast yields null when the service is not a BatteryManager, and that null path
        // ends at the fallback value.
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        manager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 } ?: 82
    }
    val shape = RoundedCornerShape(22.dp)
    // The click sits inside the clip, so its ripple keeps the rounded shape. Padding comes after
    // the click, so the whole card, including the inset area, reacts to taps.
    val base = modifier
        .clip(shape)
        .background(Color(element.secondaryColor))
        .border(1.dp, Color.White.copy(alpha = 0.18f), shape)
        .then(
            if (element.widgetKind == StudioWidgetKind.SEARCH) {
                // Only the search widget is clickable; it calls onOpenSearch, which the canvas
                // receives from its caller.
                Modifier.clickable(onClick = onOpenSearch)
            } else Modifier
        )
        .padding(horizontal = 16.dp, vertical = 12.dp)

    val color = Color(element.color)
    Row(
        modifier = base,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        when (element.widgetKind) {
            StudioWidgetKind.WEATHER -> {
                Icon(TablerIcons.Cloud, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    // A missing temperature shows "--°", and a missing description shows
                    // "Weather".
                    Text("${weatherTempC?.let { "$it°" } ?: "--°"}", color = color, fontWeight = FontWeight.Bold, fontSize = 23.sp)
                    Text(weatherDescription ?: "Weather", color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.SEARCH -> {
                Icon(TablerIcons.Search, null, tint = color, modifier = Modifier.size(22.dp))
                Text("Search apps", color = color.copy(alpha = 0.78f), fontSize = 14.sp)
            }
            StudioWidgetKind.BATTERY -> {
                Icon(TablerIcons.Battery, null, tint = color, modifier = Modifier.size(24.dp))
                // The battery level stays at its first reading while this widget is composed,
                // because the value is remembered without a key.
                Text("$batteryLevel%", color = color, fontWeight = FontWeight.Bold, fontSize = 22.sp)
            }
            StudioWidgetKind.MUSIC -> {
                Icon(TablerIcons.Music, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    Text("Now playing", color = color, fontWeight = FontWeight.Bold)
                    Text("Tap your music app", color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.CALENDAR -> {
                Icon(TablerIcons.CalendarEvent, null, tint = color, modifier = Modifier.size(24.dp))
                Column {
                    // The calendar widget formats a fresh Date on each composition rather than
                    // using the canvas clock. Its text changes only when this widget recomposes.
                    Text(SimpleDateFormat("EEEE", Locale.getDefault()).format(Date()), color = color, fontWeight = FontWeight.Bold)
                    Text(SimpleDateFormat("MMMM d", Locale.getDefault()).format(Date()), color = color.copy(alpha = 0.68f), fontSize = 11.sp)
                }
            }
            StudioWidgetKind.SYSTEM -> {
                // The system widget shows the element's text, or a fixed label when that text is
                // blank.
                Text(element.text.ifBlank { "System widget" }, color = color, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
