/*
 * Renders the pixel-family home-screen tiles: date, battery, weather, torch and toggle grid,
 * photo, sticker, quote, search, equalizer, countdown, storage, volume and more. Every public tile
 * hands KoreWidgetScaffold a content lambda that receives the cell size plus the tile's fill and
 * ink colors. Each tile derives a unit scale from the cell's shorter edge and multiplies it into
 * every dp and sp value, so the layout grows with the cell. The private TileLabel, TileNumeral and
 * TileRail helpers keep that typography consistent. Device data comes from small helpers that fall
 * back to placeholders, and preview mode shows sample states with taps disabled.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetActions
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import compose.icons.TablerIcons
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Search
import compose.icons.tablericons.Wifi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The Expressive **tile** widgets. Each is a [KoreWidgetScaffold] in the pixel family whose
 * content receives the cell size plus the tile's fill and ink colors.
 */

/** A single-line semibold tile label, ellipsized when a tile is tight. */
@Composable
internal fun TileLabel(
    text: String,
    unit: Float,
    color: Color,
    sizeSp: Float = 11f,
) {
    // Font size and tracking both scale with unit, so the label keeps its proportions at any cell
    // size; for example, sizeSp 11 at unit 1.2 gives 13.2sp with 1.8sp letter spacing.
    Text(
        text = text,
        style =
            TextStyle(
                color = color,
                fontSize = (sizeSp * unit).sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (1.5f * unit).sp,
            ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A single-line extra-bold numeral with tight tracking and line height. */
@Composable
internal fun TileNumeral(
    text: String,
    unit: Float,
    color: Color,
    size: Float,
    modifier: Modifier = Modifier,
) {
    // Tracking is negative and proportional to size, and line height equals the font size, which
    // keeps big digits tight. For example, size 56 at unit 1 gives 56sp text, -2.8sp spacing and a
    // 56sp line.
    Text(
        text = text,
        modifier = modifier,
        maxLines = 1,
        style =
            TextStyle(
                color = color,
                fontSize = (size * unit).sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-size * 0.05f * unit).sp,
                lineHeight = (size * unit).sp,
            ),
    )
}

/** The load rail: a rounded track with a rounded fill at [progress]. */
@Composable
internal fun TileRail(
    progress: Float,
    unit: Float,
    trackColor: Color,
    fillColor: Color,
    modifier: Modifier = Modifier,
) {
    // The track is a fixed 10·unit dp tall, and its width comes from the caller's modifier.
    // RoundedCornerShape(50) means 50 percent corners, so both ends are fully round.
    Box(
        modifier =
            modifier
                .height((10f * unit).dp)
                .clip(RoundedCornerShape(50))
                .background(trackColor),
    ) {
        // The fill is clamped before use, so 1.4 draws a full rail and -0.2 draws nothing, rather
        // than producing an invalid width fraction.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(50))
                    .background(fillColor),
        )
    }
}

// ──────────────────────────── Color & live tiles ────────────────────────────

/** **Mini date** — today's weekday over the day number. `1x1`. */
@Composable
fun ExpressiveMiniDateWidget(modifier: Modifier = Modifier) {
    // The ink color is used directly and the fill parameter is ignored; the label is faded to 70
    // percent alpha.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val unit = unitScale(size.minEdge, 168f)
        // The date follows the shared clock, so recompositions after midnight show the new day.
        val now = rememberKoreNow()
        val today = remember(now) { Date(now) }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weekday is formatted with the default locale's short pattern and then uppercased
            // in that same locale.
            TileLabel(
                SimpleDateFormat("EEE", Locale.getDefault()).format(today).uppercase(Locale.getDefault()),
                unit,
                ink.copy(alpha = 0.7f),
            )
            // Pattern "d" gives the day of the month without padding, so the 5th shows as "5".
            TileNumeral(SimpleDateFormat("d", Locale.getDefault()).format(today), unit = unit, color = ink, size = 56f)
        }
    }
}

/** **Mini battery** — a charge rail over the charge number. `1x1`. */
@Composable
fun ExpressiveMiniBatteryWidget(modifier: Modifier = Modifier) {
    // Battery level and reference scale are read inside the content lambda, so they are recomputed
    // whenever the scaffold recomposes its content.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val context = LocalContext.current
        // The level may be null; the code treats null as "unknown" rather than as zero.
        val level = batteryState(context).level
        val unit = unitScale(size.minEdge, 168f)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // With no level, a faint rail at a fixed 60 percent stands in as a placeholder.
            // Otherwise the rail shows level/100 clamped to 0..1, so 73 gives 0.73.
            val (rail, fraction) =
                if (level == null) Pair(ink.copy(alpha = 0.15f), 0.6f) else Pair(ink, (level / 100f).coerceIn(0f, 1f))
            // The track is even fainter than the placeholder fill, so the empty-level placeholder
            // still shows as a distinct bar.
            TileRail(progress = fraction, trackColor = ink.copy(alpha = 0.1f), fillColor = rail, unit = unit, modifier = Modifier.fillMaxWidth())
            // This is a plain Text rather than TileNumeral because it wants a slightly taller line
            // (30·unit against 28·unit) and no negative tracking; a null level shows "--".
            Text(
                text = level?.toString() ?: "--",
                modifier = Modifier.padding(top = 10.dp * unit),
                style =
                    TextStyle(
                        color = ink,
                        fontSize = (28f * unit).sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = (30f * unit).sp,
                    ),
            )
            // The label is uppercased without a locale argument, unlike the date tiles that pass
            // the default locale.
            TileLabel(stringResource(R.string.nwx_xp_mini_battery).uppercase(), unit, ink.copy(alpha = 0.7f), 9f)
        }
    }
}

/** **Mini temperature** — the current temperature over a small label. `1x1`. */
@Composable
fun ExpressiveMiniTempWidget(modifier: Modifier = Modifier) {
    // Weather comes from rememberNwxWeather; only state.tempC is read, and when it is null the
    // tile shows "--°".
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val unit = unitScale(size.minEdge, 168f)
        val weather = rememberNwxWeather()
        val temp = weather.state.tempC
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The degree sign is appended in both branches, so the tile always ends in "°".
            TileNumeral(if (temp != null) "${temp}°" else "--°", unit = unit, color = ink, size = 44f)
            TileLabel(stringResource(R.string.nwx_xp_weather_today).uppercase(), unit, ink.copy(alpha = 0.7f), 9f)
        }
    }
}

/**
 * **Flashlight** — one tap toggles the camera torch; the tile fills with the headline
 * color while the torch is on. `1x1`.
 */
@Composable
fun ExpressiveMiniToggleWidget(modifier: Modifier = Modifier) {
    // The context, the preview flag and the torch state live outside the scaffold, so the click
    // lambda and the content share one torchOn.
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // torchOn only mirrors what this tile last set; it starts false on every new composition
    // regardless of the real torch.
    var torchOn by remember { mutableStateOf(false) }
    // The stored state is whatever toggleTorch returns, so a failed toggle leaves torchOn false
    // instead of claiming success. The lambda is keyed on context only; it reads torchOn through
    // its state delegate, so each tap sees the current value.
    val toggle: () -> Unit = remember(context) { { torchOn = toggleTorch(context, !torchOn) } }
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, onClick = toggle) { size, fill, ink ->
        val unit = unitScale(size.minEdge, 168f)
        // Previews always show the lit state.
        val lit = torchOn || preview
        // numeralColor(fill) supplies the accent used as the lit background; when lit, the icon
        // takes the fill color so it contrasts with that accent.
        val numeral = numeralColor(fill)
        // Unlit, the tile shows a 10 percent ink wash; the background swaps entirely when lit
        // rather than overlaying.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(44))
                    .background(if (lit) numeral else ink.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center,
        ) {
            // This icon carries the content description because the whole tile is a single toggle.
            Icon(
                imageVector = TablerIcons.Bulb,
                contentDescription = stringResource(R.string.nwx_xp_mini_toggle),
                tint = if (lit) fill else ink,
                modifier = Modifier.size((34f * unit).dp),
            )
        }
    }
}

/** Toggle the first flash-capable camera's torch; returns the resulting state (false on any failure). */
internal fun toggleTorch(
    context: Context,
    on: Boolean,
): Boolean =
    runCatching {
        // runCatching is inline, so the non-local return false below exits toggleTorch itself; any
        // exception, such as a failed cast or a camera access error, also yields false through
        // getOrDefault.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Cameras are scanned in cameraIdList order, and the first one whose FLASH_INFO_AVAILABLE
        // is exactly true wins. A null characteristic counts as no flash, and a device with no
        // flash-capable camera returns false.
        val cameraId =
            manager.cameraIdList.firstOrNull { id ->
                manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return false
        // The requested state is returned only after setTorchMode completes without throwing.
        manager.setTorchMode(cameraId, on)
        on
    }.getOrDefault(false)

/**
 * **Toggle grid** — torch, Wi-Fi, Bluetooth and search tiles, two per row from two columns
 * up. The torch tile toggles in place; the others open their settings or search. Previews
 * are not clickable.
 */
@Composable
fun ExpressiveToggleGridWidget(modifier: Modifier = Modifier) {
    // These three are read before the scaffold so the per-tile tap lambdas can capture them.
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val actions = LocalNativeWidgetActions.current
    // There is only one torch state for the grid; only the index-0 tile reads it.
    var torch by remember { mutableStateOf(false) }
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val unit = unitScale(size.minEdge)
        val numeral = numeralColor(fill)
        val icons = listOf(TablerIcons.Bulb, TablerIcons.Wifi, TablerIcons.Bluetooth, TablerIcons.Search)
        // One column holds one tile per row (four rows); two or more columns hold two per row (two
        // rows).
        val perRow = if (size.cols >= 2) 2 else 1
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy((10f * unit).dp),
        ) {
            // chunked keeps the fixed icon order, so each icon's flat position is the same in
            // either layout.
            icons.chunked(perRow).forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy((10f * unit).dp),
                ) {
                    row.forEachIndexed { col, icon ->
                        val index = rowIndex * perRow + col
                        // Only the torch tile ever shows the active accent, and only while torch
                        // is true.
                        val active = index == 0 && torch
                        val tile =
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(40))
                                .background(if (active) numeral else ink.copy(alpha = 0.1f))
                        // In preview the plain Modifier adds no click handling, so grid tiles are
                        // inert there.
                        val tap =
                            if (preview) {
                                Modifier
                            } else {
                                // remember is called inside the loop in the same order on every
                                // pass, keyed by index, context and actions, so each tile's lambda
                                // is rebuilt only when one of those changes.
                                val onTap: () -> Unit =
                                    remember(index, context, actions) {
                                        {
                                            when (index) {
                                                // The new state comes from toggleTorch's result, so
                                                // a failed toggle turns the highlight off.
                                                0 -> torch = toggleTorch(context, !torch)
                                                // Wi-Fi and Bluetooth open their system settings
                                                // screens through openSettings, which swallows
                                                // launch failures.
                                                1 -> openSettings(context, Settings.ACTION_WIFI_SETTINGS)
                                                2 -> openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS)
                                                else -> actions.onOpenSearch()
                                            }
                                        }
                                    }
                                // The clickable is chained after the clip and background, so the
                                // ripple stays inside the rounded tile.
                                Modifier.clickable(onClick = onTap)
                            }
                        // then appends the tap modifier to the shaped tile, keeping weight and
                        // clip from the tile chain.
                        Box(
                            modifier = tile.then(tap),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                modifier = Modifier.size((30f * unit).dp),
                                tint = if (active) fill else ink,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * **Single photo** — the chosen photo, cropped to the tile. Without one (and always in
 * previews) a headline-color gradient stands in; with no photo chosen a pick-a-photo
 * label shows on top.
 */
@Composable
fun ExpressivePhotoCloudWidget(modifier: Modifier = Modifier) {
    // LocalKoreWidgetOverride supplies the per-instance photoUri; it is read outside the scaffold
    // so the content lambda can use it.
    val override = LocalKoreWidgetOverride.current
    val preview = LocalNativeWidgetPreview.current
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val unit = unitScale(size.minEdge)
        // A null photo means nothing has been chosen, which is what triggers the pick-a-photo
        // label below.
        val photo = override.photoUri
        Box(
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(44)),
            contentAlignment = Alignment.Center,
        ) {
            // The real image loads only when a photo exists and this is not a preview.
            // ContentScale.Crop fills the tile and trims the overflow, and the rounded clip on the
            // parent shapes it.
            if (photo != null && !preview) {
                AsyncImage(
                    model = photo,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Vibrant placeholder — a headline-color field, never a dull void.
                val hero = numeralColor(fill)
                // The gradient runs from 55 to 16 percent alpha of the accent color, so it reads
                // as color even over a dark fill.
                Box(
                    modifier =
                        Modifier.fillMaxSize().background(
                            Brush.linearGradient(
                                listOf(hero.copy(alpha = 0.55f), hero.copy(alpha = 0.16f)),
                            ),
                        ),
                )
            }
            // The label depends only on whether a photo was chosen, not on preview. A preview of a
            // tile with a photo therefore shows the bare gradient, while one without a photo shows
            // the gradient plus the label.
            if (photo == null) {
                TileLabel(
                    stringResource(R.string.nwx_xp_pick_photo).uppercase(Locale.getDefault()),
                    unit,
                    ink.copy(alpha = 0.8f),
                    11f,
                )
            }
        }
    }
}

// ──────────────────────────── Sticker & loose shapes ────────────────────────────

/** The **date sticker** — a small bold month plate over a huge day number, edge to edge. */
@Composable
fun ExpressiveStickerWidget(modifier: Modifier = Modifier) {
    // contentPadding = 0.dp is passed to the scaffold, which the header describes as edge to edge.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, contentPadding = 0.dp) { size, _, ink ->
        val unit = unitScale(size.minEdge)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The month and day come from fixed string resources rather than the clock; both use
            // TileNumeral, with the month at 22 and the day at 54.
            TileNumeral(stringResource(R.string.nwx_xp_sticker_month), size = 22f, unit = unit, color = ink.copy(alpha = 0.85f))
            TileNumeral(stringResource(R.string.nwx_xp_sticker_day), size = 54f, unit = unit, color = ink)
        }
    }
}

/** A typographic **quote** — the words are the widget. */
@Composable
fun ExpressiveQuoteWidget(modifier: Modifier = Modifier) {
    // This tile uses a 170 reference for unitScale and passes that unit to ExpressiveQuote as its
    // size scale.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val unit = unitScale(size.minEdge, 170f)
        ExpressiveQuote(
            text = stringResource(R.string.nwx_xp_quote),
            form = stringResource(R.string.nwx_xp_quote_credit),
            ink = ink,
            sizeScale = unit,
        )
    }
}

/** The **search tile** — the expressive search bar motif; a tap opens search (not in previews). */
@Composable
fun ExpressiveSearchBarWidget(modifier: Modifier = Modifier) {
    // The actions and the preview flag are captured outside the scaffold for the click lambda.
    val actions = LocalNativeWidgetActions.current
    val preview = LocalNativeWidgetPreview.current
    // The preview check lives inside the lambda, so the scaffold always receives an onClick but it
    // does nothing in previews; keying on preview and actions rebuilds it when either changes.
    val open: () -> Unit =
        remember(preview, actions) {
            { if (!preview) actions.onOpenSearch() }
        }
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, onClick = open) { size, _, _ ->
        val unit = unitScale(size.minEdge)
        // The padding scales with unit, so the bar keeps the same inset ratio at every size.
        Box(modifier = Modifier.fillMaxSize().padding(8.dp * unit), contentAlignment = Alignment.Center) {
            ExpressiveSearchBar()
        }
    }
}

/**
 * The **equalizer** — six bars. While a music level is available it fans across the
 * bars; otherwise each bar runs an idle ping-pong wobble.
 */
@Composable
fun ExpressiveEqualizerWidget(modifier: Modifier = Modifier) {
    // rememberAudioLevel and the infinite transition are both created inside the content lambda,
    // so the idle animation runs even while a level is present.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val level = rememberAudioLevel()
        val unit = unitScale(size.minEdge)
        // A single 0 to 1 clock, eased FastOutSlowIn over 1000 ms, reverses direction each cycle;
        // every bar derives its idle height from this one value.
        val transition = rememberInfiniteTransition(label = "nwx-xp-eq")
        val t by transition.animateFloat(
            0f,
            1f,
            infiniteRepeatable(tween(1000, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "nwx-xp-eq-t",
        )
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp * unit),
        ) {
            // Bar heights are fractions of 0.78 of the shorter cell edge, so the tallest bar stays
            // inside the tile.
            repeat(6) { i ->
                val height =
                    if (level != null) {
                        // Fan the one music-level scalar across the bars — each bar ties
                        // its own gain/jitter to its index.
                        val gain = 0.55f + ((i * 3 + 1) % 5) * 0.09f
                        // Jitter per bar is 0.5, 0.65, 0.8, 0.95, 0.6 and 0.75. It only scales the
                        // level-independent part, so it fixes each bar's resting offset.
                        val jitter = 0.5f + (i * 13 % 10) * 0.05f
                        // At level 0.5, bar 1 gives 0.12 + 0.91·0.5 + 0.09·0.5·0.65 ≈ 0.604, which
                        // is about 0.47 of the shorter edge.
                        size.minEdge * 0.78f * (0.12f + gain * level + (1f - gain) * 0.5f * jitter)
                    } else {
                        // Idle: an independent per-bar ping-pong wobble.
                        val phase = (t + i * 0.18f) % 1f
                        // This is a triangle wave: phase 0 or 1 gives the minimum 0.32, phase 0.25
                        // gives 0.61, and phase 0.5 peaks at 0.90.
                        size.minEdge * 0.78f * (0.32f + 0.58f * (if (phase < 0.5f) phase * 2f else (1f - phase) * 2f))
                    }
                // Even bars use ink and odd bars use the accent, alternating across all six.
                Box(
                    modifier =
                        Modifier
                            .width(10.dp * unit)
                            .height(height)
                            .clip(RoundedCornerShape(50))
                            .background(if (i % 2 == 0) ink else numeralColor(fill)),
                )
            }
        }
    }
}

// ──────────────────────────── Metric tiles ────────────────────────────

/** **Battery bar** — a six-segment rail, the charge number and a charging note. */
@Composable
fun ExpressiveBatteryBarWidget(modifier: Modifier = Modifier) {
    // Battery state is re-read each time the content lambda recomposes; the level may be null, and
    // charging is a boolean.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val context = LocalContext.current
        val battery = batteryState(context)
        val unit = unitScale(size.minEdge)
        val segments = 6
        // Partial segments truncate, and at least one is always lit. For example, 50 percent gives
        // 3 of 6, 10 percent gives 0.6, truncated to 0 and raised to 1, and a null level also
        // lights 1.
        val filled = (((battery.level ?: 0) / 100f) * segments).toInt().coerceIn(1, segments)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            TileLabel(stringResource(R.string.nwx_xp_battery).uppercase(), unit, ink.copy(alpha = 0.85f), 13f)
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp * unit),
                horizontalArrangement = Arrangement.spacedBy(5.dp * unit),
            ) {
                // Equal weights split the row into six same-width pills; lit ones use full ink and
                // the rest 12 percent ink.
                repeat(segments) { i ->
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .height(16.dp * unit)
                                .clip(RoundedCornerShape(50))
                                .background(if (i < filled) ink else ink.copy(alpha = 0.12f)),
                    )
                }
            }
            // The number shows the raw level or "--", independent of the segment floor above.
            TileNumeral(battery.level?.toString() ?: "--", size = 30f, unit = unit, color = ink, modifier = Modifier.padding(top = 4.dp * unit))
            // The charging note is shown only while the battery reports charging; otherwise the
            // column just ends.
            if (battery.charging) {
                TileLabel(stringResource(R.string.nwx_xp_charging).uppercase(), unit, ink.copy(alpha = 0.7f), 10f)
            }
        }
    }
}

/** **Battery cluster** — the time over a charge shape that fills with level, plus a charging note. */
@Composable
fun ExpressiveBatteryClusterWidget(modifier: Modifier = Modifier) {
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val context = LocalContext.current
        val battery = batteryState(context)
        // rememberKoreNow drives the clock, and the formatted time is re-derived only when now
        // changes.
        val now = rememberKoreNow()
        // HH:mm is a 24-hour pattern, so 3:05 pm shows as "15:05" whatever the locale.
        val time = remember(now) { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(now)) }
        val unit = unitScale(size.minEdge)
        val level = battery.level
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp * unit),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The two weighted halves split the height evenly between the time and the charge
            // shape.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // The time text is scaled to 85 percent of unit so it fits its half.
                KoreSlabText(text = time, sizeScale = unit * 0.85f, color = ink)
            }
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // With no level the shape is omitted, but its weighted box still holds the space,
                // so the time does not jump.
                if (level != null) {
                    // The level is passed as a fraction, so 80 becomes 0.8.
                    KoreBatteryShape(progress = level / 100f, color = ink, sizeScale = unit)
                }
            }
            if (battery.charging) {
                TileLabel(stringResource(R.string.nwx_xp_charging).uppercase(), unit, ink.copy(alpha = 0.7f), 10f)
            }
        }
    }
}

/**
 * **Weather column** — today's temperature with hi/lo rows. With weather disabled it shows
 * a sample temperature and a nudge instead.
 */
@Composable
fun ExpressiveWeatherColumnWidget(modifier: Modifier = Modifier) {
    // Both weather tiles branch on weather.enabled before reading any state.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val weather = rememberNwxWeather()
        val unit = unitScale(size.minEdge)
        // When disabled, a hard-coded sample and the nudge label replace live data, and the early
        // return skips the live layout.
        if (!weather.enabled) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TileNumeral("27°", size = 56f, unit = unit, color = ink)
                TileLabel(stringResource(R.string.nwx_xp_weather_preview_nudge).uppercase(), unit, ink.copy(alpha = 0.8f), 10f)
            }
            return@KoreWidgetScaffold
        }
        // Missing values are filled in: no temperature means 26, and no hi or lo means the
        // temperature ±4 (30 and 22).
        val temp = weather.state.tempC ?: 26
        // hi is never below the temperature and lo never above it; for example, a reported hiC of
        // 20 with a temperature of 26 shows a hi of 26.
        val hi = maxOf(weather.state.hiC ?: (temp + 4), temp)
        val lo = minOf(weather.state.loC ?: (temp - 4), temp)
        // The strings are resolved up front so the rows below receive plain text.
        val today = stringResource(R.string.nwx_xp_weather_today)
        val hiLbl = stringResource(R.string.nwx_xp_weather_hi)
        val loLbl = stringResource(R.string.nwx_xp_weather_lo)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TileLabel(today.uppercase(), unit, ink.copy(alpha = 0.8f), 11f)
            TileNumeral("${temp}°", size = 34f, unit = unit, color = ink)
            WeatherStatRow(hiLbl, "${hi}°", unit, ink, ink.copy(alpha = 0.75f))
            WeatherStatRow(loLbl, "${lo}°", unit, ink, ink.copy(alpha = 0.75f))
        }
    }
}

/**
 * Draws one hi or lo entry: a muted uppercase label above a bold 30·unit value, stacked in a
 * column.
 */
@Composable
internal fun WeatherStatRow(
    label: String,
    value: String,
    unit: Float,
    ink: Color,
    muted: Color,
) {
    Column {
        TileLabel(label.uppercase(Locale.getDefault()), unit, muted, 12f)
        Text(
            text = value,
            maxLines = 1,
            style =
                TextStyle(
                    color = ink,
                    fontSize = (30f * unit).sp,
                    fontWeight = FontWeight.Bold,
                ),
        )
    }
}

/**
 * **Weather detail** — the temperature with hi/lo beside it. With weather disabled it
 * shows a sample temperature and a nudge instead.
 */
@Composable
fun ExpressiveWeatherDetailWidget(modifier: Modifier = Modifier) {
    // This mirrors the weather column's enabled check and its defaults, but lays the values out
    // beside a temperature instead of stacked.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        val weather = rememberNwxWeather()
        val unit = unitScale(size.minEdge)
        if (!weather.enabled) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TileNumeral("27°", size = 48f, unit = unit, color = ink)
                // Unlike the column tile, the nudge here is a centered, mixed-case Text, so it can
                // wrap over several lines.
                Text(
                    text = stringResource(R.string.nwx_xp_weather_preview_nudge),
                    modifier = Modifier.padding(top = 6.dp * unit),
                    style = TextStyle(color = ink, fontSize = (11f * unit).sp, fontWeight = FontWeight.Bold),
                    textAlign = TextAlign.Center,
                )
            }
            return@KoreWidgetScaffold
        }
        // It uses the same fallback of 26 and ±4 as the column tile, so both tiles agree on
        // missing data.
        val temp = weather.state.tempC ?: 26
        val hi = maxOf(weather.state.hiC ?: (temp + 4), temp)
        val lo = minOf(weather.state.loC ?: (temp - 4), temp)
        val hiLbl = stringResource(R.string.nwx_xp_weather_hi)
        val loLbl = stringResource(R.string.nwx_xp_weather_lo)
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp * unit),
        ) {
            Column(verticalArrangement = Arrangement.Center) {
                TileNumeral("${temp}°", size = 34f, unit = unit, color = ink)
                // Hi and lo are joined into one label each, with the lo row at lower alpha.
                TileLabel("$hiLbl ${hi}°", unit, ink.copy(alpha = 0.85f), 12f)
                TileLabel("$loLbl ${lo}°", unit, ink.copy(alpha = 0.6f), 12f)
            }
        }
    }
}

/** **Day widget** — the big day number over the month and weekday, with a pill below. */
@Composable
fun ExpressiveDayWidget(modifier: Modifier = Modifier) {
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val context = LocalContext.current
        // The date is formatted with the first configured app locale rather than
        // Locale.getDefault, and each string is re-derived when now or that locale changes.
        val locale = context.resources.configuration.locales[0]
        val now = rememberKoreNow()
        val day = remember(now, locale) { SimpleDateFormat("d", locale).format(Date(now)) }
        // The month is uppercased with Kotlin's locale-invariant uppercase.
        val month = remember(now, locale) { SimpleDateFormat("MMMM", locale).format(Date(now)).uppercase() }
        val weekday = remember(now, locale) { SimpleDateFormat("EEEE", locale).format(Date(now)) }
        // The pill text comes from a fixed resource, not from any date check.
        val birthday = stringResource(R.string.nwx_xp_day_birthday)
        val unit = unitScale(size.minEdge)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(4.dp * unit),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f, fill = false) lets the numeral shrink to the space left after the labels
            // and pill, without stretching when there is room to spare.
            TileNumeral(day, size = 76f, unit = unit, color = ink, modifier = Modifier.weight(1f, fill = false))
            TileLabel(month, unit, ink.copy(alpha = 0.8f), 14f)
            TileLabel(weekday.uppercase(), unit, ink.copy(alpha = 0.6f), 10f)
            // The padding before the clip spaces the pill from the weekday; the padding after the
            // background gives the label its inner margin. The label takes the fill color so it
            // reads on the ink pill.
            Box(
                modifier =
                    Modifier
                        .padding(top = 10.dp * unit)
                        .clip(RoundedCornerShape(50))
                        .background(ink)
                        .padding(horizontal = 12.dp * unit, vertical = 5.dp * unit),
            ) {
                TileLabel(birthday.uppercase(), unit, fill, 10f)
            }
        }
    }
}

/** **Agenda** — weekday, day number and month, with the day's elapsed time on a rail. */
@Composable
fun ExpressiveAgendaWidget(modifier: Modifier = Modifier) {
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val unit = unitScale(size.minEdge)
        val now = rememberKoreNow()
        val locale = Locale.getDefault()
        // The Calendar is rebuilt only when now changes. The locale is not a key, but the
        // formatters below are recreated on every composition anyway.
        val calendar = remember(now) { Calendar.getInstance().apply { timeInMillis = now } }
        // The day's progress counts minutes since midnight out of 1440; for example, 18:30 gives
        // 1110/1440 ≈ 0.77, and seconds are ignored.
        val dayProgress = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 1440f
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp * unit, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            TileLabel(SimpleDateFormat("EEEE", locale).format(calendar.time).uppercase(locale), unit, ink.copy(alpha = 0.7f), 12f)
            TileNumeral(SimpleDateFormat("d", locale).format(calendar.time), unit = unit, color = ink, size = 52f)
            TileLabel(SimpleDateFormat("MMMM", locale).format(calendar.time).uppercase(locale), unit, ink.copy(alpha = 0.85f), 12f)
            TileRail(
                progress = dayProgress,
                unit = unit,
                trackColor = ink.copy(alpha = 0.12f),
                fillColor = numeralColor(fill),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** **Vinyl** — a slowly spinning record with a headline-color label. */
@Composable
fun ExpressiveVinylWidget(modifier: Modifier = Modifier) {
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val unit = unitScale(size.minEdge)
        // One full turn takes 6000 ms with linear easing and the default restart mode, so the spin
        // neither slows nor pauses at the wrap.
        val transition = rememberInfiniteTransition(label = "nwx-xp-vinyl")
        val angle by transition.animateFloat(
            0f,
            360f,
            infiniteRepeatable(tween(6000, easing = LinearEasing)),
            label = "nwx-xp-vinyl-spin",
        )
        Box(modifier = Modifier.fillMaxSize().padding(4.dp * unit), contentAlignment = Alignment.Center) {
            // aspectRatio(1f) inside fillMaxSize(0.9f) keeps the record circular in non-square
            // cells. Rotating before the clip turns the whole disc, although a solid-color disc
            // looks the same at any angle.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize(0.9f)
                        .aspectRatio(1f)
                        .rotate(angle)
                        .clip(CircleShape)
                        .background(ink),
                contentAlignment = Alignment.Center,
            ) {
                // The label is 38 percent of the record, drawn in the accent color.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize(0.38f)
                            .clip(CircleShape)
                            .background(numeralColor(fill)),
                )
            }
        }
    }
}

/**
 * **Countdown** — a headline over day/hour/minute blocks. The digits size from the
 * smaller side so they never overflow the row.
 */
@Composable
fun ExpressiveCountdownWidget(modifier: Modifier = Modifier) {
    // now drives the remaining time; the target is computed once per composition and does not move
    // when now changes.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val now = rememberKoreNow()
        // 90 days out, at noon UTC.
        val target = remember { (System.currentTimeMillis() / 86_400_000L + 90) * 86_400_000L + 12 * 3_600_000L }
        val headline = stringResource(R.string.nwx_xp_countdown_headline)
        // The reference is 172 here, so the digits scale a little differently from the other
        // tiles.
        val unit = unitScale(size.minEdge, 172f)
        // The parts are recomputed whenever now ticks.
        val parts = remember(now, target) {
            // The remaining time is clamped at zero, so a passed target shows 0H 0M rather than
            // negative numbers.
            val total = ((target - now) / 1000).coerceAtLeast(0)
            // Splitting into parts: 200,000 s left gives 2 days, 27,200 s leaving 7 hours, and
            // 2,000 s in the last hour leaving 33 minutes, so the list is [2D, 7H, 33M].
            val days = total / 86_400
            val hours = (total % 86_400) / 3_600
            val minutes = (total % 3_600) / 60
            buildList {
                // The day block is dropped once fewer than 24 hours remain, leaving two blocks,
                // which raises the landscape budget because parts.size shrinks.
                if (days > 0) add(days.toString() to "D")
                add(hours.toString() to "H")
                add(minutes.toString() to "M")
            }
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp * unit),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TileLabel(headline.uppercase(), unit, ink.copy(alpha = 0.8f), 12f)
            // The budgets are in sp before TileNumeral multiplies by unit, so dividing by unit
            // here cancels that multiply. The 0.1 floor guards the division, and the 14 floor sets
            // a minimum digit size.
            val availablePortrait = (size.height.value * 0.38f / unit.coerceAtLeast(0.1f)).coerceAtLeast(14f)
            // The landscape budget gives each block an equal share of 60 percent of the shorter
            // edge, never more than the height-based budget.
            val availableLandscape =
                minOf(
                    (size.minEdge.value * (0.6f / parts.size.coerceAtLeast(1))) / unit.coerceAtLeast(0.1f),
                    (size.height.value * 0.38f / unit.coerceAtLeast(0.1f)),
                ).coerceAtLeast(14f)
            // For example, with height 170, minEdge 170, unit 1 and three parts: portrait is 64.6,
            // landscape is min(34, 64.6) = 34, so the digits are min(72, 34, 64.6) = 34sp.
            val sizeSp =
                minOf(
                    72f,
                    availableLandscape,
                    availablePortrait,
                )
            // The weighted row takes the height left between the headline and the pill, and
            // non-filling weights let the blocks keep their natural width while still being able
            // to shrink.
            Row(
                modifier = Modifier.fillMaxSize().weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp * unit, Alignment.CenterHorizontally),
            ) {
                parts.forEach { (value, label) ->
                    Column(
                        modifier = Modifier.weight(1f, fill = false),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        TileNumeral(value, size = sizeSp, unit = unit, color = ink)
                        TileLabel(label, unit, ink.copy(alpha = 0.62f), 10f)
                    }
                }
            }
            // As on the day tile, an ink pill with fill-colored text closes the column.
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(ink)
                        .padding(horizontal = 10.dp * unit, vertical = 4.dp * unit),
            ) {
                TileLabel(
                    stringResource(R.string.nwx_xp_countdown_days_until).uppercase(),
                    unit,
                    fill,
                    10f,
                )
            }
        }
    }
}

// ──────────────────────────── Utility tiles ────────────────────────────

/**
 * **Storage** — free-space, total and free-GB plates around a used-space rail. Tap opens
 * the system storage settings.
 */
@Composable
fun ExpressiveStorageWidget(modifier: Modifier = Modifier) {
    // Storage is read once when the tile enters composition and is not refreshed while it stays on
    // screen.
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, fill, ink ->
        val context = LocalContext.current
        val (free, total) = remember { readStorage() }
        // used is clamped at zero, so free exceeding total never yields negative usage.
        val used = (total - free).coerceAtLeast(0L)
        val unit = unitScale(size.minEdge, 190f)
        // The whole tile area is clickable here, rather than using the scaffold's onClick.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clickable { openSettings(context, Settings.ACTION_INTERNAL_STORAGE_SETTINGS) },
        ) {
            // A total of zero or less (readStorage's failure value) shows only the label, and the
            // early return exits the scaffold content before any division by total.
            if (total <= 0L) {
                TileLabel(stringResource(R.string.nwx_xp_storage).uppercase(), unit, ink.copy(alpha = 0.75f), 10f)
                return@KoreWidgetScaffold
            }
            val numeral = numeralColor(fill)

            // The top-left plate holds a vertical free-space gauge and the label, tilted -3
            // degrees.
            Row(
                modifier =
                    Modifier
                        .align(Alignment.TopStart)
                        .fillMaxWidth(0.66f)
                        .fillMaxHeight(0.58f)
                        .rotate(-3f)
                        .clip(RoundedCornerShape(28.dp))
                        .background(fill)
                        .padding(horizontal = 9.dp * unit, vertical = 8.dp * unit),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp * unit),
            ) {
                // With Arrangement.Bottom, the inner fill rises from the bottom of its track.
                Column(
                    modifier = Modifier.fillMaxWidth(0.35f).fillMaxHeight().clip(RoundedCornerShape(20.dp)).background(numeral.copy(alpha = 0.18f)),
                    verticalArrangement = Arrangement.Bottom,
                ) {
                    // The bar's height is free/total; for example, 32 GB free of 128 gives a
                    // quarter-height bar.
                    Box(modifier = Modifier.fillMaxWidth().fillMaxHeight((free / total.toFloat()).coerceIn(0f, 1f)).background(numeral.copy(alpha = 0.72f)))
                }
                TileLabel(stringResource(R.string.nwx_xp_storage).uppercase(), unit, ink.copy(alpha = 0.7f), 9f)
            }

            // The middle plate widens with usage: 0.56 + 0.2 × used fraction, clamped to
            // 0.56..0.76, so 50 percent used gives 0.66 of the width.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth((0.56f + 0.2f * (used / total.toFloat())).coerceIn(0.56f, 0.76f))
                        .fillMaxHeight(0.42f)
                        .offset(x = 5.dp * unit, y = 4.dp * unit)
                        .rotate(-5f)
                        .clip(RoundedCornerShape(30.dp))
                        .background(fill)
                        .padding(horizontal = 9.dp * unit, vertical = 4.dp * unit),
                contentAlignment = Alignment.Center,
            ) {
                Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    TileNumeral(formatGb(total), size = 15f, unit = unit, color = numeral)
                    TileLabel(stringResource(R.string.nwx_xp_storage_total).uppercase(), unit, ink.copy(alpha = 0.58f), 7.5f)
                }
            }

            // The rail never drops below 8 percent, so a nearly empty disk still shows a visible
            // fill.
            TileRail(
                progress = (used / total.toFloat()).coerceIn(0.08f, 1f),
                trackColor = numeral.copy(alpha = 0.22f),
                fillColor = numeral.copy(alpha = 0.72f),
                unit = unit,
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = (-1).dp * unit, y = 4.dp * unit)
                        .fillMaxWidth(0.27f)
                        .width(6.dp * unit)
                        .height((size.height * 0.68f).coerceAtLeast((unit * 64f).dp)),
            )
            // Gigabytes here are decimal (10^9 bytes), matching formatGb.
            val freeGb = free / 1_000_000_000f
            // This repeats formatGb's rule on Float: 250e9 bytes gives "250GB", and 12.345e9 gives
            // "12.3GB" with the locale's decimal separator.
            val freeLabel = if (freeGb >= 100f) "${freeGb.toInt()}GB" else String.format(Locale.getDefault(), "%.1fGB", freeGb)
            Column(
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .fillMaxWidth(0.56f)
                        .fillMaxHeight(0.72f)
                        .rotate(4f)
                        .clip(RoundedCornerShape(36.dp))
                        .background(fill)
                        .padding(horizontal = 10.dp * unit, vertical = 8.dp * unit),
                verticalArrangement = Arrangement.Bottom,
            ) {
                TileNumeral(freeLabel, size = 21f, unit = unit, color = numeralColor(fill))
                TileLabel(stringResource(R.string.nwx_xp_storage_free).uppercase(), unit, ink.copy(alpha = 0.72f), 8f)
            }
        }
    }
}

/** Format raw bytes as decimal gigabytes: whole from 100GB up, one decimal below. */
internal fun formatGb(bytes: Long): String {
    // Decimal division means 128,000,000,000 bytes reads as 128.0 GB, which then shows as "128GB".
    val gb = bytes / 1_000_000_000.0
    // The one-decimal branch uses the default locale, so some locales show "12,3GB".
    return if (gb >= 100) "${gb.toInt()}GB" else String.format(Locale.getDefault(), "%.1fGB", gb)
}

/**
 * Launches a settings screen from a string intent action and ignores any failure to launch it.
 */
internal fun openSettings(
    context: Context,
    action: String,
) {
    // FLAG_ACTIVITY_NEW_TASK allows starting an activity from a non-activity context; runCatching
    // absorbs errors such as a missing settings screen.
    runCatching { context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Data-partition free/total bytes; (0,0) on failure. */
internal fun readStorage(): Pair<Long, Long> =
    runCatching {
        // The filesystem is the one holding the data directory; the byte counts are block counts
        // times the block size.
        val stat = StatFs(Environment.getDataDirectory().absolutePath)
        val total = stat.blockCountLong * stat.blockSizeLong
        // availableBlocksLong counts the blocks usable by apps, which can be lower than the raw
        // free blocks.
        val free = stat.availableBlocksLong * stat.blockSizeLong
        free to total
    }.getOrDefault(0L to 0L)

/**
 * **Volume column** — a tall rail filled to the current music volume next to the live
 * percent; tap opens the system sound settings (not in previews).
 */
@Composable
fun ExpressiveVolumeColumnWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // Like the search tile, the preview check sits inside the lambda, so previews accept the tap
    // but do nothing.
    val openSound: () -> Unit = remember(preview, context) { { if (!preview) openSettings(context, Settings.ACTION_SOUND_SETTINGS) } }
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, onClick = openSound) { size, fill, ink ->
        val volume = rememberVolume()
        val unit = unitScale(size.minEdge, 168f)
        Box(modifier = Modifier.fillMaxSize().padding(10.dp * unit)) {
            val numeral = numeralColor(fill)
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth(0.78f)
                        .fillMaxHeight(0.42f)
                        .offset(y = 8.dp * unit)
                        .rotate(-5f)
                        .clip(RoundedCornerShape(30.dp))
                        .background(fill)
                        .padding(horizontal = 8.dp * unit, vertical = 5.dp * unit),
                contentAlignment = Alignment.Center,
            ) {
                Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // Truncation is toward zero, so 0.666 shows as "66%".
                    TileNumeral("${(volume * 100).toInt()}%", size = 18f, unit = unit, color = numeral)
                    TileLabel(stringResource(R.string.nwx_xp_volume).uppercase(), unit, ink.copy(alpha = 0.62f), 8f)
                }
            }
            // The rail is clamped a second time here; rememberVolume already returns 0 when the
            // maximum is unknown.
            TileRail(
                progress = volume.coerceIn(0f, 1f),
                unit = unit,
                trackColor = numeral.copy(alpha = 0.22f),
                fillColor = numeral,
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = 4.dp * unit, y = 10.dp * unit)
                        .fillMaxWidth(0.29f)
                        .width(4.dp * unit)
                        .height(168.dp * unit),
            )
        }
    }
}

/** Current music-stream volume 0..1, re-read when system settings change; previews hold a mid value. */
@Composable
internal fun rememberVolume(): Float {
    // Preview returns a fixed 0.62 before any remember is called, so a preview tile never touches
    // AudioManager.
    val context = LocalContext.current
    if (LocalNativeWidgetPreview.current) return 0.62f
    // The safe cast means a missing service yields a null audio manager, which the code below
    // reads as zero.
    val audio = remember(context) { context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager }
    var settingsTick by remember { mutableStateOf(0) }
    DisposableEffect(context) {
        val observer =
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    settingsTick++
                }
            }
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        onDispose { context.contentResolver.unregisterContentObserver(observer) }
    }
    // The value is keyed on the audio manager and a settings-change counter, so it is re-read
    // when the user changes the volume.
    return remember(audio, settingsTick) {
        val max = audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
        val cur = audio?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        // Current volume over maximum: 9 of 15 gives 0.6. A maximum of zero or less returns 0 and
        // avoids dividing by zero.
        if (max <= 0) 0f else cur.toFloat() / max
    }
}
