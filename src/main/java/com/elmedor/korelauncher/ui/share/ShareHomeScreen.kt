/*
 * Builds a shareable picture of the user's home screen. A Compose screen lets the user pick a
 * screenshot and set it inside a phone frame over either a solid colour or the current wallpaper
 * with adjustable blur, and shows a live preview. Save and Share do not capture that preview; they
 * redraw the same layout off-screen at 1080 × 1620 px in renderShareImage. The bitmap then goes to
 * saveToGallery (MediaStore) or shareImage (cache file, FileProvider URI, send chooser). All
 * choices live in remembered state inside ShareHomeScreen, so a layout change in the preview must
 * be repeated by hand in the renderer.
 */
package com.elmedor.korelauncher.ui.share

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.graphics.withClip
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.BitmapDecode
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.components.KoreSlider
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Photo
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Solid padding colours for the home-screen share card.
internal val SHARE_BACKGROUNDS = listOf(
    Color(0xFF101216),
    Color(0xFFF2ECE3),
    Color(0xFF16263F),
    Color(0xFF2A1830),
    Color(0xFF0E2A24),
    Color(0xFFE9573F),
)

/**
 * Screen that composes a shareable home-screen card from a picked screenshot,
 * placed over a solid colour or the current wallpaper, with Save and Share
 * actions.
 */
@Composable
fun ShareHomeScreen(
    settings: LauncherSettings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // This context is captured by the click handlers and used after the render finishes, for
    // toasts, saving and starting the chooser.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The local helper takes its own context parameter, which shadows the outer one. It shows a
    // short toast from a string resource and serves the Save result and Share's failed-render
    // path.
    fun toast(context: Context, resId: Int) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
    }

    // Stays null until the photo picker returns an image. While null, Save and Share are disabled
    // and the Add button keeps its filled style.
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    // Index into SHARE_BACKGROUNDS. It is kept while the wallpaper is chosen, so switching back
    // restores the colour. The renderer still receives this colour in wallpaper mode and falls
    // back to it if the wallpaper bitmap fails to load.
    var selectedIndex by remember { mutableStateOf(0) }
    var useWallpaper by remember { mutableStateOf(false) }
    // One slider value drives two scales: the preview blurs by value × 36 dp and the renderer
    // shrinks by 1 + value × 54. At the starting 0.4 that gives 14.4 dp and a shrink factor of
    // 22.6.
    var blurRadius by remember { mutableStateOf(0.4f) }
    // Set by both actions for the length of a render, and read into canAct so neither button can
    // start a second run while one is in progress.
    var isSaving by remember { mutableStateOf(false) }

    // Resolve the current home-screen background to a loadable URI: built-in
    // catalog sources map to their drawable resource URI, custom images are
    // already a content URI string. Null means there is no image to use, so
    // the wallpaper option is hidden.
    val wallpaperUri = remember(settings.backgroundSource) {
        // A built-in source maps to a resource id and becomes an android.resource URI under this
        // package. Any other non-blank source is used as it stands. A blank one yields null, which
        // hides the wallpaper chip. loadWallpaperBitmap resolves the source in the same order.
        BuiltInWallpapers.resForSource(settings.backgroundSource)
            ?.let { "android.resource://${context.packageName}/$it" }
            ?: settings.backgroundSource.takeIf { it.isNotBlank() }
    }

    // The photo picker returns null when the user cancels, so the earlier pick, if any, is kept.
    val pickMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) pickedUri = uri
    }

    // Three stacked parts: a fixed header, a weighted scrolling body, and an action row that stays
    // pinned at the bottom.
    Column(
        modifier
            .fillMaxSize()
            .background(colors.background),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceLg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A circular 44 dp back button that calls onBack directly.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = null,
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            Text(
                text = stringResource(R.string.share_home_title),
                modifier = Modifier.padding(start = dimens.spaceLg),
                color = colors.onBackground,
                style = KoreTheme.typography.titleLarge,
            )
        }

        // weight(1f) gives the body only the height left after the header and action row. It
        // scrolls inside that space, so Save and Share stay visible.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimens.spaceLg),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceLg),
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Home-screen card preview ────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.66f)
                    .clip(RoundedCornerShape(dimens.radiusLg))
                    .background(if (useWallpaper) Color.Black else SHARE_BACKGROUNDS[selectedIndex]),
                contentAlignment = Alignment.Center,
            ) {
                // Background: wallpaper (blurred) or solid colour.
                if (useWallpaper && wallpaperUri != null) {
                    // The wallpaper fills the card with Crop scaling and is blurred by the slider
                    // value × 36 dp. The renderer copies this softening by downscaling the image.
                    AsyncImage(
                        model = wallpaperUri,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .blur((blurRadius * 36).dp),
                        contentScale = ContentScale.Crop,
                    )
                    // A 25 % black scrim, matched in the renderer by a fill of alpha 70 out of
                    // 255, about 27 %.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.25f)),
                    )
                }

                // Inner phone card — the picked screenshot.
                Box(
                    modifier = Modifier
                        .fillMaxHeight(0.86f)
                        .aspectRatio(1080f / 2340f)
                        .clip(RoundedCornerShape(26.dp))
                        .background(Color.Black)
                        .border(3.dp, Color.White.copy(alpha = 0.85f), RoundedCornerShape(26.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Copied to a local because a delegated state property cannot be smart-cast
                    // after the null check.
                    val shot = pickedUri
                    if (shot != null) {
                        // Crop fills the 1080:2340 frame. The 24 dp clip sits just inside the
                        // frame's 26 dp rounded border.
                        AsyncImage(
                            model = shot,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(24.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        // Placeholder icon and hint shown until a screenshot is picked.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = TablerIcons.Photo,
                                contentDescription = null,
                                modifier = Modifier.size(36.dp),
                                tint = Color.White.copy(alpha = 0.7f),
                            )
                            Text(
                                text = stringResource(R.string.share_home_add_hint),
                                color = Color.White.copy(alpha = 0.7f),
                                style = KoreTheme.typography.caption,
                            )
                        }
                    }
                }

                // Bottom-left brand mark.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(dimens.spaceLg),
                    horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The preview uses a mipmap resource for the brand icon, while the renderer
                    // asks the package manager for the application icon.
                    Image(
                        painter = painterResource(R.mipmap.ic_launcher_v31),
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(8.dp)),
                    )
                    Text(
                        text = stringResource(R.string.app_name),
                        color = Color.White,
                        style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }

            // Add screenshot uses the filled accent style until an image is
            // picked, then drops back to the surface tone.
            ShareButtonRow(
                label = stringResource(R.string.share_home_add),
                onClick = {
                    pickMedia.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                    )
                },
                filled = pickedUri == null,
            )

            // Label above the background choices.
            Text(
                text = stringResource(R.string.share_home_background),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
            )

            // One swatch per entry in SHARE_BACKGROUNDS, followed by the wallpaper chip when a
            // wallpaper exists.
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A swatch shows as selected only when the wallpaper is off. Tapping one turns the
                // wallpaper off and selects that index.
                SHARE_BACKGROUNDS.forEachIndexed { index, color ->
                    val selected = !useWallpaper && selectedIndex == index
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(color)
                            .border(
                                width = if (selected) 3.dp else 1.dp,
                                color = if (selected) colors.accent else colors.onSurfaceMuted.copy(alpha = 0.3f),
                                shape = CircleShape,
                            )
                            .clickable { useWallpaper = false; selectedIndex = index },
                    )
                }
                // The chip appears only when wallpaperUri resolved to something. Tapping it sets
                // useWallpaper but leaves selectedIndex unchanged.
                if (wallpaperUri != null) {
                    Text(
                        text = stringResource(R.string.share_home_use_wallpaper),
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(if (useWallpaper) colors.accent else colors.surface)
                            .clickable { useWallpaper = true }
                            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                        color = if (useWallpaper) colors.onAccent else colors.onSurface,
                        style = KoreTheme.typography.label,
                    )
                }
            }

            // The blur slider appears only in wallpaper mode. Its value is kept while hidden.
            if (useWallpaper) {
                Text(
                    text = stringResource(R.string.share_home_blur),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.label,
                )
                KoreSlider(
                    value = blurRadius,
                    onValueChange = { blurRadius = it },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Save and Share share the row width equally through weight(1f).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimens.spaceLg),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // Both actions need a picked screenshot and no render in progress.
            val canAct = pickedUri != null && !isSaving
            // Save renders the card, writes it to the gallery, and reports either outcome with a
            // toast.
            ShareActionButton(
                label = stringResource(R.string.share_home_save),
                enabled = canAct,
                filled = false,
                modifier = Modifier.weight(1f),
                onClick = {
                    val shot = pickedUri ?: return@ShareActionButton
                    scope.launch {
                        // Set before the render starts. The coroutine runs in the composition
                        // scope, and renderShareImage switches to a background dispatcher on its
                        // own.
                        isSaving = true
                        val bmp = renderShareImage(
                            context,
                            settings,
                            shot,
                            SHARE_BACKGROUNDS[selectedIndex].toArgb(),
                            useWallpaper,
                            blurRadius,
                        )
                        // The && short-circuits, so saveToGallery is never called when rendering
                        // returned null.
                        val saved = bmp != null && saveToGallery(context, bmp)
                        // Reset before the toast so the buttons are enabled again by the time the
                        // result is shown.
                        isSaving = false
                        toast(context, if (saved) R.string.share_home_saved else R.string.share_home_failed)
                    }
                },
            )
            // Share uses the same render inputs as Save, then passes the bitmap to shareImage
            // instead of the gallery.
            ShareActionButton(
                label = stringResource(R.string.share_home_share),
                enabled = canAct,
                filled = true,
                modifier = Modifier.weight(1f),
                onClick = {
                    val shot = pickedUri ?: return@ShareActionButton
                    scope.launch {
                        // Cleared only after shareImage returns, so the buttons stay disabled
                        // while the file is being written.
                        isSaving = true
                        val bmp = renderShareImage(
                            context,
                            settings,
                            shot,
                            SHARE_BACKGROUNDS[selectedIndex].toArgb(),
                            useWallpaper,
                            blurRadius,
                        )
                        // A null bitmap gets a toast here. A failure inside shareImage shows its
                        // own toast there.
                        if (bmp != null) {
                            // The chooser opens on success. A failure to write the file shows a
                            // toast inside shareImage, and a failure to start the chooser shows
                            // nothing.
                            shareImage(context, bmp)
                        } else {
                            toast(context, R.string.share_home_failed)
                        }
                        isSaving = false
                    }
                },
            )
        }
    }
}

/**
 * A full-width rounded button. filled switches between the accent background with onAccent text
 * and the surface tone with onSurface text.
 */
@Composable
private fun ShareButtonRow(
    label: String,
    onClick: () -> Unit,
    filled: Boolean,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(if (filled) colors.accent else colors.surface)
            .clickable(onClick = onClick)
            .padding(vertical = dimens.spaceMd),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = if (filled) colors.onAccent else colors.onSurface,
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * A pill-shaped action button. When disabled it ignores taps and shows the variant surface with
 * onSurface text, whatever filled says.
 */
@Composable
private fun ShareActionButton(
    label: String,
    enabled: Boolean,
    filled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // enabled is checked first, so a disabled button never shows the accent colour even when
    // filled is true.
    val background = when {
        !enabled -> colors.surfaceVariant
        filled -> colors.accent
        else -> colors.surface
    }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50)) // fully rounded pill
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = dimens.spaceMd),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = if (filled && enabled) colors.onAccent else colors.onSurface,
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

// --- Share home: rendering ---

private fun drawCover(canvas: Canvas, bmp: Bitmap, dst: RectF) {
    // Cover scaling, like ContentScale.Crop: the larger of the two ratios makes the bitmap fill
    // dst on both axes, centred. For example, 1000 × 500 into 400 × 400 uses max(0.4, 0.8) = 0.8,
    // draws at 800 × 400 and starts at left −200. The overflow is cut only by the caller's clip or
    // the canvas bounds.
    val scale = maxOf(dst.width() / bmp.width, dst.height() / bmp.height)
    val dw = bmp.width * scale
    val dh = bmp.height * scale
    val left = dst.centerX() - dw / 2f
    val top = dst.centerY() - dh / 2f
    canvas.drawBitmap(bmp, null, RectF(left, top, left + dw, top + dh), Paint(Paint.FILTER_BITMAP_FLAG))
}

/**
 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new 108 × 108
 * ARGB bitmap, which the caller then scales into the 84 px icon slot.
 */
private fun drawableToBitmap(drawable: Drawable): Bitmap {
    (drawable as? BitmapDrawable)?.bitmap?.let { return it }
    val bmp = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bmp
}

/**
 * Passes 1280 × 1280 to BitmapDecode along with a lambda that opens the content stream. Callers
 * handle a null result.
 */
private fun loadUriBitmap(context: Context, uri: Uri): Bitmap? =
    BitmapDecode.fromStream(1280, 1280) { context.contentResolver.openInputStream(uri) }

/**
 * Resolves the source in the same order as wallpaperUri: a built-in resource first, then a
 * non-blank source parsed as a URI. A blank source returns null.
 */
private fun loadWallpaperBitmap(context: Context, settings: LauncherSettings): Bitmap? {
    BuiltInWallpapers.resForSource(settings.backgroundSource)?.let {
        return BitmapDecode.fromResource(context.resources, it, 1280, 1280)
    }
    return settings.backgroundSource.takeIf { it.isNotBlank() }?.let { loadUriBitmap(context, Uri.parse(it)) }
}

/**
 * Runs on Dispatchers.Default inside runCatching. Any throwable during decoding or drawing, an
 * out-of-memory error included, yields null rather than a crash. blur defaults to 0, which gives
 * no shrink.
 */
internal suspend fun renderShareImage(
    context: Context,
    settings: LauncherSettings,
    shot: Uri,
    bgArgb: Int,
    useWallpaper: Boolean,
    blur: Float = 0f,
): Bitmap? = withContext(Dispatchers.Default) {
    runCatching {
        // 1080 × 1620 is 2:3, close to the preview's aspect ratio of 0.66.
        val w = 1080
        val h = 1620
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        // If the wallpaper is requested but fails to load, the else branch fills with bgArgb
        // instead.
        val wallpaper = if (useWallpaper) loadWallpaperBitmap(context, settings) else null
        if (wallpaper != null) {
            // The preview blurs the wallpaper by blur × 36 dp on a card about 360 dp wide, a third
            // of this card's 1080 px. Drawing it into a card shrunk by half that blur in pixels
            // (blur × 54) and stretching it back with filtering softens it alike; with no blur the
            // shrink is 1.
            val shrink = 1f + blur * 36f * 3f / 2f
            // At blur 0.4 the shrink is 22.6, so the small bitmap is 47 × 71 px (1080 / 22.6 and
            // 1620 / 22.6, truncated). coerceAtLeast(1) keeps both sides at least 1, because
            // createBitmap rejects a zero size.
            val small = Bitmap.createBitmap((w / shrink).toInt().coerceAtLeast(1), (h / shrink).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            // Cropping happens at the reduced size. The small bitmap's own bounds cut off whatever
            // drawCover lets overflow.
            drawCover(Canvas(small), wallpaper, RectF(0f, 0f, small.width.toFloat(), small.height.toFloat()))
            // Scaling back up to the full card with bitmap filtering produces the blur. The small
            // bitmap keeps the card's proportions, so nothing is stretched unevenly.
            canvas.drawBitmap(small, null, RectF(0f, 0f, w.toFloat(), h.toFloat()), Paint(Paint.FILTER_BITMAP_FLAG))
            // A black fill at alpha 70 of 255 darkens the wallpaper to match the preview's scrim.
            canvas.drawColor(android.graphics.Color.argb(70, 0, 0, 0))
        } else {
            canvas.drawColor(bgArgb)
        }

        // If the screenshot fails to decode, the card is still produced, only without the phone
        // frame.
        loadUriBitmap(context, shot)?.let { phone ->
            val phoneH = h * 0.82f
            // The frame is 82 % of the card height at the 1080:2340 ratio: 1328.4 × about 613.1
            // px, centred horizontally from y = 121.5.
            val phoneW = phoneH * (1080f / 2340f)
            val phoneRect = RectF((w - phoneW) / 2f, h * 0.075f, (w + phoneW) / 2f, h * 0.075f + phoneH)
            val path = Path().apply { addRoundRect(phoneRect, 54f, 54f, Path.Direction.CW) }
            // The rounded path clips the cover-scaled screenshot so its corners and overflow do
            // not show.
            canvas.withClip(path) { drawCover(this, phone, phoneRect) }
            // The border is drawn after the clip is released. The 8 px stroke is centred on the
            // frame edge, so half of it lies outside the screenshot.
            canvas.drawRoundRect(phoneRect, 54f, 54f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = 8f
                color = android.graphics.Color.WHITE
            })
        }

        // The icon occupies 56 to 140 px from the left and sits 56 px above the bottom, spanning y
        // = 1480 to 1564.
        val brandPadding = 56f
        val iconSize = 84f
        // This lookup has its own runCatching, so a failure here drops only the icon and leaves
        // the rest of the card.
        val iconBmp = runCatching {
            drawableToBitmap(context.packageManager.getApplicationIcon(context.packageName))
        }.getOrNull()
        if (iconBmp != null) {
            canvas.drawBitmap(
                iconBmp,
                null,
                RectF(brandPadding, h - brandPadding - iconSize, brandPadding + iconSize, h - brandPadding),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
        }
        // The text baseline sits at y = 1540. Its x is 160 px with the icon (56 + 84 + 20) and 56
        // px without it.
        canvas.drawText(
            context.getString(R.string.app_name),
            brandPadding + if (iconBmp != null) iconSize + 20f else 0f,
            h - 80f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                textSize = 44f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                // A soft dark shadow keeps the white text readable on light backgrounds such as
                // the pale swatch.
                setShadowLayer(6f, 0f, 2f, android.graphics.Color.argb(140, 0, 0, 0))
            },
        )

        out
    }.getOrNull()
}

/**
 * Runs on Dispatchers.IO and returns true only when the image was stored. Any exception becomes
 * false.
 */
internal suspend fun saveToGallery(context: Context, bmp: Bitmap): Boolean = withContext(Dispatchers.IO) {
    runCatching {
        // The millisecond timestamp gives each save its own file name.
        val name = "kore_home_${System.currentTimeMillis()}.png"
        // Before Android 10 the deprecated insertImage call is used, and a non-null returned URI
        // counts as success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            MediaStore.Images.Media.insertImage(context.contentResolver, bmp, name, "Kore home screen") != null
        } else {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Kore")
                // IS_PENDING 1 keeps the new item hidden from other apps until the bytes are
                // written and the flag is cleared.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return@runCatching false
            val written = runCatching {
                // Counts as written only if the stream opened and compress returned true. A null
                // stream makes the comparison false.
                context.contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
            }.getOrDefault(false)
            if (!written) {
                // Removes the pending row so that a failed write leaves no empty entry behind.
                context.contentResolver.delete(uri, null, null)
                return@runCatching false
            }
            // Cleared so that the update changes only IS_PENDING and does not send the name or
            // path again.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            // The update's row count is not checked. Reaching this line returns true.
            context.contentResolver.update(uri, values, null, null)
            true
        }
    }.getOrDefault(false)
}

/**
 * Writes the bitmap to one fixed cache file, which is overwritten on every share, and sends a
 * content URI for it through a chooser.
 */
internal suspend fun shareImage(context: Context, bmp: Bitmap) {
    val uri = withContext(Dispatchers.IO) {
        runCatching {
            // The mkdirs result is ignored. If the directory is missing, the file write throws,
            // and runCatching turns that into null.
            val dir = File(context.cacheDir, "shared_images").apply { mkdirs() }
            val file = File(dir, "kore_home.png")
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // FileProvider throws when the authority or path has no matching provider
            // configuration, and that too ends in null and the failure toast.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }.getOrNull()
    } ?: run {
        // Runs on the caller's dispatcher after withContext returns, which is the main thread when
        // called from ShareHomeScreen.
        Toast.makeText(context, context.getString(R.string.share_home_failed), Toast.LENGTH_SHORT).show()
        return
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Grants the receiving app read access to the content URI, since the file lives in this
        // app's private cache.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Any failure to start the chooser is swallowed, and no toast is shown.
    runCatching { context.startActivity(Intent.createChooser(intent, null)) }
}
