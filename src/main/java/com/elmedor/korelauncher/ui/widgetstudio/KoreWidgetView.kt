/*
 * Draws a user-designed widget face in Compose and runs the actions its elements are bound to.
 * KoreWidgetView builds shared live values from one per-second clock: the time, battery level,
 * weather, step count and album art. It then places each element in a BoxWithConstraints, passing
 * those values to resolveElementText for text, to fillFractionFor for data-bound fills and to the
 * image helpers for pictures. When live is false the clock stops after one reading and the flows
 * and system queries are replaced by fixed values, so an editor preview stays still and cannot be
 * tapped. Taps go through performTapAction, which starts activities or media commands.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.widget.ImageView

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.BitmapDecode
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement
import com.elmedor.korelauncher.data.widgetstudio.WidgetElementType
import com.elmedor.korelauncher.data.widgetstudio.WidgetTapAction
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.components.LocalWidgetTextColorOverride
import com.elmedor.korelauncher.ui.components.koreGlass

import compose.icons.TablerIcons
import compose.icons.tablericons.Music

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Renders a Kore Widget Studio widget as a composable: lays out each
 * [WidgetElement] at its normalized position, applying rotation/scale/opacity.
 * Time/date bindings tick every second; battery is re-read every 30 seconds.
 */
@Composable
fun KoreWidgetView(
    widget: KoreWidget,
    modifier: Modifier = Modifier,
    live: Boolean = true,
) {
    // This context is captured by the producers and tap lambdas below, so every query and
    // startActivity call uses the composition's context.
    val context = LocalContext.current
    // Ticks every second for time/date; a static timestamp in preview mode.
    val now by produceState(initialValue = System.currentTimeMillis(), live) {
        // Keyed on live: switching between preview and live restarts this producer. In preview it
        // writes one timestamp and exits, so every value keyed on now also stays fixed.
        while (true) {
            value = System.currentTimeMillis()
            if (!live) break
            delay(1000)
        }
    }
    // The key now / 30000 changes once every 30 seconds, e.g. at 60000 ms it becomes 2, which
    // restarts the producer and reads the battery again. In preview the key never changes and the
    // level stays 76.
    val battery by produceState(initialValue = if (live) readBattery(context) else 76, live, now / 30000) {
        value = if (live) readBattery(context) else 76
    }
    // Weather and step flows are collected only when an element binds that
    // field and this is a live (on-screen) instance.
    val app = context.applicationContext as? KoreApp
    // Bindings are matched against exact literal strings, so a binding with other text or spacing
    // never triggers the weather subscription.
    val weatherBound = widget.elements.any {
        it.binding == "{temperature}" || it.binding == "{weather}" || it.binding == "{humidity}"
    }
    val stepsBound = widget.elements.any { it.binding == "{steps}" }
    val artBound =
        widget.elements.any { it.type == WidgetElementType.IMAGE && it.imageBind == "album_art" }
    // Both branches yield a State, so later code reads weather.value the same way whether it comes
    // from the repository flow or from a null holder kept per widget id.
    val weather = if (live && weatherBound && app != null) {
        app.weatherRepository.state.collectAsState()
    } else {
        remember(widget.id) { mutableStateOf<WeatherInfo?>(null) }
    }
    // When steps are not bound, the count stays 0 and resolveElementText shows its dash
    // placeholder for that case.
    val stepCount = if (live && stepsBound && app != null) {
        app.stepsProvider.steps.collectAsState()
    } else {
        remember(widget.id) { mutableStateOf(0) }
    }
    // One refresh per 15 minutes while bound.
    LaunchedEffect(live, weatherBound, now / 900_000) {
        // The key now / 900_000 changes every 15 minutes, so the effect runs on first composition
        // and again at each 15-minute boundary while the widget stays live and weather-bound.
        if (live && weatherBound) app?.weatherRepository?.refresh()
    }
    // Starts the step sensor while bound.
    LaunchedEffect(live, stepsBound) {
        // Keyed only on live and stepsBound, so ensureStarted runs once per change of these flags
        // and not on every tick.
        if (live && stepsBound) app?.stepsProvider?.ensureStarted()
    }
    // Album-art bitmap of the current media session, re-checked every 4 seconds.
    val artBitmap by produceState<ImageBitmap?>(null, live, artBound, now / 4000) {
        value = if (live && artBound) {
            MediaNowPlaying.current(context)?.art?.asImageBitmap()
        } else null
    }

    // bgCorner is read as dp, and the same shape clips both the background and every child.
    val shape = RoundedCornerShape(widget.bgCorner.dp)
    // The caller's modifier comes first, so its size and padding apply before the clip and
    // background.
    val base = modifier
        .clip(shape)
        .then(
            if (widget.glassBackground) Modifier.koreGlass(shape = shape, tintAlpha = 0.4f)
            else Modifier.background(Color(widget.bgColorArgb)),
        )

    // BoxWithConstraints gives a responsive scale: text authored for a phone-
    // sized face is scaled up (or down) to the widget's *actual* rendered size,
    // so it fills the face exactly as it was placed in the editor.
    BoxWithConstraints(modifier = base) {
        val w = maxWidth
        // Dividing two Dp values gives a plain Float, e.g. a 340 dp wide face gives 2.0 and a 40
        // dp face clamps up to 0.35. Text and icon sizes multiply by this factor.
        val scale = (w / 170.dp).coerceIn(0.35f, 3f) // 1.0x at phone size, capped

        // Elements are drawn in list order, so later elements paint over earlier ones where they
        // overlap.
        widget.elements.forEach { el ->
            // Normalized element center → BiasAlignment ∈ [-1, 1].
            val bx = (el.x * 2f - 1f).coerceIn(-1f, 1f)
            // For example, y = 0.75 gives a bias of 0.5, and y = 0 gives -1, which pins the box to
            // the top edge. Values outside 0 to 1 are clamped to the edge.
            val by = (el.y * 2f - 1f).coerceIn(-1f, 1f)
            // Only live (on-screen) instances respond to taps, so the editor's
            // widget preview doesn't trigger actions.
            val tap = if (live && el.tapAction != WidgetTapAction.NONE) {
                // Element taps use the element's own action and target; this modifier is absent in
                // preview.
                Modifier.clickable { performTapAction(context, el.tapAction, el.tapTarget) }
            } else Modifier
            // Every element sits in its own Box aligned inside the face, so elements do not push
            // each other around in layout.
            Box(
                modifier = Modifier
                    .align(BiasAlignment(bx, by))
                    .graphicsLayer {
                        // graphicsLayer transforms are applied at draw time, so rotation and scale
                        // do not change the measured size or alignment point of the box.
                        rotationZ = el.rotation
                        scaleX = el.scale
                        scaleY = el.scale
                        alpha = el.opacity
                    }
                    .then(tap),
                contentAlignment = Alignment.TopStart,
            ) {
                // Shape and image sizes come from the face width for both dimensions, e.g. w = 200
                // dp with widthFrac 0.5 and heightFrac 0.1 gives a 100×20 dp box, so heights scale
                // with width rather than with the face height.
                when (el.type) {
                    WidgetElementType.TEXT -> {
                        // A non-null override from the composition replaces every element's own
                        // text color.
                        val colorOverride = LocalWidgetTextColorOverride.current
                        Text(
                            text = resolveElementText(el, context, now, battery, weather.value, stepCount.value, live),
                            color = if (colorOverride != null) colorOverride else Color(el.colorArgb),
                            fontSize = (el.fontSize * scale).sp,
                            fontWeight = if (el.bold) FontWeight.Bold else FontWeight.Normal,
                            letterSpacing = if (el.letterSpacing != 0f) el.letterSpacing.em else TextUnit.Unspecified,
                            // No autoSize: the text shows exactly as placed in the
                            // editor, on a single line that is never clipped.
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Visible,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                    // A shape with a fillBind becomes a data-driven track; without one it is a
                    // solid rounded box of the element color.
                    WidgetElementType.SHAPE -> {
                        if (el.fillBind != null) {
                            DataFillShape(
                                fraction = fillFractionFor(el.fillBind, context, battery),
                                width = w * el.widthFrac,
                                height = w * el.heightFrac,
                                corner = el.shapeCorner,
                                fillColor = Color(el.colorArgb),
                                trackColor = Color(el.trackColorArgb),
                                vertical = el.fillVertical,
                            )
                        } else {
                            Box(
                                Modifier
                                    .size(w * el.widthFrac, w * el.heightFrac)
                                    .clip(RoundedCornerShape(el.shapeCorner.dp))
                                    .background(Color(el.colorArgb)),
                            )
                        }
                    }
                    // A progress element with no fillBind falls back to battery, so it always
                    // shows some live fraction.
                    WidgetElementType.PROGRESS -> {
                        DataFillShape(
                            fraction = fillFractionFor(el.fillBind ?: "battery", context, battery),
                            width = w * el.widthFrac,
                            height = w * el.heightFrac,
                            corner = el.shapeCorner,
                            fillColor = Color(el.colorArgb),
                            trackColor = Color(el.trackColorArgb),
                            vertical = el.fillVertical,
                        )
                    }
                    // fontSize doubles as the icon edge length here, e.g. 24 at scale 1.5 gives a
                    // 36 dp icon.
                    WidgetElementType.ICON -> Icon(
                        imageVector = WidgetIconCatalog.icon(el.iconName),
                        contentDescription = null,
                        modifier = Modifier.size((el.fontSize * scale).dp),
                        tint = Color(el.colorArgb),
                    )
                    // Only the exact value "album_art" selects the shared now-playing bitmap; any
                    // other imageBind uses the element's stored imageUri.
                    WidgetElementType.IMAGE -> {
                        // Album-art binding tracks whatever is playing right now.
                        if (el.imageBind == "album_art") {
                            AlbumArtImage(
                                bitmap = artBitmap,
                                modifier = Modifier.size(w * el.widthFrac, w * el.heightFrac),
                                corner = el.shapeCorner,
                            )
                        } else {
                            WidgetImage(
                                uri = el.imageUri,
                                modifier = Modifier.size(w * el.widthFrac, w * el.heightFrac),
                                corner = el.shapeCorner,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * "Now playing" art for the face, cropped to the rounded shape. Repaints when
 * [bitmap] changes, which is re-checked periodically via `now` above. Falls back
 * to a note glyph when nothing is playing (or the app gave no art).
 */
@Composable
private fun AlbumArtImage(bitmap: ImageBitmap?, modifier: Modifier, corner: Float) {
    // The same corner radius clips both the art and the fallback box, so swapping between them
    // keeps the outline.
    val clip = RoundedCornerShape(corner.dp)
    if (bitmap != null) {
        // The painter is remembered per bitmap instance, so it is rebuilt only when the producer
        // delivers a different bitmap.
        val painter = remember(bitmap) { BitmapPainter(bitmap) }
        Image(
            painter = painter,
            contentDescription = null,
            modifier = modifier.clip(clip),
            contentScale = ContentScale.Crop,
        )
    } else {
        // With no bitmap, a tinted box with a centered music glyph at 40% of the box size fills
        // the same space.
        Box(modifier.clip(clip).background(Color(0x33FFFFFF)), Alignment.Center) {
            Icon(
                imageVector = TablerIcons.Music,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.4f),
                tint = Color(0x99FFFFFF),
            )
        }
    }
}

/**
 * A track that fills in proportion to a live 0–1 [fraction] — the backing of the
 * Progress component and of data-bound shapes (`fillBind`). Vertical fills bottom-up.
 */
@Composable
private fun DataFillShape(
    fraction: Float,
    width: Dp,
    height: Dp,
    corner: Float,
    fillColor: Color,
    trackColor: Color,
    vertical: Boolean,
) {
    // The fill is clipped with the same radius as the track, so a partial fill keeps rounded ends.
    val clip = RoundedCornerShape(corner.dp)
    // Out-of-range input is clamped here as well as in fillFractionFor, e.g. 1.4 draws a full
    // track.
    val f = fraction.coerceIn(0f, 1f)
    // A vertical fill takes full width and a fraction of the height; a horizontal fill takes full
    // height and a fraction of the width, e.g. 0.3 covers 30% of the width.
    val fillMod = if (vertical) Modifier.fillMaxWidth().fillMaxHeight(f)
    else Modifier.fillMaxHeight().fillMaxWidth(f)
    // The track's content alignment anchors the fill, at the bottom for vertical and at the start
    // for horizontal, so the fill grows from that edge.
    Box(
        Modifier
            .size(width, height)
            .clip(clip)
            .background(trackColor),
        contentAlignment = if (vertical) Alignment.BottomCenter else Alignment.CenterStart,
    ) {
        Box(fillMod.clip(clip).background(fillColor))
    }
}

/**
 * Image layer loaded from a content URI. On API 28+ it is decoded with
 * `ImageDecoder` into an `ImageView`, so animated images play; older versions
 * decode a bitmap of at most 1280×1280. A translucent placeholder is shown when
 * no URI is set (or, below API 28, when decoding fails).
 */
@Composable
private fun WidgetImage(uri: String?, modifier: Modifier, corner: Float) {
    // This context supplies the content resolver for decoding; the ImageView itself is built from
    // the factory's context.
    val context = LocalContext.current
    val clip = RoundedCornerShape(corner.dp)
    // A blank or null URI shows a translucent box with the requested size and corner instead of an
    // image.
    if (uri.isNullOrBlank()) {
        Box(modifier.clip(clip).background(Color(0x33FFFFFF)))
        return
    }

    // The branch is chosen by platform level: ImageDecoder and AnimatedImageDrawable exist only
    // from API 28.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AndroidView(
            factory = { ctx -> ImageView(ctx).apply { scaleType = ImageView.ScaleType.FIT_CENTER } },
            modifier = modifier.clip(clip),
            update = { iv ->
                runCatching {
                    // Decoding happens in the update block; if it throws, runCatching drops the
                    // error and the view keeps whatever drawable it had.
                    val d = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(context.contentResolver, Uri.parse(uri)),
                    )
                    iv.setImageDrawable(d)
                    // Animated drawables do not play until start is called.
                    if (d is AnimatedImageDrawable) d.start()
                }
            },
        )
    } else {
        // Below API 28 the bitmap is decoded in a producer keyed on the URI, so it is decoded once
        // per URI and is null until the decode finishes.
        val crisp = rememberDecoded(uri)
        if (crisp != null) {
            val painter = remember(crisp) { BitmapPainter(crisp) }
            // Without a contentScale argument, Image uses its default scaling, unlike the Crop
            // used for album art.
            Image(painter = painter, contentDescription = null, modifier = modifier.clip(clip))
        } else {
            // This placeholder shows while the decode is pending and also when it returns null.
            Box(modifier.clip(clip).background(Color(0x33FFFFFF)))
        }
    }
}

/** Fraction (0–1) a data-bound shape fills for the given [bind], from real system stats. */
private fun fillFractionFor(bind: String?, context: Context, battery: Int): Float = when (bind) {
    "battery" -> battery / 100f
    "ram" -> runCatching {
        // The RAM fraction is used memory over total, e.g. 8 GB total with 2 GB available gives
        // 0.75. Any exception falls back to 0.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo(); am.getMemoryInfo(mi)
        (mi.totalMem - mi.availMem).toFloat() / mi.totalMem
    }.getOrDefault(0f)
    "storage" -> runCatching {
        // Storage is measured on the data partition in blocks, e.g. 1000 blocks with 250 available
        // gives 0.75.
        val st = StatFs(Environment.getDataDirectory().path)
        (st.blockCountLong - st.availableBlocksLong).toFloat() / st.blockCountLong
    }.getOrDefault(0f)
    else -> 1f
}.coerceIn(0f, 1f)

/** Runs the widget-level [WidgetTapAction] of [widget]. */
fun performKoreWidgetTap(context: Context, widget: KoreWidget) =
    performTapAction(context, widget.tapAction, widget.tapTarget)

/** Executes a [WidgetTapAction] using its optional [target]. */
fun performTapAction(context: Context, action: WidgetTapAction, target: String?) {
    // Every branch either does nothing or hands off to another app or to MediaNowPlaying;
    // exceptions from startActivity are swallowed, so a failed tap has no visible effect.
    when (action) {
        WidgetTapAction.OPEN_APP -> {
            // A missing target, or a package with no launch intent, ends the tap with no action.
            val pkg = target ?: return
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return
            runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
        WidgetTapAction.OPEN_URL -> {
            // The target is trimmed first, so input made only of whitespace is treated as empty.
            val raw = target?.trim().orEmpty()
            if (raw.isBlank()) return
            val url = if (raw.startsWith("http://") || raw.startsWith("https://")) raw else "https://$raw"
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
        }
        // This branch picks between two Settings actions by platform level; both go through
        // openSettings.
        WidgetTapAction.WIFI_SETTINGS ->
            // android.settings.panel.action.WIFI is an actionable Settings PANEL
            // (API 29+) for an on/off toggle; older builds fall back to Wi-Fi settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openSettings(context, Settings.Panel.ACTION_WIFI)
            } else {
                openSettings(context, Settings.ACTION_WIFI_SETTINGS)
            }
        // Each remaining Settings action opens a fixed system screen and ignores the target.
        WidgetTapAction.BLUETOOTH_SETTINGS -> openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS)
        WidgetTapAction.BATTERY_SETTINGS -> openSettings(context, Settings.ACTION_BATTERY_SAVER_SETTINGS)
        WidgetTapAction.SYSTEM_SETTINGS -> openSettings(context, Settings.ACTION_SETTINGS)
        // Media controls go through MediaNowPlaying.
        WidgetTapAction.MUSIC_PLAY_PAUSE -> MediaNowPlaying.togglePlayPause(context)
        // Only MUSIC_OPEN passes the target on; the other media actions work on the current
        // session without it.
        WidgetTapAction.MUSIC_NEXT -> MediaNowPlaying.skipNext(context)
        WidgetTapAction.MUSIC_PREV -> MediaNowPlaying.skipPrevious(context)
        WidgetTapAction.MUSIC_OPEN -> MediaNowPlaying.openMusicApp(context, target)
        // NONE is handled explicitly so the when stays exhaustive over WidgetTapAction.
        WidgetTapAction.NONE -> Unit
    }
}

/**
 * This helper is shared by the Settings actions, so each of them gets the new-task flag and has a
 * missing handler ignored.
 */
private fun openSettings(context: Context, action: String) {
    runCatching { context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/**
 * Reads the battery capacity percentage from BatteryManager.
 */
private fun readBattery(context: Context): Int {
    return runCatching {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // getIntProperty reports Int.MIN_VALUE when the property is unsupported; that value and
        // any exception both become 100.
        bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).takeIf { it != Int.MIN_VALUE } ?: 100
    }.getOrDefault(100)
}

// Decodes the image at [uri] into a bitmap of at most 1280×1280.
@Composable
private fun rememberDecoded(uri: String?): androidx.compose.ui.graphics.ImageBitmap? {
    // This context is captured by the producer to open the input stream.
    val context = LocalContext.current
    return produceState<androidx.compose.ui.graphics.ImageBitmap?>(null, uri) {
        // A blank URI yields null without opening a stream, and the result is converted to a
        // Compose ImageBitmap only when the decode returns a bitmap.
        value = if (uri.isNullOrBlank()) null else
            BitmapDecode.fromStream(1280, 1280) {
                context.contentResolver.openInputStream(Uri.parse(uri))
            }?.asImageBitmap()
    }.value
}

/**
 * Turns an element's binding into display text, with one table of placeholder text for previews
 * and one of live values. A null binding or an unrecognized one returns the element's literal
 * text.
 */
fun resolveElementText(
    el: WidgetElement,
    context: Context,
    now: Long,
    battery: Int,
    weather: WeatherInfo?,
    steps: Int = 0,
    liveData: Boolean = true,
): String {
    // The elvis return means an element with no binding never reaches either table.
    val b = el.binding ?: return el.text
    // The millisecond timestamp is wrapped in a Date so SimpleDateFormat can format it; a new
    // formatter in the default locale is built on every call.
    val now = Date(now)
    // A non-live instance is a preview: it shows placeholders instead of
    // querying system services, media sessions or weather data.
    if (!liveData) {
        // Date and time bindings still format the given timestamp, and battery shows the level
        // passed in; only weather, steps, music, alarm, storage, RAM and network use fixed text.
        return when (b) {
            "{time}" -> SimpleDateFormat("h:mm", Locale.getDefault()).format(now)
            "{time24}" -> SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
            "{date}" -> SimpleDateFormat("MMMM d", Locale.getDefault()).format(now)
            "{day}" -> SimpleDateFormat("EEEE", Locale.getDefault()).format(now)
            "{day_short}" -> SimpleDateFormat("EEE", Locale.getDefault()).format(now)
            "{month}" -> SimpleDateFormat("MMMM", Locale.getDefault()).format(now)
            "{date_num}" -> SimpleDateFormat("d", Locale.getDefault()).format(now)
            "{battery}" -> "$battery%"
            "{temperature}" -> "22\u00B0"
            "{weather}" -> "Clear"
            "{humidity}" -> "54%"
            "{steps}" -> "8,420"
            "{music_title}" -> "Track title"
            "{music_artist}" -> "Artist"
            "{next_alarm}" -> "Mon 7:00 AM"
            "{storage_used}" -> "64 GB"
            "{storage_total}" -> "128 GB"
            "{ram_used}" -> "4.2 GB"
            "{ram_total}" -> "8 GB"
            "{network}" -> "Wi\u2011Fi"
            else -> el.text
        }
    }
    // For example, at 14:05 "{time}" gives "2:05" and "{time24}" gives "14:05". A step count of
    // 8420 formats with grouping separators, "8,420" in an English locale, and a count of 0 shows
    // a dash. Music bindings query MediaNowPlaying on every call, so they refresh with each
    // per-second recomposition.
    return when (b) {
        "{time}" -> SimpleDateFormat("h:mm", Locale.getDefault()).format(now)
        "{time24}" -> SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
        "{date}" -> SimpleDateFormat("MMMM d", Locale.getDefault()).format(now)
        "{day}" -> SimpleDateFormat("EEEE", Locale.getDefault()).format(now)
        "{day_short}" -> SimpleDateFormat("EEE", Locale.getDefault()).format(now)
        "{month}" -> SimpleDateFormat("MMMM", Locale.getDefault()).format(now)
        "{date_num}" -> SimpleDateFormat("d", Locale.getDefault()).format(now)
        "{battery}" -> "$battery%"
        "{temperature}" -> if (weather != null) "${weather.temperatureC}\u00B0" else "--\u00B0"
        "{weather}" -> weather?.description ?: "—"
        "{humidity}" -> if (weather != null) "${weather.humidity}%" else "--%"
        "{steps}" -> if (steps > 0) "%,d".format(steps) else "—"
        "{music_title}" -> MediaNowPlaying.current(context)?.title ?: "—"
        "{music_artist}" -> MediaNowPlaying.current(context)?.artist ?: "—"
        "{next_alarm}" -> WidgetData.nextAlarm(context)
        "{storage_used}" -> WidgetData.storageUsed()
        "{storage_total}" -> WidgetData.storageTotal()
        "{ram_used}" -> WidgetData.ramUsed(context)
        "{ram_total}" -> WidgetData.ramTotal(context)
        "{network}" -> WidgetData.network(context)
        else -> el.text
    }
}
