/*
 * Draws a home-screen search widget for a given widget size, fill colour and ink colour. Every
 * dimension is multiplied by a scale factor that unitScale derives from the widget width and
 * REF_BAR_W, so the layout grows and shrinks as one unit. An accent derived from the fill by
 * numeralColor colours both the badge and the icon.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.icons.TablerIcons
import compose.icons.tablericons.Search

import com.elmedor.korelauncher.R

// Search tile: a rounded icon badge followed by a single-line hint text.
internal val ExpressiveSearchTile: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
    val s = unitScale(size.width, REF_BAR_W)
    val accentColor = numeralColor(fill)

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every size here is a base value times s. For example, with s = 0.5 the badge is 29dp,
        // the icon 13dp, the text padding 10dp and the font 12sp. The Int argument to
        // RoundedCornerShape is a percentage, so 46 gives a nearly circular badge. Its background
        // is 26% of the way from the fill colour to the accent.
        Box(
            modifier = Modifier
                .size((58f * s).dp)
                .clip(RoundedCornerShape(46))
                .background(lerp(fill, accentColor, 0.26f)),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription means screen readers announce no label for the icon, so
            // the hint text is what describes the tile.
            Icon(
                TablerIcons.Search,
                contentDescription = null,
                modifier = Modifier.size((26f * s).dp),
                tint = accentColor,
            )
        }
        // A long hint is cut off with an ellipsis on one line rather than wrapping.
        Text(
            text = stringResource(R.string.nw_search_hint),
            modifier = Modifier.padding(start = (20f * s).dp),
            style = TextStyle(
                color = koreWidgetMuted(fill, ink),
                fontSize = (24f * s).sp,
                fontWeight = FontWeight.SemiBold,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
