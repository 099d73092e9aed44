/*
 * Renders one app cell of the launcher grid: an icon stack plus an optional single-line label,
 * ordered by the label-position setting. AppGridItem reads nearly all of its styling from
 * composition locals, picks one of four bitmap drawing paths (monochrome glyph on a tile, liquid
 * foreground, plain fit, or clipped crop), then layers effects, dust, weather, fracture and a
 * notification badge on top. Gestures give a press-scale animation, a long press reported in
 * window coordinates, and a tap that hands the icon bounds to the launch animator before calling
 * onClick. The helpers below do the slow bitmap work on Dispatchers.Default and keep results in
 * process-wide LRU caches.
 */
package com.elmedor.korelauncher.ui.components

import android.graphics.Bitmap
import android.util.LruCache
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.BitmapDecode
import com.elmedor.korelauncher.data.settings.IconBackdrop
import com.elmedor.korelauncher.data.settings.KoreIconStyle
import com.elmedor.korelauncher.data.settings.LabelPosition
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.cos
import kotlin.math.sin

/**
 * Fraction of the icon side padded around a monochrome glyph inside its tile; a 56dp side gives
 * about 10.6dp on each edge.
 */
private const val THEMED_GLYPH_INSET = 0.19f

/** Shared shape for app-icon backdrops, used by both the drawn fill and its clip. */
private val IconBackdropShape = RoundedCornerShape(28)

/**
 * The gesture modifier goes on the outer Column, so the label is tappable and scales with the
 * press too; the icon box is sized from the resolved icon size, never larger than the space the
 * parent allows.
 */
@Composable
fun AppGridItem(
    app: AppInfo,
    showLabel: Boolean,
    onClick: () -> Unit,
    onLongClick: (Offset) -> Unit,
    modifier: Modifier = Modifier,
    interactive: Boolean = true,
    iconSize: Dp? = null,
    itemPadding: Dp? = null,
    /**
     * When true, [iconSize] is treated as a base and multiplied by the user's
     * icon size setting ([LocalIconScale]).
     */
    scaleWithSetting: Boolean = true,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Explicit arguments win over theme dimensions, so callers such as a dock can reuse the cell
    // with their own sizes.
    val pad = itemPadding ?: dimens.spaceXs
    val baseIcon = iconSize ?: dimens.gridIconSize
    val scale = LocalIconScale.current
    // The icon shape follows the user's icon shape setting.
    val shape = rememberIconShape(LocalIconShape.current)
    // With scaleWithSetting, a 48dp base and an icon scale of 1.25 give 60dp; without it the base
    // is used as is.
    val icon = if (scaleWithSetting) baseIcon * scale else baseIcon
    var pressed by remember { mutableStateOf(false) }
    // Shrinks to 92% while a finger is down and animates back to full size on release or cancel.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.92f else 1f,
        label = "press",
    )
    // Filled by onGloballyPositioned once laid out; until then it is null, so a long press reports
    // the raw local position and a tap skips the bounds capture.
    var coords by remember { mutableStateOf<LayoutCoordinates?>(null) }
    val view = LocalView.current
    val launch = LocalLaunchAnimator.current

    // Non-interactive cells get no positioning, press scaling or gesture detection at all.
    val gestureModifier = if (interactive) Modifier
        .onGloballyPositioned { coords = it }
        .graphicsLayer {
            scaleX = pressScale
            scaleY = pressScale
        }
        .pointerInput(app.key) {
            // onPress runs for every touch; tryAwaitRelease returns on both release and cancel, so
            // pressed is always reset.
            detectTapGestures(
                onLongPress = { pos ->
                    KoreHaptics.folder(view.context)
                    onLongClick(coords?.localToWindow(pos) ?: pos)
                },
                onPress = {
                    pressed = true
                    tryAwaitRelease()
                    pressed = false
                },
                onTap = {
                    // Capture the icon rect for the launch animation before opening.
                    val c = coords
                    launch?.let {
                        // The rect is captured before onClick so the animator already holds it
                        // when the launch starts; without an animator neither the capture nor the
                        // haptic runs.
                        if (c != null) it.capture(view, c.boundsInWindow())
                        KoreHaptics.launch(view.context)
                    }
                    onClick()
                },
            )
        } else Modifier

    val iconOverrides = LocalIconOverrides.current
    // Overrides are looked up by app key, so an override follows the key rather than the package
    // name.
    val overridePath = iconOverrides[app.key]
    val grayscaleIcons = LocalGrayscaleIcons.current
    val dustProgress = if (LocalUnusedDustEnabled.current) {
        // Dust is 0 when disabled; effects only appear above 0.02, so tiny levels draw nothing.
        dustLevelFor(app.key, LocalAppLastOpened.current)
    } else 0f
    // Both the global switch and membership in the fractured set are needed.
    val fractured = LocalFractureEnabled.current && app.packageName in LocalFracturedPackages.current
    val iconPadding = LocalIconPadding.current
    val iconFx = LocalIconFx.current
    val labelAbove = LocalLabelPosition.current == LabelPosition.ABOVE
    val badgeColor = LocalBadgeColor.current
    val backdrop = LocalIconBackdrop.current
    val showBackdrop = backdrop != IconBackdrop.NONE
    val liquidBackdrop = backdrop == IconBackdrop.LIQUID
    val themedIcons = LocalThemedIcons.current
    val liquidIcons = LocalLiquidIcons.current
    val koreIconStyle = LocalKoreIconStyle.current
    val kore = koreIconStyle != KoreIconStyle.OFF
    val iconPaint = rememberKoreIconPaint(koreIconStyle)
    val monochrome = app.monochromeIcon
    // Themed, liquid and Kore styles draw the monochrome glyph on a tile.
    val mono = (themedIcons || liquidIcons || kore) && monochrome != null
    val (tileColor, glyphColor) = rememberThemedIconColors()
    // Sampling is only requested for the ADAPTIVE backdrop; otherwise this returns null at once.
    val backdropColor = rememberIconBackdropColor(app, backdrop == IconBackdrop.ADAPTIVE)
    val cheapSurfaces = koreCheapIconSurfaces()

    // Kept as a lambda so the Column below can place it before or after the label.
    val iconContent: @Composable () -> Unit = {
        BoxWithConstraints(contentAlignment = Alignment.Center) {
            val density = LocalDensity.current
            // Fall back to the icon size when the parent leaves a dimension unbounded.
            val w = if (constraints.maxWidth in 1 until Int.MAX_VALUE) {
                with(density) { constraints.maxWidth.toDp() }
            } else icon
            val h = if (constraints.maxHeight in 1 until Int.MAX_VALUE) {
                with(density) { constraints.maxHeight.toDp() }
            } else icon
            val side = icon.coerceAtMost(minOf(w, h))
            // Tilt only applies while the effect is active and one axis is non-zero; the camera
            // distance grows with density so the perspective looks alike on every screen.
            val tilt = if (iconFx.active && (iconFx.tiltX != 0f || iconFx.tiltY != 0f)) {
                Modifier.graphicsLayer {
                    rotationX = iconFx.tiltX
                    rotationY = iconFx.tiltY
                    cameraDistance = density.density * 12f
                }
            } else Modifier
            Box(modifier = Modifier.size(side).then(tilt), contentAlignment = Alignment.Center) {
                // The backdrop behind the icon; monochrome glyphs draw their own tile instead.
                if (showBackdrop && !mono) {
                    val backdropModifier = when (backdrop) {
                        IconBackdrop.DARK ->
                            Modifier.clip(IconBackdropShape).background(Color(0xFF16161C))
                        // Until the dominant color is sampled, or when sampling yields nothing,
                        // the theme's surfaceVariant fills in.
                        IconBackdrop.ADAPTIVE ->
                            Modifier.clip(IconBackdropShape).background(backdropColor ?: colors.surfaceVariant)
                        IconBackdrop.FROSTED ->
                            Modifier.koreIconGlass(shape = IconBackdropShape, tintAlpha = 0.35f)
                        IconBackdrop.LIQUID ->
                            if (cheapSurfaces) {
                                Modifier.koreIconGlass(shape = IconBackdropShape, tintAlpha = 0.22f)
                            } else {
                                Modifier
                                    .clip(IconBackdropShape)
                                    .liquidGlassRefraction(IconBackdropShape, colors.isDark, 16f, 4f, 0.12f, 0.4f)
                            }
                        else -> Modifier
                    }
                    // matchParentSize fills the side-by-side box without changing its measured
                    // size.
                    Box(modifier = Modifier.matchParentSize().then(backdropModifier))
                }

                // With a backdrop the art is clipped to a fixed 22% rounded rect; otherwise the
                // user's shape is used, or a circle when none is set.
                val iconClip: Shape = if (showBackdrop) RoundedCornerShape(22) else shape ?: CircleShape
                // Padding applies to every edge: a 56dp side with iconPadding 0.1 gives 19.04dp
                // with a backdrop and 5.6dp without.
                val inset = if (showBackdrop) side * (iconPadding + 0.24f) else side * iconPadding
                // Grayscale wins over dust; dust alone keeps saturation 1 - 0.6p, so p 0.5 gives
                // 0.7 and p 1 gives 0.4.
                val iconFilter = if (grayscaleIcons) {
                    ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })
                } else if (dustProgress > 0.02f) {
                    ColorFilter.colorMatrix(
                        ColorMatrix().apply { setToSaturation((1f - 0.6f * dustProgress).coerceIn(0f, 1f)) },
                    )
                } else null

                // The override is null while it decodes, so the app's own icon shows until the
                // file is ready.
                val baseBitmap = rememberOverrideIcon(overridePath) ?: app.icon
                // Background removal only runs for the liquid backdrop; until its result is ready,
                // the base bitmap is drawn.
                val foreground = if (liquidBackdrop && baseBitmap != null) {
                    rememberForegroundIcon(app.key, baseBitmap)
                } else null
                val iconBitmap = foreground ?: baseBitmap

                if (iconBitmap != null) {
                    // The repeated null check lets the compiler smart-cast monochrome for
                    // BitmapPainter.
                    if (mono && monochrome != null) {
                        // Tile priority: full liquid refraction, cheap liquid glass, Kore glass,
                        // Kore solid tile (none if the paint has no tile), then the themed tile
                        // color.
                        val tile = if (liquidIcons && !cheapSurfaces) {
                            Modifier.liquidGlassRefraction(iconClip, colors.isDark, 10f, 4f, 0.12f, 0.6f)
                        } else if (liquidIcons) {
                            Modifier.koreIconGlass(shape = iconClip, tintAlpha = 0.22f, lightEdge = false)
                        } else if (kore && iconPaint.glass) {
                            Modifier.koreIconGlass(shape = iconClip, tintAlpha = 0.22f, lightEdge = false)
                        } else if (kore) {
                            iconPaint.tile?.let { Modifier.clip(iconClip).background(it) } ?: Modifier
                        } else {
                            Modifier.clip(iconClip).background(tileColor)
                        }
                        // The tile is inset by iconPadding, and the glyph is inset again by
                        // THEMED_GLYPH_INSET inside it.
                        Box(
                            modifier = Modifier.size(side).padding(side * iconPadding).then(tile),
                            contentAlignment = Alignment.Center,
                        ) {
                            val painter = remember(monochrome) { BitmapPainter(monochrome) }
                            // SrcIn keeps only the glyph's alpha and fills it with one color:
                            // white for liquid icons, the Kore glyph color, or the themed glyph
                            // color.
                            Image(
                                painter = painter,
                                contentDescription = stringResource(R.string.cd_app_icon, app.label),
                                modifier = Modifier
                                    .matchParentSize()
                                    .padding(side * THEMED_GLYPH_INSET),
                                contentScale = ContentScale.Fit,
                                colorFilter = ColorFilter.tint(
                                    if (liquidIcons) Color.White else if (kore) iconPaint.glyph else glyphColor,
                                    BlendMode.SrcIn,
                                ),
                            )
                        }
                    } else if (liquidBackdrop) {
                        // Fit with an extra 0.2 of padding and no clip, so the knocked-out
                        // foreground sits on the liquid backdrop drawn behind it.
                        val painter = remember(iconBitmap) { BitmapPainter(iconBitmap) }
                        Image(
                            painter = painter,
                            contentDescription = stringResource(R.string.cd_app_icon, app.label),
                            modifier = Modifier.size(side).padding(side * (iconPadding + 0.2f)),
                            contentScale = ContentScale.Fit,
                            colorFilter = iconFilter,
                        )
                    } else if (shape == null && !showBackdrop) {
                        // Without a shape or backdrop the art is drawn unclipped with Fit, so all
                        // of it stays visible.
                        val painter = remember(iconBitmap) { BitmapPainter(iconBitmap) }
                        Image(
                            painter = painter,
                            contentDescription = stringResource(R.string.cd_app_icon, app.label),
                            modifier = Modifier.size(side).padding(inset),
                            contentScale = ContentScale.Fit,
                            colorFilter = iconFilter,
                        )
                    } else {
                        // Otherwise the art is clipped to iconClip and cropped to fill it, cutting
                        // off whatever lies outside the shape.
                        Box(
                            modifier = Modifier.size(side).padding(inset).clip(iconClip),
                            contentAlignment = Alignment.Center,
                        ) {
                            val painter = remember(iconBitmap) { BitmapPainter(iconBitmap) }
                            Image(
                                painter = painter,
                                contentDescription = stringResource(R.string.cd_app_icon, app.label),
                                modifier = Modifier.matchParentSize(),
                                contentScale = ContentScale.Crop,
                                colorFilter = iconFilter,
                            )
                        }
                    }
                } else {
                    // Shown when neither an override nor the app's icon has a bitmap; it is tinted
                    // with the accent color at 80% of the side.
                    Icon(
                        imageVector = TablerIcons.Apps,
                        contentDescription = stringResource(R.string.cd_app_icon, app.label),
                        modifier = Modifier.size(side * 0.8f),
                        tint = colors.accent,
                    )
                }

                // The effects canvas is only added when at least one effect has strength.
                if (iconFx.active &&
                    (iconFx.gloss > 0f || iconFx.ambient > 0f || iconFx.vignette > 0f || iconFx.rim > 0f)
                ) {
                    // Matches the backdrop shape when one is drawn, so the effects line up with
                    // the tile edge.
                    val fxShape: Shape = if (showBackdrop) IconBackdropShape else shape ?: RoundedCornerShape(22)
                    Canvas(Modifier.matchParentSize().padding(inset).clip(fxShape)) {
                        if (iconFx.ambient > 0f) {
                            // A flat white wash whose alpha scales with the ambient strength, up
                            // to 0.22.
                            drawRect(Color.White.copy(alpha = 0.22f * iconFx.ambient))
                        }
                        if (iconFx.gloss > 0f) {
                            // The gradient spans the canvas through its center along the light
                            // angle: at 0 degrees on a 100 by 100 canvas it runs from (0,50) to
                            // (100,50), white at the left fading out to the right.
                            val angle = Math.toRadians(iconFx.lightAngle.toDouble())
                            val reach = size.maxDimension
                            val dx = (cos(angle) * reach).toFloat() / 2f
                            val dy = (sin(angle) * reach).toFloat() / 2f
                            val cx = size.width / 2f
                            val cy = size.height / 2f
                            drawRect(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.White.copy(alpha = iconFx.gloss * 0.55f),
                                        Color.Transparent,
                                    ),
                                    start = Offset(cx - dx, cy - dy),
                                    end = Offset(cx + dx, cy + dy),
                                ),
                            )
                        }
                        if (iconFx.vignette > 0f) {
                            // The radius is 0.7 of the larger side: 70 on a 100 by 100 canvas,
                            // just inside the 70.7 corner distance, so the corners reach nearly
                            // full darkness.
                            drawRect(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = 0.6f * iconFx.vignette),
                                    ),
                                    center = Offset(size.width / 2f, size.height / 2f),
                                    radius = 0.7f * size.maxDimension,
                                ),
                            )
                        }
                        if (iconFx.rim > 0f) {
                            // The path traces the same outline the canvas is clipped to; the
                            // stroke is centered on it, so only the inner half shows. Rim 0.5
                            // gives a 5px stroke.
                            val rimPath = Path()
                            when (val outline = fxShape.createOutline(size, layoutDirection, this)) {
                                is Outline.Generic -> rimPath.addPath(outline.path)
                                is Outline.Rounded -> rimPath.addRoundRect(outline.roundRect)
                                is Outline.Rectangle -> rimPath.addRect(outline.rect)
                            }
                            drawPath(
                                path = rimPath,
                                color = Color.White.copy(alpha = 0.8f * iconFx.rim),
                                style = Stroke(width = iconFx.rim * 6f + 2f),
                            )
                        }
                    }
                }

                // Same 0.02 threshold as the desaturation filter, so the overlay and the fading
                // appear together.
                if (dustProgress > 0.02f) {
                    DustOverlay(app.key, dustProgress, Modifier.matchParentSize().clip(iconClip))
                }

                val weather = LocalWeatherFx.current
                if (weather != WeatherFx.NONE) {
                    WeatherIconOverlay(weather, Modifier.matchParentSize().clip(iconClip))
                }

                if (fractured) {
                    FractureOverlay(app.key, Modifier.matchParentSize())
                }

                // Counts are looked up by package name, not app key, so every entry of one package
                // shows the same badge.
                val count = LocalNotificationCounts.current[app.packageName] ?: 0
                if (count > 0) {
                    // The badge sits 4dp outside the top-end corner; a stored badge color of 0
                    // means none, passed on as null.
                    NotificationBadge(
                        count,
                        LocalBadgeStyle.current,
                        Modifier.align(Alignment.TopEnd).offset(x = 4.dp, y = (-4).dp),
                        if (badgeColor != 0L) Color(badgeColor) else null,
                    )
                }
            }
        }
    }

    val label: @Composable () -> Unit = {
        if (showLabel) {
            val labelLight = LocalOnWallpaperLight.current
            val labelOverride = LocalLabelColorOverride.current
            // Precedence: explicit override, then dark or white picked from wallpaper brightness
            // when that is known, then the theme's onBackground.
            val labelColor = labelOverride
                ?: if (LocalLabelOnWallpaper.current && labelLight != null) {
                    if (labelLight) Color(0xFF11151C) else Color.White
                } else {
                    colors.onBackground
                }
            Text(
                text = app.label,
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                color = labelColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = if (LocalLabelOnWallpaper.current && labelLight == true && labelColor.luminance() > 0.5f) {
                    // The shadow only appears when a light label (such as an override) would sit
                    // on a light wallpaper, to keep it readable.
                    KoreTheme.typography.label.copy(
                        shadow = Shadow(
                            color = Color.Black.copy(alpha = 0.55f),
                            offset = Offset(0f, 1f),
                            blurRadius = 6f,
                        ),
                    )
                } else {
                    KoreTheme.typography.label
                },
            )
        }
    }

    Column(
        modifier = modifier.then(gestureModifier).padding(horizontal = pad, vertical = pad),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Label above puts the text first; the Column centers both children either way.
        if (labelAbove) {
            label()
            iconContent()
        } else {
            iconContent()
            label()
        }
    }
}

/**
 * Both caches are process-wide, keyed by app key (the foreground cache also by bitmap identity) and
 * bounded by entry count rather than by bytes.
 */
private val adaptiveBackdropCache = LruCache<String, Color>(512)

/**
 * Holds up to 256 knocked-out foreground bitmaps; stale entries are evicted by recency, not
 * invalidated.
 */
private val foregroundIconCache = LruCache<String, ImageBitmap>(256)

/**
 * The icon's dominant color, sampled once per app (cached by key) for the adaptive
 * backdrop. Null when disabled, when the app has no icon, or until sampled.
 */
@Composable
private fun rememberIconBackdropColor(app: AppInfo, enabled: Boolean): Color? {
    // A cache hit returns at once, without starting any background work.
    if (!enabled) return null
    adaptiveBackdropCache.get(app.key)?.let { return it }
    val icon = app.icon ?: return null
    // Keyed by app key and icon, so a new icon bitmap restarts sampling; iconDominantColor always
    // returns a color, so every finished sample is cached.
    return produceState<Color?>(initialValue = null, app.key, icon) {
        val color = withContext<Color?>(Dispatchers.Default) { iconDominantColor(icon) }
        if (color != null) adaptiveBackdropCache.put(app.key, color)
        value = color
    }.value
}

/**
 * The bitmap with its border-sampled background knocked out to alpha, cached
 * per key. Null until ready.
 */
@Composable
fun rememberForegroundIcon(key: String, bitmap: ImageBitmap?): ImageBitmap? {
    // The cache is keyed by key and bitmap identity, so a different bitmap for the same key is
    // processed on its own.
    val cacheKey = "$key@${System.identityHashCode(bitmap)}"
    // The identity hash ties the entry to this exact bitmap object, so an icon change under the
    // same key misses the cache.
    foregroundIconCache.get(cacheKey)?.let { return it }
    // Restarts when the key or bitmap changes; a null bitmap yields null without any work.
    return produceState<ImageBitmap?>(initialValue = null, key, bitmap) {
        if (bitmap == null) {
            value = null
            return@produceState
        }
        val result = withContext<ImageBitmap?>(Dispatchers.Default) {
            // Runs off the main thread; the result can be the input bitmap itself when removal
            // declines to change it.
            removeIconBackground(bitmap.asAndroidBitmap()).asImageBitmap()
        }
        if (result != null) foregroundIconCache.put(cacheKey, result)
        value = result
    }.value
}

/**
 * A user-chosen icon image, decoded from the app-private file its stored path names. Null while
 * loading or when unset.
 */
@Composable
fun rememberOverrideIcon(path: String?): ImageBitmap? {
    // Restarts whenever the path changes; a null or blank path yields null, and the decode
    // requests 192 by 192.
    return produceState<ImageBitmap?>(initialValue = null, path) {
        value = if (!path.isNullOrBlank()) {
            BitmapDecode.fromFile(path, 192, 192)?.asImageBitmap()
        } else null
    }.value
}

/**
 * Downscales to 16 by 16, averages the RGB of pixels with alpha of 32 or more, then darkens by
 * 0.7; a red sum of 3000 over 16 pixels gives 187, then 130.
 */
internal fun iconDominantColor(bitmap: ImageBitmap): Color {
    val android = bitmap.asAndroidBitmap().let { src ->
        if (src.width > 16 || src.height > 16) {
            Bitmap.createScaledBitmap(
                src, 16, 16, true,
            )
        } else src
    }

    var red = 0L
    var green = 0L
    var blue = 0L
    var weight = 0L
    for (y in 0 until android.height) {
        for (x in 0 until android.width) {
            val pixel = android.getPixel(x, y)
            // Nearly transparent pixels are skipped so a transparent margin does not pull the
            // average toward black.
            val alpha = (pixel ushr 24) and 0xFF
            if (alpha < 32) continue
            red += (pixel ushr 16) and 0xFF
            green += (pixel ushr 8) and 0xFF
            blue += pixel and 0xFF
            weight++
        }
    }
    // Fallback gray when every pixel was skipped, such as a fully transparent icon.
    if (weight == 0L) return Color(0xFF3A3A44)
    return Color(
        red = (red / weight * 0.7).toInt().coerceIn(0, 255),
        green = (green / weight * 0.7).toInt().coerceIn(0, 255),
        blue = (blue / weight * 0.7).toInt().coerceIn(0, 255),
        alpha = 255,
    )
}

/**
 * Flood-fills the background field in from the bitmap's border and makes it
 * transparent. Returns [src] unchanged when it is too small, when the border
 * is fully transparent, or when the hole eats nearly the whole art.
 */
internal fun removeIconBackground(src: Bitmap): Bitmap {
    // Finds the most common opaque border color, floods inward through 4-connected pixels near
    // that color, and clears their alpha.
    val w = src.width
    val h = src.height
    // Too small to have a meaningful border.
    if (w < 4 || h < 4) return src
    // Works on a mutable ARGB copy, so src is never modified even when the copy is discarded.
    val out = src.copy(Bitmap.Config.ARGB_8888, true)
    val pixels = IntArray(w * h)
    out.getPixels(pixels, 0, w, 0, 0, w, h)

    // The background is the border's dominant colour rather than any one corner.
    val tally = HashMap<Int, Int>()
    // Pixels with alpha under 16 do not vote; corner pixels are counted twice, once per edge.
    fun count(c: Int) {
        if ((c ushr 24) and 0xFF >= 16) tally[c] = (tally[c] ?: 0) + 1
    }
    for (x in 0 until w) {
        count(pixels[x])
        count(pixels[(h - 1) * w + x])
    }
    for (y in 0 until h) {
        count(pixels[y * w])
        count(pixels[y * w + (w - 1)])
    }
    // Every border pixel was nearly transparent, so there is no color to remove.
    if (tally.isEmpty()) return src
    // The most frequent border color is the background; ties go to whichever entry the map
    // iterates first.
    val bg = tally.entries.maxByOrNull { it.value }!!.key
    val bgR = bg ushr 16 and 0xFF
    val bgG = bg ushr 8 and 0xFF
    val bgB = bg and 0xFF
    // Squared RGB distance, about 42 per channel.
    val threshold = 42 * 42 * 3

    val visited = BooleanArray(w * h)
    var cleared = 0
    // visited ensures each index is pushed at most once, so w * h slots always suffice.
    val stack = IntArray(w * h) // a flood never grows past the pixel count
    var top = 0
    // Marking at push time rather than at pop keeps duplicates off the stack.
    fun push(i: Int) {
        if (!visited[i]) {
            visited[i] = true
            stack[top++] = i
        }
    }
    // Every border pixel is seeded, even ones that differ from the background; they are rejected
    // when popped.
    for (x in 0 until w) {
        push(x)
        push((h - 1) * w + x)
    }
    for (y in 0 until h) {
        push(y * w)
        push(y * w + w - 1)
    }
    // Near-transparent pixels count as background so the flood crosses transparent gaps; on white,
    // (230,230,230) scores 1875 and is cleared, (200,200,200) scores 9075 and stays.
    fun matches(c: Int): Boolean {
        if ((c ushr 24) and 0xFF < 16) return true
        val dr = ((c ushr 16) and 0xFF) - bgR
        val dg = ((c ushr 8) and 0xFF) - bgG
        val db = (c and 0xFF) - bgB
        return dr * dr + dg * dg + db * db <= threshold
    }
    while (top > 0) {
        val i = stack[--top]
        // A non-matching pixel stops the flood there; its neighbours are not pushed from it.
        if (!matches(pixels[i])) continue
        // Only alpha is zeroed; the RGB channels are kept.
        pixels[i] = pixels[i] and 0x00FFFFFF
        cleared++
        val x = i % w
        val y = i / w
        if (x > 0) push(i - 1)
        if (x < w - 1) push(i + 1)
        if (y > 0) push(i - w)
        if (y < h - 1) push(i + w)
    }
    // If over 94% would vanish (more than 9400 pixels of a 100 by 100 icon), the art is likely
    // mostly background-colored, so the original is kept.
    if (cleared > w * h * 0.94f) return src
    // Writes the cleared pixels back only once the result is accepted.
    out.setPixels(pixels, 0, w, 0, 0, w, h)
    return out
}
