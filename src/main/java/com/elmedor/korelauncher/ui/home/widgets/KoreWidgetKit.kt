/*
 * Supplies the shared pieces that Kore home-screen widgets are built from: a tile scaffold, colour
 * palettes, dot-matrix drawing primitives and composable state holders for device data.
 * KoreWidgetScaffold reads the style and override composition locals and takes its fill and ink
 * from koreWidgetPalette. It clips to the shape from rememberKoreWidgetCornerShape, turns its
 * measured box into a KoreWidgetSize through koreWidgetSize, and hands size, fill and ink to the
 * widget body. The remember* functions turn battery, media, usage, calendar and weather sources
 * into Compose state, several through rememberPolled so that sampling stops while the host
 * lifecycle is below STARTED. Every one of them checks LocalNativeWidgetPreview first and returns
 * fixed or empty values in preview without reading the device.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.BatteryManager
import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.AppUsage
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/*
 * Shared building blocks for Kore home-screen widgets: tile scaffold, palettes,
 * dot-matrix drawing and polled data sources.
 */

val LocalKoreWidgetStyle = staticCompositionLocalOf { KoreWidgetStyle() }
/**
 * Both locals are static, so providing a new style or override recomposes everything below the
 * provider rather than only the readers; their defaults are the no-argument instances.
 */
val LocalKoreWidgetOverride = staticCompositionLocalOf { KoreWidgetOverride() }

/** Dot-matrix glyph cell: 5 columns by 7 rows. */
private const val GLYPH_COLS = 5
private const val GLYPH_ROWS = 7

/**
 * Compact 5x7 bitmaps for every glyph the dot-matrix body might use.
 * Each Int is 5 bits wide; bit 4 = leftmost column. Rows go top to bottom.
 * Unknown chars fall back to an empty cell so layout never shifts.
 */
private val DOT_GLYPHS: Map<Char, IntArray> = mapOf(
    '0' to intArrayOf(0b01110, 0b10001, 0b10011, 0b10101, 0b11001, 0b10001, 0b01110),
    '1' to intArrayOf(0b00100, 0b01100, 0b00100, 0b00100, 0b00100, 0b00100, 0b01110),
    '2' to intArrayOf(0b01110, 0b10001, 0b00001, 0b00010, 0b00100, 0b01000, 0b11111),
    '3' to intArrayOf(0b11111, 0b00010, 0b00100, 0b00010, 0b00001, 0b10001, 0b01110),
    '4' to intArrayOf(0b00010, 0b00110, 0b01010, 0b10010, 0b11111, 0b00010, 0b00010),
    '5' to intArrayOf(0b11111, 0b10000, 0b11110, 0b00001, 0b00001, 0b10001, 0b01110),
    '6' to intArrayOf(0b00110, 0b01000, 0b10000, 0b11110, 0b10001, 0b10001, 0b01110),
    '7' to intArrayOf(0b11111, 0b00001, 0b00010, 0b00100, 0b01000, 0b01000, 0b01000),
    '8' to intArrayOf(0b01110, 0b10001, 0b10001, 0b01110, 0b10001, 0b10001, 0b01110),
    '9' to intArrayOf(0b01110, 0b10001, 0b10001, 0b01111, 0b00001, 0b00010, 0b01100),
    ':' to intArrayOf(0b00000, 0b00100, 0b00100, 0b00000, 0b00100, 0b00100, 0b00000),
    '.' to intArrayOf(0b00000, 0b00000, 0b00000, 0b00000, 0b00000, 0b01100, 0b01100),
    '-' to intArrayOf(0b00000, 0b00000, 0b00000, 0b11111, 0b00000, 0b00000, 0b00000),
    '/' to intArrayOf(0b00001, 0b00010, 0b00010, 0b00100, 0b01000, 0b01000, 0b10000),
    '%' to intArrayOf(0b11001, 0b11001, 0b00010, 0b00100, 0b01000, 0b10011, 0b10011),
    '°' to intArrayOf(0b01100, 0b10010, 0b10010, 0b01100, 0b00000, 0b00000, 0b00000),
    'H' to intArrayOf(0b10001, 0b10001, 0b10001, 0b11111, 0b10001, 0b10001, 0b10001),
    'M' to intArrayOf(0b10001, 0b11011, 0b10101, 0b10101, 0b10001, 0b10001, 0b10001),
    'S' to intArrayOf(0b01110, 0b10001, 0b10000, 0b01110, 0b00001, 0b10001, 0b01110),
    ' ' to intArrayOf(0, 0, 0, 0, 0, 0, 0),
)

/** Nominal grid cell size used to estimate how many columns/rows a widget spans. */
private val COL_UNIT: Dp = 84.dp
private val ROW_UNIT: Dp = 88.dp

/** Draws text as a 5x7 dot-matrix glyph grid. */
@Composable
fun DotMatrixText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    dotSize: Dp? = null,
    dimColor: Color? = null,
) {
    // Upper-casing lets lowercase input reach the capital-letter glyphs in the table; keyed on
    // text so the list is rebuilt only when the string changes.
    val chars = remember(text) { text.uppercase().toCharArray().toList() }
    // Empty text draws nothing, which also keeps glyphCount below from becoming -1.
    if (chars.isEmpty()) return
    // Total dot columns are five per glyph plus one blank spacer between neighbours, e.g. "12:30"
    // gives 5 * 5 + 4 = 29 columns.
    val glyphCount = GLYPH_COLS * chars.size + (chars.size - 1)
    val draw: DrawScope.() -> Unit = remember(dotSize, glyphCount, chars, color, dimColor) {
        {
            // Without dotSize the pitch is fitted to the canvas on each axis and the smaller one
            // wins so the whole grid fits: 29 columns on a 290 x 140 px canvas give 10 px wide
            // versus 20 px tall, so 10 px.
            val dotW = dotSize?.toPx() ?: (size.width / glyphCount)
            val dotH = dotSize?.toPx() ?: (size.height / GLYPH_ROWS)
            val dotPx = if (dotW < dotH) dotW else dotH
            // Radius is 40% of the pitch, leaving a gap of a fifth of the pitch between
            // neighbouring dots.
            val r = dotPx * 0.4f
            val totalW = glyphCount * dotPx
            val totalH = GLYPH_ROWS * dotPx
            val startX = (size.width - totalW) / 2f
            val startY = (size.height - totalH) / 2f
            chars.forEachIndexed { ci, ch ->
                val glyph = DOT_GLYPHS[ch] ?: DOT_GLYPHS.getValue(' ')
                // Each glyph advances six columns, its five plus the spacer.
                val colOffset = ci * (GLYPH_COLS + 1)
                for (row in 0 until GLYPH_ROWS) {
                    val bits = glyph[row]
                    for (col in 0 until GLYPH_COLS) {
                        // Bit 4 maps to column 0, so the shift reads each row from its leftmost
                        // column rightwards.
                        val on = (bits shr (GLYPH_COLS - 1 - col)) and 1 == 1
                        val cx = startX + (colOffset + col) * dotPx + dotPx / 2f
                        val cy = startY + row * dotPx + dotPx / 2f
                        // Unlit dots are painted in dimColor when one is given; when it is null,
                        // continue skips them so only lit dots appear.
                        val fill = if (on) color else (dimColor ?: continue)
                        drawCircle(fill, r, Offset(cx, cy))
                    }
                }
            }
        }
    }
    Canvas(modifier = modifier, onDraw = draw)
}

/**
 * Minimal dot-matrix bars. `values` are normalized 0..1.
 * Each bar stacks [steps] dots vertically.
 */
@Composable
fun DotMatrixBars(
    values: List<Float>,
    color: Color,
    modifier: Modifier = Modifier,
    dimColor: Color = color.copy(alpha = 0.16f),
    steps: Int = 6,
) {
    // An empty list draws nothing, which also keeps the per-bar width below finite.
    if (values.isEmpty()) return
    val draw: DrawScope.() -> Unit = remember(values, steps, color, dimColor) {
        {
            val barW = size.width / values.size
            val rowH = size.height / steps
            // Dot radius is 28% of the smaller of bar width and row height, so dots stay round and
            // separated whichever axis is tighter.
            val dot = minOf(barW, rowH) * 0.28f
            values.forEachIndexed { idx, norm ->
                val lit = (norm.coerceIn(0f, 1f) * steps).toInt().coerceAtLeast(if (norm > 0f) 1 else 0)
                for (step in 0 until steps) {
                    val fill = if (step < lit) color else dimColor
                    // Steps count upwards: step 0 is centred half a row above the bottom edge, so
                    // lit dots fill each bar from its base.
                    drawCircle(
                        color = fill,
                        radius = dot,
                        center = Offset(idx * barW + barW / 2f, size.height - (step * rowH + rowH / 2f)),
                    )
                }
            }
        }
    }
    Canvas(modifier = modifier, onDraw = draw)
}

/** Renders a bitmap as a coarse dot-matrix depth field. */
@Composable
fun DotMatrixImage(
    bitmap: Bitmap?,
    color: Color,
    modifier: Modifier = Modifier,
    grid: Int = 16,
) {
    // Luma is computed once per bitmap and grid size; a null bitmap gives null, and any failure
    // while scaling or reading pixels is caught and also gives null.
    val luma = remember(bitmap, grid) {
        bitmap ?: return@remember null
        runCatching {
            // Downscaling with filtering to grid x grid pixels averages each region of the source
            // into one sample.
            val small = Bitmap.createScaledBitmap(bitmap, grid, grid, true)
            FloatArray(grid * grid) { i ->
                val px = small.getPixel(i % grid, i / grid)
                val r = (px shr 16 and 0xFF) / 255f
                val g = (px shr 8 and 0xFF) / 255f
                val b = (px and 0xFF) / 255f
                r * 0.299f + g * 0.587f + b * 0.114f
            }
        }.getOrNull()
    }
    val draw: DrawScope.() -> Unit = remember(luma, grid, color) {
        {
            // Drawing uses the largest centred square, so a non-square canvas gets equal margins
            // along its long axis.
            val side = minOf(size.width, size.height)
            val cell = side / grid
            val originX = (size.width - side) / 2f
            val originY = (size.height - side) / 2f
            val r = cell / 2f
            for (row in 0 until grid) for (col in 0 until grid) {
                val l = luma?.get(row * grid + col)
                // Brightness drives opacity and size linearly: luma 0 gives alpha 0.25 and radius
                // 0.1 cell, luma 1 gives alpha 1 and radius 0.5 cell, so the brightest dots touch.
                // Without luma every dot is a faint placeholder at alpha 0.18 and radius 0.16
                // cell.
                val alpha = if (l == null) 0.18f else (0.25f + l * 0.75f).coerceIn(0f, 1f)
                val drawR = if (l == null) cell * 0.16f else (0.1f + l * 0.4f) * cell
                drawCircle(
                    color = color.copy(alpha = alpha),
                    radius = drawR,
                    center = Offset(originX + col * cell + r, originY + row * cell + r),
                )
            }
        }
    }
    Canvas(modifier = modifier, onDraw = draw)
}

/** A widget body as [KoreWidgetScaffold] composes it: its size, fill colour and ink colour. */
typealias KoreWidgetContent = @Composable (size: KoreWidgetSize, fill: Color, ink: Color) -> Unit

/** Composable wrapper that supplies the shared tile chrome. */
@Composable
fun KoreWidgetScaffold(
    family: KoreWidgetFamily,
    modifier: Modifier = Modifier,
    tone: KoreWidgetTone = KoreWidgetTone.NONE,
    onClick: (() -> Unit)? = null,
    contentPadding: Dp? = null,
    fillOverride: Color? = null,
    content: @Composable (size: KoreWidgetSize, fill: Color, content: Color) -> Unit,
) {
    val style = LocalKoreWidgetStyle.current
    val override = LocalKoreWidgetOverride.current
    val palette = koreWidgetPalette(family, tone)
    // Fill precedence is the override ARGB, then the fillOverride argument, then the palette
    // background; the ink always comes from the palette whatever fill is chosen.
    val fill = when {
        override.fillArgb != null -> Color(override.fillArgb.toInt())
        fillOverride != null -> fillOverride
        else -> palette.first
    }
    val contentColor = palette.second
    val shape = rememberKoreWidgetCornerShape()
    val interaction = remember { MutableInteractionSource() }
    val inPreview = LocalNativeWidgetPreview.current

    // Taps are dropped in the native widget preview.
    val clickAction = if (inPreview) null else onClick
    // Clipping first makes the glass or plain background and the click area all follow the corner
    // shape.
    val baseModifier = modifier.clip(shape)
    // With blur the glass surface replaces the fill as background, though fill is still passed to
    // content; otherwise fill is painted at the style opacity clamped to 0.2..1, so the tile never
    // turns fully transparent.
    val surface = if (style.blurEnabled) {
        Modifier.koreGlass(shape = shape, tintAlpha = 0.34f)
    } else {
        Modifier.background(fill.copy(alpha = style.opacity.coerceIn(0.2f, 1f)))
    }
    val interactiveModifier = baseModifier.then(surface).then(
        if (clickAction != null) {
            // indication = null removes the press ripple; the interaction source is remembered so
            // it survives recomposition.
            Modifier.clickable(
                indication = null,
                interactionSource = interaction,
                onClick = clickAction,
            )
        } else Modifier
    )
    // BoxWithConstraints exposes the tile's maximum bounds, from which koreWidgetSize derives the
    // grid span given to content.
    BoxWithConstraints(modifier = interactiveModifier) {
        val size = koreWidgetSize(maxWidth, maxHeight)
        // Unless contentPadding is given, padding grows with the shorter edge: under 90 dp gives
        // 10 dp, under 150 dp gives 13 dp, otherwise 16 dp; an 80 x 170 dp tile gets 10 dp.
        val padding = contentPadding ?: when {
            size.minEdge < 90.dp -> 10.dp
            size.minEdge < 150.dp -> 13.dp
            else -> 16.dp
        }
        Box(modifier = Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
            content(size, fill, contentColor)
        }
    }
}

/** Draws a rounded, vertically centred progress track filled to [progress] (0..1). */
fun DrawScope.drawTrack(progress: Float, trackColor: Color, fillColor: Color, thickness: Float = size.height) {
    // Track and fill share one vertical position and a fully rounded radius of half the thickness.
    val radius = thickness / 2f
    drawRoundRect(
        color = trackColor,
        topLeft = Offset(0f, (size.height - thickness) / 2f),
        size = Size(size.width, thickness),
        cornerRadius = CornerRadius(radius),
    )
    // Zero or negative progress draws only the track.
    val w = size.width * progress.coerceIn(0f, 1f)
    if (w <= 0f) return
    // The fill is at least as wide as it is thick, so small progress still shows a round cap: 200
    // px wide, 8 px thick at 0.01 gives 2 px, drawn as 8 px.
    drawRoundRect(
        color = fillColor,
        topLeft = Offset(0f, (size.height - thickness) / 2f),
        size = Size(w.coerceAtLeast(thickness), thickness),
        cornerRadius = CornerRadius(radius),
    )
}

/** Number of grid units an extent spans, rounding up from about two thirds of a unit; at least 1. */
private fun estimateSlots(available: Dp, desired: Dp): Int =
    ((available + desired * 0.34f) / desired).toInt().coerceAtLeast(1)

/**
 * Adding 0.34 of a unit before truncating counts a span once it reaches about 1.66 units: with 84
 * dp columns, 140 dp gives (140 + 28.56) / 84 = 2.01, so 2 columns, while 139 dp gives 1.99, so 1.
 */
fun koreWidgetSize(width: Dp, height: Dp): KoreWidgetSize =
    KoreWidgetSize(width, height, estimateSlots(width, COL_UNIT), estimateSlots(height, ROW_UNIT))

/**
 * Returns background and ink as a pair and reads theme and style locals, so it runs only in
 * composition. Tone changes only the NOTHING and PIXEL families; CLEAN follows the theme's dark
 * flag and KORE uses the theme surface pair.
 */
@Composable
fun koreWidgetPalette(family: KoreWidgetFamily, tone: KoreWidgetTone = KoreWidgetTone.NONE): Pair<Color, Color> {
    val colors = KoreTheme.colors
    val style = LocalKoreWidgetStyle.current
    val base: Pair<Color, Color> = when (family) {
        KoreWidgetFamily.NOTHING -> when (tone) {
            KoreWidgetTone.LIGHT -> NothingInk.paper to NothingInk.black
            KoreWidgetTone.ACCENT -> NothingInk.red to Color.White
            else -> NothingInk.black to NothingInk.paper
        }
        KoreWidgetFamily.PIXEL -> {
            val accent = colors.accent
            // The default PIXEL tone mixes the accent towards white for the background, more in
            // light theme, and towards black for the ink, so both stay tied to the accent.
            val soft = lerp(accent, Color.White, if (colors.isDark) 0.72f else 0.8f)
            val deep = lerp(accent, Color.Black, 0.62f)
            when (tone) {
                KoreWidgetTone.ACCENT -> accent to Color.White
                KoreWidgetTone.DARK -> lerp(accent, Color.Black, 0.68f) to Color.White
                else -> soft to deep
            }
        }
        KoreWidgetFamily.CLEAN -> if (colors.isDark) 0xFF16181Cu.toLong().let { Color(it) } to 0xFFF2F3F5u.toLong().let { Color(it) }
            else Color.White to 0xFF14161Au.toLong().let { Color(it) }
        KoreWidgetFamily.KORE -> colors.surface to colors.onSurface
    }
    // Monochrome keeps only whether the base fill is light or dark: a light base becomes light
    // grey with near-black ink, a dark base near-black with light ink.
    if (!style.monochrome) return base
    val bg = if (base.first.luminanceApprox() > 0.5f) 0xFFF2F2F2u.toLong().let { Color(it) }
    else 0xFF101012u.toLong().let { Color(it) }
    val fg = if (bg.luminanceApprox() > 0.5f) 0xFF0E0E10u.toLong().let { Color(it) }
    else 0xFFF2F2F2u.toLong().let { Color(it) }
    return bg to fg
}

/**
 * Weighted sum of the raw channel values, used only as a light or dark split at 0.5.
 */
private fun Color.luminanceApprox(): Float = red * 0.299f + green * 0.587f + blue * 0.114f

/**
 * Secondary ink keeps the content hue and only lowers alpha, to 0.55 on light fills and 0.6 on
 * dark ones.
 */
fun koreWidgetMuted(fill: Color, content: Color): Color =
    content.copy(alpha = if (fill.luminanceApprox() > 0.5f) 0.55f else 0.6f)

/**
 * Returns seven values scaled to the busiest day; zeros show until the first read finishes outside
 * preview.
 */
@Composable
fun rememberWeeklyScreenTime(): List<Float> {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val sample = remember { listOf(0.5f, 0.7f, 0.4f, 0.9f, 0.6f, 0.3f, 0.75f) }
    return produceState(initialValue = if (preview) sample else List(7) { 0f }, preview) {
        if (preview) return@produceState
        // The usage query runs on the IO dispatcher, off the composition's thread.
        val raw = withContext(Dispatchers.IO) { weeklyScreenTime(context) }
        // Peak is at least 1, so an empty or all-zero result maps to zeros; raw 30, 60 and 120
        // give 0.25, 0.5 and 1.
        val peak = (raw.maxOrNull() ?: 0L).coerceAtLeast(1L).toFloat()
        value = raw.map { (it / peak).coerceIn(0f, 1f) }
    }.value
}

// ---------- Now Playing ----------

/** Polls the current media playback; returns a fixed sample in the widget preview. */
@Composable
fun rememberNowPlaying(pollMs: Long = 2_000): NowPlaying? {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val sample = remember {
        NowPlaying("Love On The Brain", "Rihanna", "com.spotify.music", true, null)
    }
    // The preview sample is returned before polling starts; live state is null until the first
    // read.
    if (preview) return sample
    return rememberPolled<NowPlaying?>(
        initial = null,
        intervalMs = pollMs,
        keys = arrayOf(context),
    ) {
        MediaNowPlaying.current(context)
    }
}

/** 0..1 playback progress, polled (used to drive a live progress bar). */
@Composable
fun rememberMediaProgress(pollMs: Long = 1_000): Float? {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // Preview shows a fixed 42% bar; the live value is null until the first poll returns.
    if (preview) return 0.42f
    return rememberPolled<Float?>(
        initial = null,
        intervalMs = pollMs,
        keys = arrayOf(context),
    ) {
        MediaNowPlaying.progress(context)
    }
}

/**
 * A poll loop that only samples while the host lifecycle is STARTED
 * and restarts when [keys] change. Keeps the background
 * work bound to on-screen visibility rather than composition lifetime.
 */
@Composable
internal fun <T> rememberPolled(
    initial: T,
    intervalMs: Long,
    keys: Array<Any?>,
    read: () -> T,
): T {
    // produceState is keyed on the lifecycle, the interval and every entry of keys, so any change
    // cancels the loop and starts a new one.
    val owner = LocalLifecycleOwner.current.lifecycle
    return produceState(initial, owner, intervalMs, *keys) {
        // repeatOnLifecycle cancels the loop below STARTED and reruns it on each return, so the
        // first sample after resuming is taken at once.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                // read is called directly on the producer's coroutine with no dispatcher switch,
                // and the delay starts after it returns, so the period is read time plus
                // intervalMs.
                value = read()
                delay(intervalMs)
            }
        }
    }.value
}

/**
 * Screen time today in minutes plus whether usage access is granted. Waits 1 min between polls.
 * The flag lets callers tell missing access apart from zero usage.
 */
@Composable
fun rememberScreenTime(): Pair<Long, Boolean> {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    return produceState(initialValue = (if (preview) 380L else 0L) to true, preview) {
        if (preview) return@produceState
        // This loop is not tied to the lifecycle and keeps sampling once a minute for as long as
        // it stays in composition.
        while (true) {
            val access = AppUsage.hasAccess(context)
            // Without access the minutes are 0 and the flag false; the query runs on the IO
            // dispatcher only when access is granted.
            val ms = if (access) withContext(Dispatchers.IO) { todayMinutes(context) } else 0L
            value = ms to access
            delay(60_000)
        }
    }.value
}

/** Up to 6 upcoming calendar events. Empty without calendar permission or in preview. */
@Composable
fun rememberTodayEvents(): List<CalendarEvent> {
    val context = LocalContext.current
    // A non-KoreApp application context leaves the list empty.
    val app = (context.applicationContext as? KoreApp)
    val preview = LocalNativeWidgetPreview.current
    return produceState(initialValue = emptyList<CalendarEvent>(), preview) {
        // Permission is checked once when the producer starts; if missing, the list stays empty
        // until preview changes or the composable re-enters composition.
        if (preview || app == null || !app.calendarRepository.hasPermission()) return@produceState
        while (true) {
            // A failing repository call yields an empty list for that round, with the next try ten
            // minutes later.
            value = runCatching { app.calendarRepository.upcomingEvents(1, 6) }
                .getOrDefault(emptyList())
            delay(10 * 60_000L) // refresh every 10 min
        }
    }.value
}

/** Latest weather from the repository; a fixed sample in preview, null when unavailable. */
@Composable
fun rememberWeather(): WeatherInfo? {
    val context = LocalContext.current
    val app = (context.applicationContext as? KoreApp)
    val preview = LocalNativeWidgetPreview.current
    val sample = remember { WeatherInfo(22, "Clear", 54, false) }
    // The initial value is read straight from the repository state so the first frame has data; it
    // is null if the app cannot be resolved.
    return produceState(initialValue = if (preview) sample else app?.weatherRepository?.state?.value, preview) {
        if (preview || app == null) return@produceState
        // collect copies each later state update into this value while the producer runs.
        coroutineScope { app.weatherRepository.state.collect { value = it } }
    }.value
}

// ---------- shared cross-widget primitives ----------

/** Battery percent, polled every 30 s while the host is started; 63 in the widget preview. */
@Composable
fun rememberBatteryPercent(): Int {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    if (preview) return 63
    // The first value is read synchronously on first composition and remembered per context, so
    // the display does not start at 0; polling then refreshes it every 30 s.
    return rememberPolled(initial = remember(context) { readBattery(context) }, intervalMs = 30_000, keys = arrayOf(context)) {
        readBattery(context)
    }
}

/** Whether the device is currently charging or full. */
@Composable
fun rememberCharging(): Boolean {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    if (preview) return true
    return rememberPolled(initial = false, intervalMs = 20_000, keys = arrayOf(context)) {
        // A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED
        // intent without registering; a missing intent or status becomes -1, which yields false.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }
}

/** Device model name (Build.MODEL, or Build.DEVICE when blank); a fixed name in the widget preview. */
@Composable
fun rememberDeviceName(): String {
    val preview = LocalNativeWidgetPreview.current
    return remember(preview) {
        // The live name is read once and remembered, using Build.DEVICE when Build.MODEL is blank.
        if (preview) "Pixel 9 Pro" else {
            val raw = Build.MODEL
            if (raw.isBlank()) Build.DEVICE else raw
        }
    }
}

private fun readBattery(context: Context): Int {
    // Any exception in either path yields 0 through getOrDefault.
    return runCatching {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        val viaAPI = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
        // The capacity property is used only inside 0..100, anything else falls through to the
        // sticky intent; this return exits readBattery directly from inside runCatching.
        if (viaAPI in 0..100) return viaAPI
        val batch = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batch?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batch?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Level is scaled to a percentage, e.g. level 45 on scale 50 gives 90; a missing level or
        // non-positive scale gives 0.
        if (level >= 0 && scale > 0) level * 100 / scale else 0
    }.getOrDefault(0)
}

/** Now-playing info plus notification-access status, shared by the media widgets. */
@Composable
fun rememberKoreMediaState(pollMs: Long = 2_000): KoreMediaState {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val now = rememberNowPlaying(pollMs)
    // Access counts as READY in preview and until the first poll, so neither flag below is raised
    // before a real reading.
    val access = if (preview) MediaNowPlaying.Access.READY else rememberPolled(
        initial = MediaNowPlaying.Access.READY,
        intervalMs = pollMs,
        keys = arrayOf(context),
    ) { MediaNowPlaying.access(context) }
    // The first flag is true unless access is DENIED; the second is true only while access is
    // RECONNECTING.
    return KoreMediaState(
        now,
        access != MediaNowPlaying.Access.DENIED,
        access == MediaNowPlaying.Access.RECONNECTING,
    )
}

/** Widget corner shape from the override or the widget style, with radius scaled by cornerScale. */
@Composable
fun rememberKoreWidgetCornerShape(): Shape {
    val style = LocalKoreWidgetStyle.current
    val override = LocalKoreWidgetOverride.current
    // Radius grows linearly from 10 dp at cornerScale 0 to 38 dp at 1; 0.5 gives 24 dp.
    val radius = (10f + style.cornerScale * 28f).dp
    // The override's shape wins over the style's; the shape is rebuilt only when either shape or
    // the radius changes.
    return remember(override.shape, style.shape, radius) {
        (override.shape ?: style.shape).toShape(radius)
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application context start the
 * screen; runCatching swallows any failure to launch it.
 */
fun openKoreNotificationAccess(context: Context) {
    runCatching {
        context.startActivity(
            Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/** Tap action for media surfaces: open Settings if permission is missing, else the music app. */
fun koreMediaTileTap(context: Context, state: KoreMediaState) {
    // The choice rests only on needsAccess; the now-playing info in state is not read here.
    if (state.needsAccess) {
        openKoreNotificationAccess(context)
    } else {
        MediaNowPlaying.openMusicApp(context, null)
    }
}
