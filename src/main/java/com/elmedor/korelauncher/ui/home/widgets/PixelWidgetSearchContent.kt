/*
 * Draws a search-bar style widget: a search icon in the ink colour, then a localized label in a
 * muted tint computed from fill and ink. The spacer and label appear only when the widget spans at
 * least two columns, and the label font grows with widget size within fixed bounds.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.icons.TablerIcons
import compose.icons.tablericons.Search

import com.elmedor.korelauncher.R

internal object PixelWidgetSearchContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        // Computed from both colours and used only for the label; the icon keeps the full ink
        // colour.
        val muted = koreWidgetMuted(fill, ink)
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed at 20dp with no content description, so the icon does not scale with the
            // widget.
            Icon(TablerIcons.Search, null, Modifier.size(20.dp), tint = ink)
            // The label only fits from two columns upwards
            if (size.cols >= 2) {
                Spacer(Modifier.width(10.dp))
                // Font size is 15sp times size.scale clamped to 0.9–1.3, so it stays between
                // 13.5sp and 19.5sp.
                Text(
                    stringResource(R.string.nwx_search),
                    color = muted,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = (15 * size.scale(min = 0.9f, max = 1.3f)).sp, fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}
