/*
 * Renders three photo home-screen widgets that share one surface and differ only in their caption:
 * the card shows a title, the date widget shows the current day, and the frame shows nothing.
 * PhotoSurface reads the preview flag and the override photo URI from composition locals. It then
 * draws the loaded image, an accent gradient in the picker preview, or an empty state. When a
 * caption applies and something is drawn, a dark bottom gradient goes under PhotoCaptionText so
 * the white text stays readable.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Photo

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Compact mode, used for tiny or bar tiles, shows only a 20 dp icon. Otherwise a 28 dp icon is
 * followed by spacing and a hint of up to two lines. Both are drawn in the scaffold ink colour at
 * reduced alpha.
 */
@Composable
private fun PhotoEmptyState(ink: Color, compact: Boolean) {
    Column(
        Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            TablerIcons.Photo, null,
            modifier = Modifier.size(if (compact) 20.dp else 28.dp),
            tint = ink.copy(alpha = 0.45f),
        )
        if (!compact) {
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.nwx_photo_empty),
                color = ink.copy(alpha = 0.55f),
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = TextStyle(fontSize = 11.sp),
            )
        }
    }
}

/** Caption overlaid at the bottom-start of the image. */
internal enum class PhotoCaption { LABEL, DATE, NONE }

/** Photo card — fills the tile with the chosen photo and overlays the photo title.
 *  Falls back to an empty state until the user picks an image. */
@Composable
fun PhotoCardWidget(modifier: Modifier = Modifier) {
    PhotoSurface(modifier, PhotoCaption.LABEL)
}

/** Photo + date — overlays the current date/day on the image. */
@Composable
fun PhotoDateWidget(modifier: Modifier = Modifier) {
    PhotoSurface(modifier, PhotoCaption.DATE)
}

/** Photo frame — the chosen photo with no caption. */
@Composable
fun PhotoFrameWidget(
    modifier: Modifier = Modifier,
) = PhotoSurface(modifier, PhotoCaption.NONE)

/**
 * Zero content padding lets the image reach the tile edges. The scaffold passes the tile size and
 * ink colour into the lambda, and both drive the compact choices below.
 */
@Composable
private fun PhotoSurface(modifier: Modifier, caption: PhotoCaption) {
    val preview = LocalNativeWidgetPreview.current
    val photo = LocalKoreWidgetOverride.current.photoUri
    KoreWidgetScaffold(family = KoreWidgetFamily.CLEAN, modifier = modifier, contentPadding = 0.dp) { size, _, ink ->
        Box(Modifier.fillMaxSize()) {
            // Branch order matters: preview wins over a real photo, because the first branch
            // requires !preview, so the picker shows the gradient even when a photo is set. The
            // empty state appears only when there is no photo and no preview.
            when {
                // Real photo on the home screen.
                photo != null && !preview -> AsyncImage(
                    model = photo,
                    contentDescription = stringResource(R.string.nwx_photo_title),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                // Picker preview — accent-tinted sample so the tile shows colour.
                preview -> Box(
                    Modifier.fillMaxSize().background(
                        Brush.linearGradient(
                            listOf(
                                KoreTheme.colors.accent.copy(alpha = 0.55f),
                                KoreTheme.colors.accent.copy(alpha = 0.18f),
                            )
                        )
                    )
                )
                else -> PhotoEmptyState(ink, compact = size.isTiny || size.isBar)
            }

            // The caption is skipped over the empty state, so the hint text is never covered.
            // Preview tiles still show the caption over the gradient.
            if (caption != PhotoCaption.NONE && (photo != null || preview)) {
                // Scrim height is 34 dp on tiny tiles and 56 dp otherwise, fading from transparent
                // to 55% black at the bottom edge.
                Box(
                    Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                        .height(if (size.isTiny) 34.dp else 56.dp)
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))))
                )
                PhotoCaptionText(
                    caption = caption,
                    compact = size.isTiny,
                    modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 14.dp, vertical = 10.dp),
                )
            }
        }
    }
}

@Composable
private fun PhotoCaptionText(caption: PhotoCaption, compact: Boolean, modifier: Modifier = Modifier) {
    // Ticks every minute so the date stays current.
    val tick = rememberTick(60_000L)
    // Reading tick ties the date text to the minute tick so it recomposes as time passes; the
    // LABEL text ignores it. With an English default locale the pattern yields, for example,
    // "Monday 3 March".
    val text = when (caption) {
        PhotoCaption.DATE -> SimpleDateFormat("EEEE d MMMM", Locale.getDefault()).format(tick)
        PhotoCaption.LABEL -> stringResource(R.string.nwx_photo_title)
        // Exits before drawing any Text. PhotoSurface already filters NONE out, so this only
        // matters for direct calls.
        PhotoCaption.NONE -> return
    }
    // Kept to a single line at 11 sp when compact or 14 sp otherwise, and always white because it
    // sits on the dark scrim rather than the theme background.
    Text(
        text = text,
        modifier = modifier,
        color = Color.White,
        maxLines = 1,
        style = TextStyle(fontSize = if (compact) 11.sp else 14.sp, fontWeight = FontWeight.Medium),
    )
}
