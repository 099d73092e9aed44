/*
 * Renders the device volume as a vertical tile, with an icon on top, a rounded track whose filled
 * part grows upward with the level, and a percent label below. Every size is multiplied by one
 * scale, taken from unitScale on the widget width and 168f, so the layout grows or shrinks with
 * the tile while keeping its proportions.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import compose.icons.TablerIcons
import compose.icons.tablericons.Volume

/** Device volume shown as a tall vertical fill bar. */
@Composable
private fun ExpressiveVolumeWidget(
    size: KoreWidgetSize,
    fill: Color,
    ink: Color,
) {
    val compactScale = unitScale(size.width, 168f)
    val volume = rememberVolume()
    // The icon and the fill bar share this color, derived from the tile's fill, so they read as
    // one element against the faint ink-tinted track.
    val numeralColor = numeralColor(fill)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = TablerIcons.Volume,
            contentDescription = null,
            modifier = Modifier.size((26f * compactScale).dp),
            tint = numeralColor,
        )
        Spacer(Modifier.height((10f * compactScale).dp))
        // weight(1f) gives the track whatever height the icon, spacers and label leave; its radius
        // of 22 is half its width of 44, so both ends are fully rounded.
        Box(
            modifier = Modifier
                .weight(1f)
                .width((44f * compactScale).dp)
                .clip(RoundedCornerShape((22f * compactScale).dp))
                .background(ink.copy(alpha = 0.12f)),
            contentAlignment = androidx.compose.ui.Alignment.BottomCenter,
        ) {
            // Keep a small sliver visible even at zero volume
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(volume.coerceIn(0.04f, 1f))
                    .clip(RoundedCornerShape((22f * compactScale).dp))
                    .background(numeralColor),
            )
        }
        Spacer(Modifier.height((8f * compactScale).dp))
        // toInt truncates, so 0.456 shows as 45%; at zero volume the label reads 0% even though
        // the bar keeps its 4% sliver.
        TileLabel("${(volume * 100f).toInt()}%", compactScale, koreWidgetMuted(fill, ink), 12f)
    }
}
