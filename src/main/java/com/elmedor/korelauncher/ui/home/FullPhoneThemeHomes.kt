/*
 * Builds four full-screen themed home screens (a neon sunset, a ruled notebook page, a handheld
 * console and a wall of polaroids) and a preview that scales any one of them down to the space it
 * is given. Each home takes the same inputs: an app list, optional weather temperature and
 * description, and click, long-click and drawer callbacks. Each keeps only apps with distinct
 * keys, capped at a per-theme count, reads the time through rememberMinuteClock and formatted, and
 * builds its weather text with weatherLine. App tiles send taps, long-presses and press state
 * through canvasAppGestures, and the press flag drives the pressScale recoil. PocketHome holds a
 * selected index in a MutableIntState that it shares with PocketHomeContent, where the D-pad,
 * SELECT, menu rows and B button move or open the selection.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceIn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.util.Locale
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope
import java.util.Random
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.foundation.border
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import com.elmedor.korelauncher.ui.components.LocalWallpaperColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import com.elmedor.korelauncher.ui.components.koreMotionEnabled
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.runtime.mutableIntStateOf
import com.elmedor.korelauncher.ui.components.KoreHaptics
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.MutableIntState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.draw.shadow
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay

/**
 * Neon Drive palette: the three sky colours form the gradient down to the horizon, pink and cyan
 * draw the grid, outlines and text glow, and the two sun colours fill the sun's vertical gradient.
 */
private val NeonSkyTop = Color(0xFF12051F)
private val NeonSkyMid = Color(0xFF3B0A57)
private val NeonHorizon = Color(0xFFB0186E)
private val NeonPink = Color(0xFFFF3EA5)
private val NeonCyan = Color(0xFF2DE2E6)
private val NeonSunTop = Color(0xFFFFD86B)
private val NeonSunBottom = Color(0xFFFF2E88)

/**
 * Field Notes palette: Paper is the page, and also FieldNotesCanvas, PaperRule the ruled lines,
 * PaperMargin the margin, ticks and pencil ring, Ink the handwriting text and Pencil the section
 * label.
 */
private val Paper = Color(0xFFF4EEDC)
private val PaperRule = Color(0xFF9DB4D8)
private val PaperMargin = Color(0xFFD94F3D)
private val Ink = Color(0xFF1F3A73)
private val Pencil = Color(0xFF4A4A4A)

/**
 * Pocket palette: the body shades fill the console and its pill buttons, the four Lcd shades run
 * from the panel background to the darkest text, and PocketButton fills the round A and B buttons.
 */
private val PocketBody = Color(0xFFD9D4C7)
private val PocketBodyShade = Color(0xFFB9B3A3)
private val LcdLightest = Color(0xFF9BBC0F)
private val LcdLight = Color(0xFF8BAC0F)
private val LcdDark = Color(0xFF306230)
private val LcdDarkest = Color(0xFF0F380F)
private val PocketButton = Color(0xFF9A2257)

// Maps icon colours onto the green LCD palette.
internal val LcdIconFilter = ColorFilter.colorMatrix(
    ColorMatrix(
        floatArrayOf(
            0.1f, 0.2f, 0.04f, 0f, 10f,
            0.18f, 0.36f, 0.07f, 0f, 42f,
            0.03f, 0.06f, 0.01f, 0f, 12f,
            0f, 0f, 0f, 1f, 0f,
        ),
    ),
)

/**
 * Gallery Wall palette: WallTop and WallBottom form the background gradient, and WallBottom is
 * also GalleryWallCanvas; PhotoFrame is the polaroid border and pill text, and Tape is a
 * translucent strip.
 */
private val WallTop = Color(0xFF2E2722)
private val WallBottom = Color(0xFF1B1714)
private val PhotoFrame = Color(0xFFF5F1EA)
private val Tape = Color(0xCCE9D9A8)

/**
 * Draws an app's icon bitmap at a square size with an optional colour filter, or a translucent
 * grey circle of the same size when the app has no icon, so layouts keep their spacing either way.
 */
@Composable
internal fun AppIcon(info: AppInfo, size: Dp, colorFilter: ColorFilter? = null) {
    val bitmap = info.icon
    if (bitmap != null) {
        // Keyed on the bitmap, so the painter is only rebuilt when the app's icon object changes,
        // not on every recomposition.
        val painter = remember(bitmap) { BitmapPainter(bitmap) }
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(size),
            colorFilter = colorFilter,
        )
    } else {
        // Placeholder for a missing icon: clipping before the background makes the grey fill a
        // circle instead of a square.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color.Gray.copy(alpha = 0.4f)),
        )
    }
}
/**
 * A single app shown as a tilted polaroid: while the finger is down, canvasAppGestures sets
 * pressed, which shrinks the print to 94% and springs its tilt to zero; on release both spring
 * back to the slot's tilt.
 */
@Composable
private fun AppPolaroid(
    info: AppInfo,
    tilt: Float,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set only by the onPressed callback of canvasAppGestures, true from press until release or
    // cancel.
    var pressed by remember { mutableStateOf(false) }
    val scale = pressScale(pressed, 0.94f)

    // The print straightens while it is pressed.
    val animatedTilt by animateFloatAsState(
        targetValue = if (pressed) 0f else tilt,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 420f),
        label = "printTilt",
    )

    // The gestures sit on this wrapper rather than on the Polaroid, so the whole print including
    // its frame and caption is the touch target.
    Box(
        modifier = modifier.canvasAppGestures(
            app = info,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onPressed = { pressed = it },
        ),
    ) {
        // Receives the already animated tilt and scale; Polaroid applies both in one graphics
        // layer, so the tape and caption move with the photo.
        Polaroid(
            tilt = animatedTilt,
            caption = info.label,
            scale = scale,
            photo = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF2B2622)),
                    contentAlignment = Alignment.Center,
                ) {
                    AppGridItem(info, false, {}, {}, Modifier, false, 52.dp, 0.dp, false)
                }
            },
        )
    }
}

/** A checklist row: a penned checkbox that ticks the app, followed by the
 *  app's icon and name, which carry the app's own click and long-click. */
@Composable
private fun ChecklistRow(
    app: AppInfo,
    ticked: Boolean,
    rowHeight: Dp,
    onTick: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // Captured for the checkbox haptic; the call is wrapped in runCatching so a failing haptic
    // never stops the tick from toggling.
    val view = LocalView.current
    // True while the app part of the row is pressed, reported by canvasAppGestures; it drives the
    // 4dp sideways nudge of the whole row.
    var panned by remember { mutableStateOf(false) }
    // Animates 0 to 1 when ticked and back when unticked; the value becomes the alpha of the drawn
    // tick, so the stroke fades in and out.
    val tick by animateFloatAsState(
        if (ticked) 1f else 0f,
        spring(0.55f, 500f),
        label = "tick",
    )
    // The nudge is applied in graphicsLayer, so it moves the drawing only; layout and the touch
    // areas of the row stay where they are.
    Row(
        Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .graphicsLayer { translationX = if (panned) 4.dp.toPx() else 0f },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 1) the checkbox — penned square with a stroked tick
        Box(
            Modifier
                .size(20.dp)
                .clip(RoundedCornerShape(3.dp))
                .clickable(onClick = {
                    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
                    onTick()
                })
                .drawBehind {
                    // Stroke width of the checkbox outline in pixels, not dp, so the line is
                    // thinner on denser screens.
                    val sw = 1.8f
                    drawRoundRect(Ink, style = Stroke(sw), cornerRadius = CornerRadius(3.dp.toPx()))
                    // Skips building and drawing the tick path entirely while the animation sits
                    // at zero, which is the resting unticked state.
                    if (tick > 0f) {
                        // A three-point tick built from fractions of the 20dp box: a short stroke
                        // down from the left middle, then a long stroke up to near the top right
                        // corner.
                        val p = Path().apply {
                            moveTo(size.width * 0.18f, size.height * 0.52f)
                            lineTo(size.width * 0.42f, size.height * 0.78f)
                            lineTo(size.width * 0.90f, size.height * 0.10f)
                        }
                        // A spring with damping below 1 overshoots, so tick can briefly exceed 1
                        // or dip below 0; clamping keeps it a valid alpha.
                        drawPath(p, PaperMargin, tick.coerceIn(0f, 1f), Stroke(3f, cap = StrokeCap.Round))
                    }
                },
        )
        // 2) the app — icon + name
        Row(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .canvasAppGestures(app, onAppClick, onAppLongClick) { panned = it }
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and name share one Row that carries canvasAppGestures, so tapping either
            // one launches the app, while the checkbox only ticks.
            AppIcon(app, 22.dp)
            Text(
                text = app.label,
                modifier = Modifier.padding(start = 10.dp),
                color = if (ticked) Ink.copy(alpha = 0.45f) else Ink,
                fontSize = 20.sp,
                fontFamily = FontFamily.Serif,
                textDecoration = if (ticked) TextDecoration.LineThrough else null,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

    }
}

// ---------------------------------------------------------------------
// D-pad.
// ---------------------------------------------------------------------

@Composable
private fun DPad(
    onUp: () -> Unit, onDown: () -> Unit,
    onLeft: () -> Unit, onRight: () -> Unit,
) {
    // Builds a 3×3 grid of 38dp cells, 114dp wide: two rounded bars form the cross and the four
    // keys fill the edge-middle cells, leaving the centre cell without a key.
    val gridSize = 38.dp
    val total = gridSize * 3f
    // Every child is aligned inside this fixed-size box, so the keys land exactly on the ends of
    // the cross.
    Box(modifier = Modifier.size(total)) {
        // Cross-frame background (horizontal bar + vertical bar)
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = total, height = gridSize)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF2B2B2E)),
        )
        // The vertical bar, one cell wide and three tall, drawn over the horizontal bar so the two
        // overlap in the centre cell.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = gridSize, height = total)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF2B2B2E)),
        )

        // Each key is one cell, placed by alignment at the top, bottom, start or end of the box;
        // the glyphs are triangle arrows.
        DPadKey(Modifier.align(Alignment.TopCenter).size(gridSize), "\u25b2", onUp)
        DPadKey(Modifier.align(Alignment.BottomCenter).size(gridSize), "\u25bc", onDown)
        DPadKey(Modifier.align(Alignment.CenterStart).size(gridSize), "\u25c0", onLeft)
        DPadKey(Modifier.align(Alignment.CenterEnd).size(gridSize), "\u25b6", onRight)
    }
}

@Composable
private fun DPadKey(modifier: Modifier, glyph: String, onClick: () -> Unit) {
    // The key keeps its own interaction source so its press state can be read for the shrink
    // effect while the default ripple is turned off.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    Box(
        modifier = modifier
            .graphicsLayer {
                // Shrink slightly while pressed
                val s = if (pressed) 0.9f else 1f
                // Scaling is done in the graphics layer, so the pressed key shrinks visually
                // without changing the D-pad layout.
                scaleX = s; scaleY = s
            }
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = glyph,
            color = Color(0xFF55555A),
            fontSize = 12.sp,
        )
    }
}

// ── FIELD NOTES ───────────────────────────────────────────────────────────

@Composable
fun FieldNotesHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One tick/min — formats DAY / DATE / TIME.
    val now = rememberMinuteClock()
    // "EEEE" is the full weekday name, formatted in the default locale.
    val dayLine = formatted(now, "EEEE")
    val dateLine = formatted(now, "MMMM d")
    val timeLine = formatted(now, clockTimePattern())

    // Keeps at most seven apps with distinct keys, keeping the first of any duplicates; the result
    // is recomputed only when the apps list changes.
    val today = remember(apps) { apps.distinctBy { it.key }.take(7) }
    // Checklist toggles are visual-only, kept in local state.
    val checked = remember { mutableStateMapOf<String, Boolean>() }
    // One rule height in dp, used both as the spacing of the ruled lines and as the height of each
    // checklist row.
    val rule = 34.dp

    Box(modifier.fillMaxSize().background(Paper), contentAlignment = Alignment.TopStart) {
        // The ruled page is painted behind all content on a full-size Canvas, so it redraws on its
        // own and does not depend on the Column's layout.
        Canvas(Modifier.fillMaxSize()) { drawPaperGrid(rule) }
        // The 76dp start padding keeps text to the right of the red margin lines, which
        // drawPaperGrid draws at 58dp.
        Column(
            Modifier.fillMaxSize()
                .padding(start = 76.dp, end = 22.dp, top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // DATE / TIME header.
            Text(
                dayLine, color = Ink, fontSize = 44.sp,
                fontStyle = FontStyle.Italic, fontFamily = FontFamily.Serif,
                lineHeight = 46.sp
            )
            // Bottom alignment puts the smaller date and time on a shared baseline row beneath the
            // big weekday line.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    dateLine, color = Ink.copy(alpha = 0.85f), fontSize = 24.sp,
                    fontFamily = FontFamily.Serif
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    timeLine, color = PaperMargin, fontSize = 24.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                    modifier = Modifier
                        .drawBehind { drawPencilRing() } // marker drawn behind the time
                        .padding(horizontal = 4.dp)
                )
            }
            Spacer(Modifier.height(28.dp))
            // Section label (pencil, monospace uppercase).
            Text(
                stringResource(R.string.theme_canvas_today).uppercase(Locale.getDefault()),
                color = Pencil, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                letterSpacing = 3.sp, modifier = Modifier.padding(bottom = 4.dp)
            )
            // Row state is looked up by app key, so a tick follows its app even if the list order
            // changes.
            today.forEach { info ->
                val isDone = checked[info.key] == true
                // The toggle treats a missing entry as unticked: an absent key becomes true, true
                // becomes false and false becomes true again.
                ChecklistRow(info, isDone, rule, {
                    checked[info.key] = checked[info.key] != true
                }, onAppClick, onAppLongClick)
            }
            // Takes all leftover height so the weather note and drawer link sit at the bottom of
            // the page whatever the list length.
            Spacer(Modifier.weight(1f))
            // margin weather note + drawer link
            Row(verticalAlignment = Alignment.Bottom) {
                // With weather text the sticky note takes the free width; without it a Spacer of
                // the same weight still pushes the drawer link to the end of the row.
                weatherLine(weatherDescription, weatherTempC)?.let {
                    StickyNote(it, Modifier.weight(1f))
                } ?: Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(12.dp))
                Text(
                    "${stringResource(R.string.theme_canvas_all_apps)} →",
                    color = Ink, fontSize = 20.sp, fontStyle = FontStyle.Italic,
                    fontFamily = FontFamily.Serif, textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onOpenDrawer)
                        .padding(8.dp)
                )
            }
        }
    }
}

// Paper palette: faded ruled lines, one red margin.

// Ruled notebook page: horizontal rules, a double red margin line,
// three punched holes and a fixed scatter of paper specks.
private fun DrawScope.drawPaperGrid(lineHeight: Dp) {
    // The rule spacing in pixels; the lines start 3.2 rules down, so with 34dp rules the first
    // line sits about 109dp from the top, below the header.
    val step = lineHeight.toPx()
    // Lines are drawn until y passes the canvas height, so a taller canvas simply gets more lines.
    var y = 3.2f * step
    while (y < size.height) {
        drawLine(
            color = PaperRule.copy(alpha = 0.55f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = 1.2f,
        )
        y += step
    }

    // The margin is 58dp from the left edge, between the punched holes at 24dp and the text
    // column, which starts at 76dp.
    val marginX = 58.dp.toPx()
    drawLine(
        color = PaperMargin.copy(alpha = 0.7f),
        start = Offset(marginX, 0f),
        end = Offset(marginX, size.height),
        strokeWidth = 2f,
    )
    // Offset by 4 pixels, not dp, so the gap between the two margin lines shrinks as screen
    // density rises.
    val secondMarginX = marginX + 4f
    drawLine(
        color = PaperMargin.copy(alpha = 0.35f),
        start = Offset(secondMarginX, 0f),
        end = Offset(secondMarginX, size.height),
        strokeWidth = 1f,
    )

    // The holes have a 9dp radius; each is drawn twice, a paler ring 2 pixels wider and then the
    // dark hole, which leaves a thin light rim.
    val holeRadius = 9.dp.toPx()
    // Holes are centred 24dp from the left at 18%, 50% and 82% of the canvas height, so they keep
    // their relative positions on any screen height.
    for (fraction in listOf(0.18f, 0.5f, 0.82f)) {
        val center = Offset(24.dp.toPx(), size.height * fraction)
        drawCircle(color = Color(0xFFD9D1BC), radius = 2f + holeRadius, center = center)
        drawCircle(color = Color(0xFF2A2620), radius = holeRadius, center = center)
    }

    // Fixed seed so the speckle pattern is identical on every frame.
    val random = Random(3L)
    // A new Random with the same seed runs through the same sequence on every draw call, so the
    // 260 faint specks land at the same places each time the canvas redraws.
    repeat(260) {
        drawCircle(
            color = Color(0xFF8C7B55).copy(alpha = 0.05f),
            radius = 0.8f + random.nextFloat() * 1.6f,
            center = Offset(random.nextFloat() * size.width, random.nextFloat() * size.height),
        )
    }
}

// Pencil ring around a label, overshooting its bounds a little.
private fun DrawScope.drawPencilRing() {
    val path = Path()
    // The oval reaches 10px left, 12px right, 4px above and 6px below the bounds it is drawn in,
    // so the ring overshoots the text unevenly. Because drawBehind comes before padding in the
    // chain, those bounds already include the text's 4dp horizontal padding.
    path.addOval(Rect(-10f, -4f, size.width + 12f, size.height + 6f))
    drawPath(
        path = path,
        color = PaperMargin.copy(alpha = 0.6f),
        style = Stroke(width = 2.2f),
    )
}

/**
 * Flips the stored flag for the app's key, treating a missing entry as false, so the first call
 * stores true.
 */
private fun SnapshotStateMap<String, Boolean>.toggle(info: AppInfo) {
    this[info.key] = !(this[info.key] ?: false)
}

/**
 * Renders the home screen for themeId as a thumbnail: the home is measured at a fixed 400×860dp
 * and drawn scaled so that 400dp fills the available width. The home receives sample weather (18
 * and "clear") and no-op callbacks, so nothing in it can launch an app.
 */
@Composable
fun FullPhoneThemePreview(themeId: String, apps: List<AppInfo>, modifier: Modifier = Modifier) {
    // Derived from apps and re-created when the list changes; with an empty list only the flat
    // theme colour is shown.
    val showHome by remember(apps) { derivedStateOf { apps.isNotEmpty() } }
    BoxWithConstraints(
        modifier = modifier
    ) {
        // The home is always laid out at this reference size, so the thumbnail keeps the layout
        // the theme has at a 400dp-wide phone.
        val reference = 400.dp
        val height = 860.dp
        // Dividing Dp by Dp gives a plain Float: a 200dp-wide slot gives 0.5, so the 400×860dp
        // home is drawn at 200×430dp.
        val scale = maxWidth / reference
        // Any id other than the three named ones, including "gallery_wall", falls through to the
        // Gallery Wall colour, and the same fallback picks the home below.
        val canvas = when (themeId) {
            "neon_drive" -> NeonDriveCanvas
            "field_notes" -> FieldNotesCanvas
            "pocket" -> PocketCanvas
            else -> GalleryWallCanvas
        }
        // The theme colour fills the whole slot, so any area the scaled home does not cover still
        // matches the theme.
        Box(Modifier.matchParentSize().background(canvas))

        if (showHome) {
            // Lays the home out at a fixed reference size and scales it down to the available width.
            Box(
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        Constraints.fixed(reference.roundToPx(), height.roundToPx())
                    )
                    // The layout reports the incoming maximum size, not the child's 400×860dp, so
                    // the oversized child does not push on the parent's layout.
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        // Scaling happens in the placement layer with its origin at the top-left
                        // corner, so the scaled home shrinks toward the corner it is placed at
                        // instead of toward its centre.
                        placeable.placeWithLayer(0, 0) {
                            scaleX = scale
                            scaleY = scale
                            transformOrigin = TransformOrigin(0f, 0f)
                        }
                    }
                }
            ) {
                // The branch order and ids match the background choice above, so each home sits
                // over its own canvas colour.
                when (themeId) {
                    "neon_drive" -> NeonDriveHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    "field_notes" -> FieldNotesHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    "pocket" -> PocketHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    else -> GalleryWallHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                }
            }
        }
    }
}



/** GALLERY WALL — a collage of app polaroids, each a little tilted. */
@Composable
fun GalleryWallHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clock state updates once per minute, and time and date are re-formatted only when it or
    // the pattern changes.
    val now = rememberMinuteClock()
    val time = formatted(now, clockTimePattern())
    val date = formatted(now, "EEEE, d MMMM")
    val config = LocalConfiguration.current

    // Pin only as many apps as fit the screen height.
    val wallApps = remember(apps, config.screenHeightDp) {
        // Uses the configured screen height in dp, so the count depends on the device screen, not
        // on the size this composable is given.
        val available = config.screenHeightDp
        // At 700dp or more six apps are pinned, as two rows of three; below that only three. For
        // example, a 640dp-tall screen gets three polaroids.
        val limit = when {
            available >= 700 -> 6   // roomy: two rows of three
            else -> 3               // one row
        }
        apps.distinctBy { it.key }.take(limit)
    }

    // Accent from the wallpaper, falling back to a warm amber.
    val wallpaperTint = LocalWallpaperColor.current
    // LocalWallpaperColor may be null; the amber is used then, and the accent tints the gradient
    // of the hero photo.
    val warmAccent = wallpaperTint ?: Color(0xFFE0A458)

    // Anchored slots: each app always hangs at the same tilt across recompositions.
    val tilts = remember { listOf(-5f, 3f, -2f, 4f, -3.5f, 2.5f) }

    // The vertical gradient is the base layer; the glow Canvas and the content column are drawn
    // over it in order.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(WallTop, WallBottom))),
        contentAlignment = Alignment.TopStart,
    ) {
        // Painted backdrop behind the clock and photos.
        Canvas(modifier = Modifier.fillMaxSize()) { drawWallGlow() }

        // Horizontal centring places the 82%-wide hero polaroid and the drawer pill in the middle
        // of the wall.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 22.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Hero polaroid with the clock, date and weather.
            Polaroid(
                tilt = -2f,
                photo = { wallCaption(time, weatherDescription.orEmpty(), weatherTempC, warmAccent) },
                caption = date,
                modifier = Modifier.fillMaxWidth(0.82f),
                photoAspect = 1.45f,
            )

            Spacer(Modifier.height(22.dp))

            // Pinned app polaroids, three hanging polaroids per row.
            val rows = wallApps.chunked(3)
            // rowIndex is kept so each app can be given a slot number across rows, which picks its
            // tilt.
            rows.forEachIndexed { rowIndex, rowApps ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The slot is rowIndex × 3 plus the position in the row; the second app of row
                    // two is slot 4, which takes the fifth tilt, -3.5 degrees.
                    rowApps.forEachIndexed { indexInRow, app ->
                        val slot = rowIndex * 3 + indexInRow
                        // Each polaroid takes an equal weight of the row; the spacers below take
                        // the same weight, so a short row keeps one-third-width photos.
                        AppPolaroid(
                            info = app,
                            tilt = tilts[slot % tilts.size],
                            onAppClick = onAppClick,
                            onAppLongClick = onAppLongClick,
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 6.dp),
                        )
                    }
                    // Keep partial rows aligned in equal-width columns.
                    repeat(3 - rowApps.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            // Absorbs leftover height so the all-apps pill sits at the bottom whatever the number
            // of pinned rows.
            Spacer(Modifier.weight(1f))

            // All-apps pill that opens the drawer.
            Text(
                text = stringResource(R.string.theme_canvas_all_apps),
                color = PhotoFrame,
                fontSize = 18.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .border(1.dp, PhotoFrame.copy(alpha = 0.4f), RoundedCornerShape(50))
                    .clickable(onClick = onOpenDrawer)
                    .padding(horizontal = 26.dp, vertical = 10.dp),
            )
        }
    }
}


// Soft radial glow hanging from the top centre of the canvas.
private fun DrawScope.drawWallGlow() {
    // The circle's centre is on the top edge, so only its lower half is visible; the gradient uses
    // the same centre and radius, so the glow fades to fully transparent exactly at the circle's
    // edge.
    drawCircle(
        brush = Brush.radialGradient(listOf(Color(0x33FFD9A0), Color.Transparent),
            center = Offset(size.width / 2f, 0f), radius = size.height * 0.75f),
        radius = size.height * 0.75f, center = Offset(size.width / 2f, 0f),
    )
}

@Composable
private fun wallCaption(title: String, description: String, tempC: Int?, tint: Color) {
    // A three-stop diagonal gradient: the tint lightened 35% toward white, the tint itself, and
    // the tint darkened 55% toward black.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(lerp(tint, Color.White, 0.35f), tint, lerp(tint, Color.Black, 0.55f)))),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The title is the formatted time, drawn large and light with tightened letter spacing
            // over the gradient.
            Text(title, fontSize = 64.sp, fontWeight = FontWeight.Light, letterSpacing = (-2).sp, color = Color.White)
            weatherLine(description, tempC)?.let {
                Text(it, fontSize = 13.sp, color = Color.White.copy(alpha = 0.85f))
            }
        }
    }
}

/**
 * A pill button whose outer gradient shows as a ring: the gradient fills the pill, 2dp of padding
 * is left, and a dark fill covers the inner area. The clickable comes after that padding, so
 * touches register only inside the ring, and the press shrinks the whole button to 95%.
 */
@Composable
private fun NeonButton(label: String, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The scale is read inside graphicsLayer below, which is the outermost modifier, so the ring
    // and the label shrink together.
    val scale = pressScale(pressed, 0.95f)
    // Gradient ring: the padded inner background leaves a 2dp neon border.
    Box(
        modifier = Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(NeonPink, Color(0xFF8A2BE2), NeonCyan)))
            .padding(2.dp)
            .clip(RoundedCornerShape(50))
            .background(NeonSkyTop.copy(alpha = 0.9f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 30.dp, vertical = 12.dp),
    ) {
        // The label has a trailing arrow and is uppercased in the default locale, so the text
        // follows the device language's casing rules.
        Text(
            "$label  ▸".uppercase(Locale.getDefault()),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 3.sp,
        )
    }
}


/**
 * A neon sunset home: an animated canvas under a glowing clock, date and weather, then up to eight
 * neon tiles in rows of four and a drawer button. The grid animation runs only when motion is
 * enabled; otherwise the canvas is drawn with the grid at rest.
 */
@Composable
fun NeonDriveHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberMinuteClock()
    val time = formatted(now, clockTimePattern())
    // Two spaces separate the weekday from the date, and the whole string is uppercased in the
    // default locale.
    val date = formatted(now, "EEE  dd.MM.yyyy").uppercase(java.util.Locale.getDefault())
    // At most eight apps with distinct keys, laid out in rows of four.
    val gridApps = remember(apps) { apps.distinctBy { it.key }.take(8) }

    // When motion is disabled no infinite transition is created at all, and the null state makes
    // neonDriveSunset draw the grid at phase 0.
    val animatedState: State<Float>? = if (koreMotionEnabled()) {
        val transition = rememberInfiniteTransition(label = "neonRoad")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(durationMillis = 2_600, easing = LinearEasing),
                RepeatMode.Restart
            ),
            label = "neonRoadPhase"
        )
    } else null

    Box(modifier.fillMaxSize()) {
        // The State object is passed, not its value, so the phase is read inside the draw lambda;
        // each animation frame then only redraws this Canvas instead of recomposing the home.
        Canvas(Modifier.fillMaxSize()) { neonDriveSunset(animatedState) }

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(24.dp))

            // Two copies of the time are stacked at identical size and spacing: the first is a
            // translucent pink text with a wide blurred pink shadow, acting as the glow, and the
            // second lies exactly on top with a vertical gradient fill.
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = time,
                    style = TextStyle(
                        color = NeonPink.copy(alpha = 0.55f),
                        fontSize = 88.sp,
                        fontWeight = FontWeight.Black,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = (-3).sp,
                        shadow = Shadow(color = NeonPink, blurRadius = 38f)
                    )
                )
                // Text drawn with a brush fills each glyph with the gradient, so the colour bands
                // run from the top to the bottom of the numerals.
                Text(
                    text = time,
                    style = TextStyle(
                        brush = Brush.verticalGradient(
                            listOf(Color.White, Color(0xFFBFD9FF), Color(0xFF5D3A9B), Color(0xFFFFC2E9))
                        ),
                        fontSize = 88.sp,
                        fontWeight = FontWeight.Black,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = (-3).sp
                    )
                )
            }

            Text(
                text = date,
                color = NeonCyan,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 4.sp,
                style = TextStyle(shadow = Shadow(color = NeonCyan, blurRadius = 16f))
            )
            weatherLine(weatherDescription, weatherTempC)?.let { line ->
                Text(
                    text = line.uppercase(java.util.Locale.getDefault()),
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 3.sp
                )
            }

            Spacer(Modifier.weight(1f))

            // Rows of four: six apps give a full row and a row of two, and the spacers below keep
            // the two tiles at quarter width.
            gridApps.chunked(4).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    row.forEach { app ->
                        NeonTile(app, onAppClick, onAppLongClick, Modifier.weight(1f))
                    }
                    // Pads a short row with weighted spacers so its tiles keep the same width and
                    // columns as a full row.
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            Spacer(Modifier.height(16.dp))
            NeonButton(stringResource(R.string.theme_canvas_all_apps), onOpenDrawer)
            Spacer(Modifier.height(12.dp))
        }
    }
}


/** Draws the retro banded sunset sun, a scrolling perspective grid and a bright horizon line.
 *  [phase] (0..1) drives the grid scroll toward the viewer. */
private fun DrawScope.neonDriveSunset(phase: State<Float>?) {
    // The horizon sits at 56% of the height; everything above is sky and sun, everything below is
    // the ground grid.
    val w = size.width
    val h = size.height
    val horizon = h * 0.56f

    // Sky gradient down to the horizon.
    drawRect(
        brush = Brush.verticalGradient(
            0f to NeonSkyTop, 0.55f to NeonSkyMid, 1f to NeonHorizon,
            startY = 0f, endY = horizon,
        ),
        topLeft = Offset.Zero, size = Size(w, horizon),
    )
    // Sparse stars; the fixed seed keeps them in place between frames.
    val rng = Random(7L)
    // Sixty stars from a freshly seeded Random, so each frame draws them in the same places; they
    // stay in the top 70% of the sky, away from the sun.
    repeat(60) {
        val sx = rng.nextFloat() * w
        val sy = rng.nextFloat() * horizon * 0.7f
        drawCircle(Color.White.copy(alpha = 0.25f + rng.nextFloat() * 0.5f), 0.6f + rng.nextFloat() * 1.4f, Offset(sx, sy))
    }

    // Retro sun: gradient circle clipped at the horizon.
    val sunR = w * 0.30f
    // The sun's centre sits 15% of its radius above the horizon, so a little of the lower disk is
    // cut off by the clip below.
    val sunC = Offset(w / 2f, horizon - sunR * 0.15f)
    clipRect(0f, 0f, w, horizon) {
        // The gradient runs from the top to the bottom of the sun's circle, not the canvas, so the
        // colours stay fitted to the sun wherever it sits.
        drawCircle(Brush.verticalGradient(listOf(NeonSunTop, NeonSunBottom), sunC.y - sunR, sunC.y + sunR), sunR, sunC)
        // Paint sky-coloured bands over the lower half for the vintage sun look.
        var yb = sunC.y - sunR * 0.05f
        var i = 0
        // Bands start just above the sun's centre and run to its bottom edge; each is 2.2px taller
        // than the previous one while the gap after it shrinks by 1px until it settles at 6px.
        while (yb < sunC.y + sunR) {
            val bandH = 2f + i * 2.2f
            drawRect(NeonSkyMid.copy(alpha = 0.95f), Offset(sunC.x - sunR, yb), Size(sunR * 2f, bandH))
            // Trace: band 0 is 2px tall and the next starts 14px lower, band 1 is 4.2px and
            // advances 15.2px, band 2 is 6.4px and advances 16.4px, so the bands thicken toward
            // the horizon.
            yb += bandH + 12f - minOf(i, 6)
            i++
        }
    }

    // Ground: dark plane + perspective grid scrolling toward the viewer.
    drawRect(
        brush = Brush.verticalGradient(listOf(Color(0xFF1A0630), Color(0xFF07020D)), startY = horizon, endY = h),
        topLeft = Offset(0f, horizon), size = Size(w, h - horizon),
    )
    // All vertical grid lines start from this single point on the horizon, which gives the
    // converging perspective.
    val vanish = Offset(w / 2f, horizon)
    val gridPink = NeonPink.copy(alpha = 0.7f)
    // Vertical lines converging to the vanishing point.
    for (k in -12..12) {
        // Twenty-five lines with bottom ends spaced 16% of the width apart; the outer ones end far
        // off-screen, but their slanted lines still cross the visible ground.
        val x = w / 2f + k * w * 0.16f
        drawLine(gridPink.copy(alpha = 0.45f), vanish, Offset(x, h), strokeWidth = 1.6f)
    }
    // Horizontal lines, animated: `phase` scrolls them toward the viewer.
    val ph = phase?.value ?: 0f
    // Twelve horizontal lines whose positions depend on phase; at phase 1 each line has moved to
    // where the next one was at phase 0, so the restart of the animation shows no jump.
    for (j in 0 until 12) {
        // u runs from 0 at the horizon toward 1 at the bottom; phase shifts every line by up to
        // one twelfth of that range.
        val u = (j + ph) / 12f
        val y = horizon + (h - horizon) * u * u // perspective spacing
        drawLine(gridPink.copy(alpha = 0.15f + 0.85f * u), Offset(0f, y), Offset(w, y), strokeWidth = 1f + 2f * u)
    }
    // Bright horizon line.
    drawLine(NeonCyan, Offset(0f, horizon), Offset(w, horizon), strokeWidth = 2.5f)
}



/** App tile with a pink and a cyan glowing outline that brighten while pressed. */
@Composable
private fun NeonTile(
  info: AppInfo,
  onClick: (AppInfo) -> Unit,
  onLongClick: (AppInfo, Offset) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Pressed is set by canvasAppGestures and drives both the shrink to the default 92% and the glow
  // animation.
  var pressed by remember { mutableStateOf(false) }
  val pressScale = pressScale(pressed)
  // Glow rests at 0.55 and rises to 1 over 160ms while pressed; every outline and the fill use it
  // as their alpha factor.
  val glow by
    animateFloatAsState(
      targetValue = if (pressed) 1f else 0.55f,
      animationSpec = tween(160),
      label = "neonGlow",
    )
  Column(
    modifier =
      modifier.graphicsLayer {
            scaleX = pressScale
            scaleY = pressScale
          }.canvasAppGestures(
          info,
          onClick,
          onLongClick,
        ) {
          pressed = it
        },
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Box(
      modifier =
        Modifier.size(62.dp).drawBehind {
          // Draws three layers over the 62dp box: a faint pink fill at 18% of the glow, a 2dp pink
          // outline at full glow, and a thin cyan outline inset 3dp.
          val corner = CornerRadius(18.dp.toPx())
          drawRoundRect(
            color = NeonPink.copy(alpha = glow * 0.18f),
            size = size,
            cornerRadius = corner,
          )
          drawRoundRect(
            color = NeonPink.copy(alpha = glow),
            cornerRadius = corner,
            style = Stroke(width = 2.dp.toPx()),
          )
          // The cyan outline is inset 3dp on each side and its corner radius is reduced by the
          // same 3dp, from 18 to 15, so it runs parallel to the pink outline.
          drawRoundRect(
            color = NeonCyan.copy(alpha = glow * 0.7f),
            topLeft = Offset(3.dp.toPx(), 3.dp.toPx()),
            size = Size(size.width - 6.dp.toPx(), size.height - 6.dp.toPx()),
            cornerRadius = CornerRadius(15.dp.toPx()),
            style = Stroke(width = 1.dp.toPx()),
          )
        },
      contentAlignment = Alignment.Center,
    ) {
      AppIcon(info, 38.dp)
    }
    Text(
      text = info.label,
      modifier = Modifier.padding(top = 6.dp),
      color = NeonCyan,
      fontSize = 10.sp,
      fontFamily = FontFamily.Monospace,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

// --- Pocket-style home screen ---


@Composable
private fun PillButton(label: String, onClick: () -> Unit) {
    // A small grey pill with a label below it, rotated -22 degrees as a unit; the pill shrinks to
    // 90% while pressed, and only the pill itself is clickable.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // The rotation is applied to the whole column, so the label turns with the pill and both stay
    // aligned.
    Column(
        modifier = Modifier.graphicsLayer { rotationZ = -22f },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(width = 50.dp, height = 14.dp)
                .graphicsLayer { val scale = if (pressed) 0.9f else 1f; scaleX = scale; scaleY = scale }
                .clip(RoundedCornerShape(50))
                .background(PocketBodyShade.copy(red = 0.45f, green = 0.45f, blue = 0.47f))
                .clickable(interactionSource = source, indication = null, onClick = onClick),
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0xFF2C2B7A),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * A handheld-console home: an LCD panel lists a few apps as a menu with one selected, and the
 * D-pad, SELECT, B, A and START buttons move the selection, open the selected app or open the
 * drawer. The selection index lives here in pageState and is handed down to PocketHomeContent.
 */
@Composable
fun PocketHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberMinuteClock()
    val time = formatted(now, clockTimePattern())
    val date = formatted(now, "EEE dd MMM").uppercase(Locale.getDefault())

    // Icon count depends on the screen height.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // At 720dp or taller six apps are listed, from 620dp five, else four; for example, a 680dp
    // screen gets five.
    val maxIcons = when {
        screenHeightDp >= 720 -> 6
        screenHeightDp >= 620 -> 5
        else -> 4
    }
    // Keyed on maxIcons as well as apps, so rotating to a different screen height re-caps the
    // list.
    val visibleApps = remember(apps, maxIcons) { apps.distinctBy { it.key }.take(maxIcons) }
    // A single MutableIntState shared by the delegated var below and by PocketHomeContent's
    // selectedIndex, so both read and write the same selection.
    val pageState = remember { mutableIntStateOf(0) }
    var currentPageIndex by pageState
    // Snap back to the first page when the app list shrinks below the current page.
    if (currentPageIndex >= visibleApps.size && visibleApps.isNotEmpty()) {
        // Written during composition, so a selection left past the end of a shortened list goes
        // back to the first app before anything reads it; an empty list keeps the old index.
        currentPageIndex = 0
    }
    val view = LocalView.current
    // Remembered per view, so the same lambda instance is passed on each recomposition;
    // runCatching swallows any failure of the haptic call.
    val performHapticClick: () -> Unit = remember(view) {
        { runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) } }
    }
    // Moves the selection by delta with wrap-around and plays the click haptic; with no apps it
    // does nothing, which also avoids a modulo by zero.
    val swipeHome = remember(visibleApps, performHapticClick) {
        { delta: Int ->
            if (visibleApps.isNotEmpty()) {
                // Adding the size before the second modulo keeps the result non-negative: with
                // five apps at index 0 and delta -1, ((0 - 1) % 5 + 5) % 5 = 4, the last app.
                currentPageIndex = ((currentPageIndex + delta) % visibleApps.size + visibleApps.size) % visibleApps.size
                performHapticClick()
            }
        }
    }
    // Reads the index when called, not when created, so it opens whichever app is selected at
    // press time; getOrNull makes an out-of-range index or an empty list do nothing. The trailing
    // Unit gives the lambda the () -> Unit type.
    val openCurrentPage = remember(onAppClick, visibleApps, view) {
        { visibleApps.getOrNull(currentPageIndex)?.let { app -> KoreHaptics.launch(view.context); onAppClick(app) }; Unit }
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(PocketBody),
    ) {
        // onPrimary is the plain haptic click and onConfirm opens the selected app; the B and
        // START buttons combine them with other callbacks inside the content.
        PocketHomeContent(
            list = visibleApps,
            topText = time,
            bottomText = date,
            temperature = weatherTempC,
            onPrimary = performHapticClick,
            onItemSecondary = onAppClick,
            onItemLongPress = onAppLongClick,
            selectedIndex = pageState,
            onNavigate = swipeHome,
            onConfirm = openCurrentPage,
            onActionA = onOpenDrawer,
        )
    }
}

/** LCD green palette. */

@Composable
private fun BoxWithConstraintsScope.PocketHomeContent(
    list: List<AppInfo>,
    topText: String,
    bottomText: String,
    temperature: Int?,
    onPrimary: () -> Unit,
    onItemSecondary: (AppInfo) -> Unit,
    onItemLongPress: (AppInfo, Offset) -> Unit,
    selectedIndex: MutableIntState,
    onNavigate: (Int) -> Unit,
    onConfirm: () -> Unit,
    onActionA: () -> Unit,
) {
    // roomy devices get bigger LCD text and more breathing room
    val tall = maxHeight > 620.dp
    // tall is decided from the space this content is given (maxHeight), not the screen height used
    // for the app count.
    val lcdTextSize = if (tall) 46.sp else 36.sp
    val infoSize = 11.sp
    // Vertical gap below the D-pad row, larger on tall layouts.
    val dpadSpacing = if (tall) 22.dp else 12.dp

    // Two regions stacked: the weighted LCD body takes all height left after the fixed-height
    // logo, D-pad row and SELECT/START row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Top: the LCD screen body ─────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(
                    RoundedCornerShape(
                        topStart = 14.dp,
                        topEnd = 14.dp,
                        bottomStart = 14.dp,
                        bottomEnd = 46.dp,
                    )
                )
                .background(Color(0xFF55566A))
                .padding(start = 26.dp, end = 26.dp, top = 20.dp, bottom = 26.dp),
        ) {
            Column {
                // small indicator
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE53935))
                    )
                    Text(
                        text = "  BATTERY", color = Color(0xFFBFC0CC),
                        fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp,
                    )
                }
                Spacer(Modifier.height(10.dp))

                // The LCD panel
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(LcdLightest)
                        .drawBehind {
                            // faint horizontal scanlines over the panel
                            val step = 3.dp.toPx()
                            // Scanlines every 3dp from the top edge; drawBehind paints them under
                            // the text, and the padding applied afterwards does not move them.
                            var y = 0f
                            while (y < size.height) {
                                drawLine(
                                    color = LcdDark.copy(alpha = 0.06f),
                                    start = Offset(0f, y),
                                    end = Offset(size.width, y),
                                )
                                y += step
                            }
                        }
                        .padding(14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // large headline with info and temperature
                    Row(verticalAlignment = Alignment.Bottom) {
                        // The time is the largest text; the weighted spacer pushes the date and
                        // temperature column to the right edge of the panel.
                        Text(
                            text = topText, color = LcdDarkest,
                            fontSize = lcdTextSize, fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.weight(1f))
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                text = bottomText, color = LcdDark,
                                fontSize = infoSize, fontFamily = FontFamily.Monospace,
                            )
                            // The temperature line appears only when a value is known; it is shown
                            // as whole degrees with a Celsius suffix.
                            temperature?.let {
                                Text(
                                    text = "$it°C", color = LcdDark,
                                    fontSize = infoSize, fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                    }
                    // A 2dp dark rule dividing the clock header from the app menu.
                    Box(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(LcdDark)
                    )

                    // apps as a menu with the selected entry highlighted
                    list.forEachIndexed { index, app ->
                        val selected = index == selectedIndex.intValue
                        // Each row receives whether it is the selected one, a primary action, and
                        // the secondary and long-press callbacks.
                        PocketMenuItem(
                            app,
                            selected,
                            {
                                // The primary action selects this row and then plays the click
                                // haptic, in that order; it does not open the app.
                                selectedIndex.intValue = index
                                onPrimary()
                            },
                            onItemSecondary,
                            onItemLongPress,
                        )
                    }

                    // Pushes the START hint to the bottom of the LCD panel whatever the number of
                    // menu rows.
                    Spacer(Modifier.weight(1f))
                    // all-apps hint
                    Text(
                        text = "▶ START: ${
                            stringResource(R.string.theme_canvas_all_apps).uppercase(Locale.getDefault())
                        }",
                        color = LcdDark, fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1,
                    )
                }
            }
        }

        // ── Bottom: raised faceplate with controls ───────────────────
        // logo
        Text(
            text = "Kore POCKET",
            modifier = Modifier.padding(start = 4.dp, top = 10.dp),
            color = Color(0xFF2C2B7A),
            fontSize = 20.sp, fontWeight = FontWeight.Black,
            fontStyle = FontStyle.Italic,
        )
        // Same tall-dependent gap as dpadSpacing, here between the logo and the D-pad.
        Spacer(Modifier.height(if (tall) 22.dp else 12.dp))

        // D-pad
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Up and left move the selection back one app, down and right move it forward one,
            // both wrapping at the ends.
            DPad(
                onUp = { onNavigate(-1) },
                onRight = { onNavigate(1) },
                onDown = { onNavigate(1) },
                onLeft = { onNavigate(-1) }
            )

            Spacer(Modifier.weight(1f))

            // B / A action buttons
            Row(
                modifier = Modifier.graphicsLayer { rotationZ = -15f },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // B calls onPrimary and then onConfirm, in that order. A calls only onActionA,
                // which START also calls to open the drawer.
                RoundButton(
                    label = "B",
                    onClick = {
                        onPrimary()
                        onConfirm()
                    },
                    modifier = Modifier.offset(y = 12.dp),
                )
                // The two buttons are offset in opposite directions inside a row turned -15
                // degrees, giving the diagonal console layout.
                RoundButton(
                    label = "A",
                    onClick = onActionA,
                    modifier = Modifier.offset(y = (-12).dp),
                )
            }
        }

        // Uses the tall-dependent spacing computed at the top of this content.
        Spacer(Modifier.height(dpadSpacing))

        // SELECT / START
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // SELECT moves the selection forward one app, as right and down on the D-pad do.
            PillButton(
                label = "SELECT",
                onClick = { onNavigate(1) }
            )
            Spacer(Modifier.width(18.dp))
            // START plays the haptic click and then calls onActionA, which opens the drawer.
            PillButton(
                label = "START",
                onClick = {
                    onPrimary()
                    onActionA()
                }
            )
        }
    }
}


/**
 * A framed print: a photo area of the given aspect ratio, a one-line cursive caption below it, and
 * a strip of tape on top. Tilt and scale are applied to the whole box in one graphics layer, so
 * frame, caption and tape move together.
 */
@Composable
private fun Polaroid(
    tilt: Float,
    photo: @Composable () -> Unit,
    caption: String,
    modifier: Modifier = Modifier,
    photoAspect: Float = 1f,
    captionSize: Float = 18f,
    scale: Float = 1f,
) {
    // Rotation and scale use the layer's default centre origin, so the print turns about its
    // middle.
    Box(modifier = modifier.graphicsLayer { rotationZ = tilt; scaleX = scale; scaleY = scale }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(10.dp, RoundedCornerShape(3.dp))
                .background(PhotoFrame, RoundedCornerShape(3.dp))
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // photoAspect is width over height: 1.45 on the hero print gives a landscape photo,
            // the default 1 a square one.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(photoAspect)
                    .clip(RoundedCornerShape(1.dp)),
            ) { photo() }
            // One line only, with an ellipsis, so a long app name never makes one print taller
            // than its neighbours.
            Text(
                caption,
                color = Color(0xFF3A332C),
                fontSize = captionSize.sp,
                fontFamily = FontFamily.Cursive,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
            )
        }
        // tape
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-8).dp)
                .graphicsLayer { rotationZ = -tilt * 1.5f }
                .size(width = 54.dp, height = 18.dp)
                .background(Tape),
        )
    }
}


// Slightly tilted note card with italic serif text, up to three lines.
@Composable
private fun StickyNote(text: String, modifier: Modifier = Modifier) {
    // Rotated -4 degrees before the shadow and yellow fill are applied, so the shadow turns with
    // the card.
    Box(
        modifier
            .graphicsLayer { rotationZ = -4f }
 .shadow(6.dp, RoundedCornerShape(2.dp)).background(Color(0xFFFFE680)).padding(horizontal = 14.dp, vertical = 16.dp),
    ) {
        // Capped at three lines; a longer weather text is cut there.
        Text(text, color = Color(0xFF3B3200), fontSize = 17.sp, fontStyle = FontStyle.Italic, fontFamily = FontFamily.Serif, maxLines = 3)
    }
}

// Circular button that shrinks and flattens its shadow while pressed, with a label below.
@Composable
private fun RoundButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The interaction source supplies the pressed flag that drives both the shrink and the lower
    // shadow while the ripple is disabled.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Shrinks the button to 88% while pressed, more than the default tile recoil.
    val scale = pressScale(pressed, 0.88f)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The scale layer comes before the shadow, so the shadow is scaled with the button; the
        // shadow drops from 5dp to 1dp while pressed.
        Box(
            Modifier
                .size(54.dp)
                .graphicsLayer { scaleX = scale; scaleY = scale }
 .shadow(if (pressed) 1.dp else 5.dp, CircleShape).background(PocketButton, CircleShape).clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        )
        Text(label, Modifier.padding(top = 4.dp), color = Color(0xFF2C2B7A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Tap, long-press and press-state handling for an app tile on a themed canvas. */
@Composable
private fun Modifier.canvasAppGestures(
    app: AppInfo,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onPressed: (Boolean) -> Unit = {}
): Modifier {
    // Adds tap, long-press and press tracking for one app: a tap plays the launch haptic and calls
    // onAppClick, a long press plays the folder haptic and reports the touch point in window
    // coordinates, and onPressed gets true on press and false on release or cancel.
    val view = LocalView.current
    // The element's top-left corner in window coordinates, updated on every layout pass so the
    // long-press position stays correct after scrolling or moving.
    var origin by remember { mutableStateOf(Offset.Zero) }
    // onGloballyPositioned comes before pointerInput, so origin is the outer corner of the element
    // that receives the touch.
    return this
        .onGloballyPositioned { origin = it.boundsInWindow().topLeft }
        .pointerInput(app.key) {
            // Keyed on the app's key, so the detector restarts only when the tile is reused for a
            // different app.
            detectTapGestures(
                onLongPress = { local ->
                    KoreHaptics.folder(view.context)
                    onAppLongClick(app, origin + local)
                },
                onPress = {
                    onPressed(true)
                    tryAwaitRelease()
                    onPressed(false)
                },
                onTap = {
                    KoreHaptics.launch(view.context)
                    onAppClick(app)
                }
            )
        }
}

/** Current time, refreshed at each minute boundary. */
@Composable
private fun rememberMinuteClock(): Date {
    // A Date in a remembered state; writing a new Date triggers recomposition of callers, whose
    // formatted strings then change.
    val now = remember { mutableStateOf(Date()) }
    // Keyed on Unit, so the loop starts once when the caller enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            now.value = Date()
            // Sleeps until the next wall-clock minute: 45,000ms past the minute gives a 15,000ms
            // delay, and exactly on the minute gives a full 60,000ms.
            val untilNextMinute = 60_000L - (System.currentTimeMillis() % 60_000L)
            delay(untilNextMinute)
        }
    }
    return now.value
}

/** Formats the date with the default locale; an invalid pattern gives an empty string. */
@Composable
private fun formatted(date: Date, pattern: String): String {
    // The locale is one of the remember keys, so changing the device language re-formats the text
    // on the next recomposition.
    val locale = Locale.getDefault()
    // Formatting reruns only when the date, pattern or locale changes, not on every recomposition
    // of the caller.
    return remember(date, pattern, locale) {
        // SimpleDateFormat throws on an invalid pattern; runCatching turns that into an empty
        // string, so a bad pattern shows blank text.
        runCatching { SimpleDateFormat(pattern, locale).format(date) }.getOrDefault("")
    }
}

/** A tap recoil for canvas-themed tiles. */
@Composable
private fun pressScale(pressed: Boolean, to: Float = 0.92f): Float = animateFloatAsState(
    targetValue = if (pressed) to else 1f,
    animationSpec = spring(dampingRatio = 0.6f, stiffness = 700f),
    label = "canvasPress"
).value

/** Weather text from temperature and description; null when neither is known. */
private fun weatherLine(description: String?, tempC: Int?): String? = when {
    // Both known: temperature, two spaces, then the description with its first character
    // uppercased, for example 18 and "clear" give "18°  Clear".
    tempC != null && !description.isNullOrBlank() -> "$tempC°  ${description.replaceFirstChar { it.uppercase() }}"
    // A blank or null description counts as missing, so only the temperature with a degree sign is
    // shown.
    tempC != null -> "$tempC°"
    // No temperature: just the description with its first character uppercased, for example "rain"
    // gives "Rain".
    !description.isNullOrBlank() -> description.replaceFirstChar { it.uppercase() }
    else -> null
}

/**
 * The four theme ids handled here; in FullPhoneThemePreview the first three are matched by name,
 * and "gallery_wall" is reached through the else branch.
 */
val FullPhoneThemeIds: Set<String> = setOf(
    "neon_drive",
    "field_notes",
    "pocket",
    "gallery_wall"
)

// Canvas background colours of the full-phone themes.
val NeonDriveCanvas: Color = NeonSkyTop

/**
 * Paper colour of the Field Notes page, used as that theme's flat backdrop in the preview.
 */
val FieldNotesCanvas: Color = Paper

/**
 * Console body colour, used as the Pocket backdrop.
 */
val PocketCanvas: Color = PocketBody

/**
 * The bottom colour of the wall gradient, so the preview backdrop matches the lower part of the
 * Gallery Wall home.
 */
val GalleryWallCanvas: Color = WallBottom
