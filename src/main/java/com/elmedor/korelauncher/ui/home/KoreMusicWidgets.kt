/*
 * The Kore music widgets: the connected 2×2 player ("music"), the compact 4×1 bar
 * ("music_compact"), the expanded 4×2 card ("music_expanded") and the five teal players that
 * differ only in their TealMusicStyle. All of them read the active media session through the
 * shared kit readers, so the title, artist, artwork, play state and progress are the device's
 * own; previews get the kit's sample track and take no taps. A tap on the body opens the music
 * app, or the notification-access screen while access is missing; the buttons drive the session.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.home.widgets.drawTrack
import com.elmedor.korelauncher.ui.home.widgets.openKoreNotificationAccess
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreMediaState
import com.elmedor.korelauncher.ui.home.widgets.rememberMediaProgress
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerSkipBack
import compose.icons.tablericons.PlayerSkipForward
import kotlin.math.abs
import kotlin.math.sin

/** The teal players' gradient, dark to light. */
private val TealColors = listOf(Color(0xFF062329), Color(0xFF087B74), Color(0xFF68C3AD))

/** The playing track, its progress and notification access, polled like the kit's media tiles. */
@Composable
internal fun rememberMusicWidgetState(): MusicWidgetState {
    val media = rememberKoreMediaState()
    return MusicWidgetState(media.nowPlaying, rememberMediaProgress(), media.accessGranted)
}

/** Body tap: the access screen while access is missing, else the music app. */
private fun openMusic(context: Context, state: MusicWidgetState) {
    if (!state.accessGranted) {
        openKoreNotificationAccess(context)
    } else {
        MediaNowPlaying.openMusicApp(context, state.nowPlaying?.packageName)
    }
}

/** A widget body that opens the music app on a tap, except in previews. */
@Composable
private fun Modifier.musicBodyClick(state: MusicWidgetState): Modifier {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    return clickable(enabled = !preview) { openMusic(context, state) }
}

/** Colour of text and icons: white on the coloured material, the theme's ink on glass. */
@Composable
private fun musicForeground(): Color =
    if (nativeWidgetsUseColor()) Color.White else KoreTheme.colors.onBackground

/** The album art, or a music glyph over a warm gradient when the session gives none. */
@Composable
private fun MusicArtwork(art: Bitmap?, modifier: Modifier, shape: Shape = RoundedCornerShape(16.dp)) {
    Box(
        modifier
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF6B5BD2), Color(0xFFEF6A8A), Color(0xFFF2B15D)))),
        contentAlignment = Alignment.Center,
    ) {
        if (art != null) {
            // Keyed on the bitmap so a new track's art is converted once.
            val image = remember(art) { art.asImageBitmap() }
            Image(image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(TablerIcons.Music, null, Modifier.fillMaxSize(0.36f), tint = Color.White)
        }
    }
}

/** Title and artist; with nothing playing they tell why and what a tap does. */
@Composable
private fun MusicTitles(
    state: MusicWidgetState,
    foreground: Color,
    titleSize: TextUnit = 15.sp,
    modifier: Modifier = Modifier,
) {
    val np = state.nowPlaying
    val title = np?.title
        ?: stringResource(if (state.accessGranted) R.string.nw_music_not_playing else R.string.nwx_media_no_access)
    // A blank artist falls back to the hint, so the second line is never empty.
    val subtitle = np?.artist?.takeIf { it.isNotBlank() }
        ?: stringResource(if (state.accessGranted) R.string.nw_music_open else R.string.nwx_media_grant)
    Column(modifier) {
        Text(title, color = foreground, fontSize = titleSize, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(subtitle, color = foreground.copy(alpha = 0.64f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** One round transport button; the primary one is filled with the foreground. */
@Composable
private fun MusicButton(
    icon: ImageVector,
    foreground: Color,
    primary: Boolean,
    onClick: () -> Unit,
    size: Dp = if (primary) 38.dp else 30.dp,
) {
    val preview = LocalNativeWidgetPreview.current
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (primary) foreground else foreground.copy(alpha = 0.14f))
            .clickable(enabled = !preview, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            null,
            Modifier.size(size * 0.5f),
            tint = if (!primary) foreground else if (foreground.luminance() > 0.5f) Color.Black.copy(alpha = 0.78f) else Color.White,
        )
    }
}

/** Play or pause, following the session's state. */
@Composable
private fun PlayButton(state: MusicWidgetState, foreground: Color, size: Dp = 38.dp) {
    val context = LocalContext.current
    val icon = if (state.nowPlaying?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay
    MusicButton(icon, foreground, true, { MediaNowPlaying.togglePlayPause(context) }, size)
}

/** Previous, play/pause and next in a row. */
@Composable
private fun MusicControls(state: MusicWidgetState, foreground: Color, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        MusicButton(TablerIcons.PlayerSkipBack, foreground, false, { MediaNowPlaying.skipPrevious(context) })
        PlayButton(state, foreground)
        MusicButton(TablerIcons.PlayerSkipForward, foreground, false, { MediaNowPlaying.skipNext(context) })
    }
}

/** A thin progress line; empty while the session reports no duration. */
@Composable
private fun MusicProgress(progress: Float?, foreground: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxWidth().height(4.dp)) {
        drawTrack(progress ?: 0f, foreground.copy(alpha = 0.18f), foreground)
    }
}

/** The card all non-teal players sit in: the native widget material, tappable to open music. */
@Composable
private fun MusicCard(
    state: MusicWidgetState,
    modifier: Modifier,
    content: @Composable androidx.compose.foundation.layout.BoxWithConstraintsScope.() -> Unit,
) {
    val shape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    BoxWithConstraints(
        modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, tintAlpha = 0.42f)
            .musicBodyClick(state)
            .padding(12.dp),
        content = content,
    )
}

/** **Music** (2×2): artwork and play button on top, the track at the bottom over its progress. */
@Composable
fun KoreConnectedMusicWidget(modifier: Modifier = Modifier) {
    val state = rememberMusicWidgetState()
    val foreground = musicForeground()
    MusicCard(state, modifier) {
        // The artwork takes 42% of the width, capped at 64 dp.
        val art = minOf(maxWidth * 0.42f, 64.dp)
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                MusicArtwork(state.nowPlaying?.art, Modifier.size(art))
                Spacer(Modifier.weight(1f))
                PlayButton(state, foreground)
            }
            Spacer(Modifier.weight(1f))
            MusicTitles(state, foreground, 14.sp)
            MusicProgress(state.progress, foreground, Modifier.padding(top = 8.dp))
        }
    }
}

/** **Music (compact)** (4×1): artwork, the track and the three transport buttons in one row. */
@Composable
fun KoreCompactMusicWidget(modifier: Modifier = Modifier) {
    val state = rememberMusicWidgetState()
    val foreground = musicForeground()
    MusicCard(state, modifier) {
        val art = maxHeight
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            MusicArtwork(state.nowPlaying?.art, Modifier.size(art), RoundedCornerShape(12.dp))
            MusicTitles(state, foreground, 14.sp, Modifier.weight(1f).padding(horizontal = 10.dp))
            MusicControls(state, foreground)
        }
    }
}

/** **Music (expanded)** (4×2): large artwork beside the track, its progress and the controls. */
@Composable
fun KoreExpandedMusicWidget(modifier: Modifier = Modifier) {
    val state = rememberMusicWidgetState()
    val foreground = musicForeground()
    MusicCard(state, modifier) {
        // Square artwork as tall as the card, but at most 40% of its width.
        val art = minOf(maxHeight, maxWidth * 0.4f)
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            MusicArtwork(state.nowPlaying?.art, Modifier.size(art))
            Column(Modifier.weight(1f).fillMaxHeight().padding(start = 14.dp), verticalArrangement = Arrangement.Center) {
                MusicTitles(state, foreground, 17.sp)
                MusicProgress(state.progress, foreground, Modifier.padding(vertical = 10.dp))
                MusicControls(state, foreground)
            }
        }
    }
}

/**
 * The **teal players** (2×2) over the teal gradient: [TealMusicStyle.ARTWORK] puts the art under
 * the whole tile, ORBIT rings round art with the progress, WAVE draws the track as lit bars,
 * SPLIT sets the art beside the controls, and MINIMAL keeps type, progress and controls.
 */
@Composable
fun KoreTealMusicWidget(style: TealMusicStyle, modifier: Modifier = Modifier) {
    val state = rememberMusicWidgetState()
    val np = state.nowPlaying
    val shape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    val ink = Color.White
    BoxWithConstraints(
        modifier
            .clip(shape)
            .background(Brush.linearGradient(TealColors))
            .musicBodyClick(state),
    ) {
        val disc = minOf(maxWidth, maxHeight) * 0.56f
        when (style) {
            TealMusicStyle.ARTWORK -> {
                if (np?.art != null) MusicArtwork(np.art, Modifier.fillMaxSize(), RoundedCornerShape(0.dp))
                // The scrim keeps the white type readable over light artwork.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, TealColors[0].copy(alpha = 0.85f)))))
                Row(Modifier.align(Alignment.BottomStart).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    MusicTitles(state, ink, 15.sp, Modifier.weight(1f).padding(end = 8.dp))
                    PlayButton(state, ink)
                }
            }
            TealMusicStyle.ORBIT -> Column(
                Modifier.fillMaxSize().padding(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(Modifier.size(disc), contentAlignment = Alignment.Center) {
                    // The ring fills clockwise from twelve o'clock with the track's progress.
                    Canvas(Modifier.fillMaxSize()) {
                        val stroke = 4.dp.toPx()
                        val arcSize = Size(size.width - stroke, size.height - stroke)
                        val topLeft = Offset(stroke / 2, stroke / 2)
                        drawArc(ink.copy(alpha = 0.2f), 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
                        drawArc(ink, -90f, 360f * (state.progress ?: 0f), false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
                    }
                    MusicArtwork(np?.art, Modifier.fillMaxSize(0.8f), CircleShape)
                    PlayButton(state, ink, 32.dp)
                }
                Spacer(Modifier.weight(1f))
                MusicTitles(state, ink, 14.sp)
            }
            TealMusicStyle.WAVE -> Column(Modifier.fillMaxSize().padding(12.dp)) {
                MusicTitles(state, ink, 15.sp)
                TealWave(np?.title.orEmpty(), state.progress ?: 0f, ink, Modifier.weight(1f).fillMaxWidth().padding(vertical = 8.dp))
                MusicControls(state, ink, Modifier.align(Alignment.CenterHorizontally))
            }
            TealMusicStyle.SPLIT -> Row(Modifier.fillMaxSize()) {
                MusicArtwork(np?.art, Modifier.weight(1f).fillMaxHeight(), RoundedCornerShape(0.dp))
                Column(
                    Modifier.weight(1f).fillMaxHeight().padding(10.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    MusicTitles(state, ink, 13.sp, Modifier.fillMaxWidth())
                    PlayButton(state, ink)
                    MusicProgress(state.progress, ink)
                }
            }
            TealMusicStyle.MINIMAL -> Column(Modifier.fillMaxSize().padding(14.dp)) {
                MusicTitles(state, ink, 18.sp)
                Spacer(Modifier.weight(1f))
                MusicProgress(state.progress, ink, Modifier.padding(bottom = 10.dp))
                MusicControls(state, ink, Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }
}

/**
 * The WAVE style's bars: their heights follow a wave seeded by the track's title, so each track
 * has its own shape, and the bars up to [progress] are lit.
 */
@Composable
private fun TealWave(seed: String, progress: Float, ink: Color, modifier: Modifier) {
    val heights = remember(seed) {
        val phase = (seed.hashCode() and 0xFF) / 40f
        List(24) { i -> 0.25f + 0.75f * abs(sin(i * 0.55f + phase) * sin(i * 0.21f + phase * 0.5f)) }
    }
    Canvas(modifier) {
        val step = size.width / heights.size
        val bar = step * 0.55f
        heights.forEachIndexed { i, h ->
            val x = step * i + step / 2
            val half = size.height * h / 2
            val lit = (i + 0.5f) / heights.size <= progress
            drawLine(
                if (lit) ink else ink.copy(alpha = 0.3f),
                Offset(x, size.height / 2 - half),
                Offset(x, size.height / 2 + half),
                bar,
                StrokeCap.Round,
            )
        }
    }
}
