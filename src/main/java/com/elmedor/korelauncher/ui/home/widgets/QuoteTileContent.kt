/*
 * Renders a daily quote tile. It reads a string-array resource of quotes and picks one from the
 * current time counted in whole days. The quote sits under an uppercased caption, with sizes
 * multiplied by a scale taken from the tile width. A ten-minute tick drives recomposition, so the
 * quote changes within ten minutes of a day boundary.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import com.elmedor.korelauncher.R

/** XP quote tile: shows one quote per day, picked by the day index. */
internal object QuoteTileContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        // Every dp and sp size below is multiplied by this factor.
        val scale = unitScale(size.width, REF_TILE)
        // Ticks every 10 minutes; the index only changes when the day changes.
        val tick = rememberTick(600_000L)
        val quotes = stringArrayResource(R.array.nwx_xp_quotes)
        // Keyed on the tick and array size, so it reruns each tick but gives the same index all
        // day. With 5 quotes, 172,800,000 ms is day 2, giving index 2. With -86,400,000 ms, day -1
        // plus the added size turns -1 into 4, not a negative index.
        val idx = remember(tick, quotes.size) {
            if (quotes.isEmpty()) 0
            else ((tick.time / 86_400_000L).toInt() % quotes.size + quotes.size) % quotes.size
        }
        val muted = koreWidgetMuted(fill, ink)
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.Start) {
            TileLabel(stringResource(R.string.nwx_xp_quote).uppercase(Locale.getDefault()), scale, muted)
            Spacer(Modifier.height((6f * scale).dp))
            // An empty array leaves idx at 0, which is outside the indices, so an empty string is
            // shown.
            Text(
                text = if (idx in quotes.indices) quotes[idx] else "",
                style = TextStyle(
                    fontSize = (17f * scale).sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = (21f * scale).sp,
                    color = ink,
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
