/*
 * Renders a now-playing tile: the track title and optional artist on the left, and a row of
 * rounded bars on the right. Bar heights come from a sine formula driven by media progress and bar
 * index, so the bars move only as playback advances. When nothing is playing, every bar sits at a
 * flat, faint height. One scale factor, from the tile width, sizes both text and bar spacing.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.NowPlaying
import java.util.Locale
import kotlin.math.sin
import kotlin.ranges.coerceIn

/** Now-playing tile contents: headline + a small visualizer bar. */
@Composable
fun ExpressiveTileContent(size: KoreWidgetSize, fill: Color, ink: Color) {
    // s multiplies every font size and gap below, so text and bars grow together with the tile's
    // width.
    val s = unitScale(size.width, REF_BAR_W)
    val playing = rememberNowPlaying()
    // With no progress, phase depends only on the bar index, so the bars show a fixed wave shape.
    val progress = rememberMediaProgress() ?: 0f
    val isPlaying = playing?.isPlaying == true
    val accent = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)
    // Wide tiles get 22 bars and others 12. Each bar has weight 1f, so each one gets narrower
    // rather than overflowing.
    val bars = if (size.isWide) 22 else 12

    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 0.42 and 0.58 weights split the row width between text and visualizer.
        Column(modifier = Modifier.weight(0.42f)) {
            Text(
                text = playing?.title ?: stringResource(R.string.nwx_xp_not_playing),
                style = TextStyle(color = ink, fontSize = (22f * s).sp, fontWeight = FontWeight.Bold),
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
            val artist = playing?.artist
            if (!artist.isNullOrBlank()) {
                // The artist line is skipped for a null or blank artist.
                TileLabel(artist.uppercase(Locale.getDefault()), s, muted, 12f)
            }
        }
        Row(
            modifier = Modifier.weight(0.58f).fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy((5f * s).dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            repeat(bars) { i ->
                // Synthetic visualizer: bar heights follow the media progress,
                // not wall time, and drop to a flat level when not playing.
                val phase = progress * 12f + i * 0.7f
                // env spans 0 to 1 and mod spans about 0.17 to 1, so the result stays between 0.35
                // and 1. For example, progress 0.5 and i 0 give phase 6, env about 0.36, mod about
                // 0.92, and a fraction of about 0.56.
                val fraction = if (isPlaying) {
                    val env = (sin(phase) + 1f) / 2f
                    val mod = (sin(phase * 0.37f) + 1.4f) / 2.4f
                    (env * 0.65f * mod + 0.35f).coerceIn(0.12f, 1f)
                } else 0.16f
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(fraction)
                        .clip(RoundedCornerShape(50))
                        .background(if (isPlaying) accent else ink.copy(alpha = 0.18f)),
                )
            }
        }
    }
}
