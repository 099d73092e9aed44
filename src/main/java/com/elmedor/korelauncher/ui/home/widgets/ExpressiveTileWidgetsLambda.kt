/*
 * Draws a now-playing media tile as a composable lambda that takes the tile size and a fill and
 * ink colour. It reads the current track through rememberNowPlaying and the playback position
 * through rememberMediaProgress, and scales every dimension by unitScale(size.minEdge). The tile
 * shows a disc that turns with progress and holds the album art or a gradient, then the title and
 * the artist at the bottom.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import java.util.Locale

/**
 * A missing progress value becomes 0f, so the disc stays unrotated rather than the tile failing.
 */
internal val nowPlayingDiscTile: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
    val s = unitScale(size.minEdge)
    val nowPlaying = rememberNowPlaying()
    val progress = rememberMediaProgress() ?: 0f
    val accent = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)

    Column(modifier = Modifier.fillMaxSize()) {
        // The disc box is 150 * s dp, so a scale of 1.2 gives 180 dp. Rotation is applied before
        // clip and background, so the circle and everything inside it turn together. A progress of
        // 0.25 turns the disc 90 degrees.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size((150f * s).dp),
            contentAlignment = Alignment.Center
        ) {
            // disc rotates with playback progress, carrying the art with it
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .rotate(360f * progress)
                    .clip(CircleShape)
                    .background(lerp(fill, ink, 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                // When there is no track or it has no art, the gradient placeholder is drawn
                // instead.
                val art = nowPlaying?.art
                if (art != null) {
                    // Keying remember on art rebuilds the painter only when a different bitmap
                    // arrives, not on every recomposition.
                    val painter = remember(art) { BitmapPainter(art.asImageBitmap()) }
                    // The art covers 0.72 of the disc, leaving a visible ring of the blended fill
                    // colour. Crop fills the circle without distortion.
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize(0.72f)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // gradient placeholder when there is no album art
                    Box(
                        modifier = Modifier
                            .fillMaxSize(0.72f)
                            .clip(CircleShape)
                            .background(
                                Brush.linearGradient(listOf(accent, accent.copy(alpha = 0.35f)))
                            )
                    )
                }
                // spindle dot in the disc's center
                Box(
                    modifier = Modifier
                        .size((16f * s).dp)
                        .clip(CircleShape)
                        .background(fill)
                )
            }
        }
        // The weighted spacer takes the leftover height and pushes the text to the bottom of the
        // tile.
        Spacer(modifier = Modifier.weight(1f))
        // The string resource stands in when nothing is playing or the title is null.
        Text(
            text = nowPlaying?.title ?: stringResource(R.string.nwx_xp_not_playing),
            style = TextStyle(color = ink, fontSize = (16f * s).sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Copying the artist into a local val lets the null check smart-cast it. A null or blank
        // artist omits the label, and the default locale controls the uppercasing.
        val artist = nowPlaying?.artist
        if (!artist.isNullOrBlank()) {
            TileLabel(artist.uppercase(Locale.getDefault()), s, muted, 10f)
        }
    }
}
