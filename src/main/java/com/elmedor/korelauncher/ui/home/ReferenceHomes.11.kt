package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.koreGlass
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import compose.icons.tablericons.Cloud
import compose.icons.tablericons.Search

@Composable
private fun ReferenceNavigation(
    palette: ReferencePalette,
    outlined: Boolean,
    onOpenSearch: () -> Unit,
    onOpenDrawer: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons take weight 1f, so they split the row width equally after the 10dp gap.
        NavigationButton(
            label = stringResource(R.string.drawer_search_hint),
            icon = TablerIcons.Search,
            palette = palette,
            outlined = outlined,
            onClick = onOpenSearch,
            modifier = Modifier.weight(1f),
        )
        NavigationButton(
            label = stringResource(R.string.home_all_apps),
            icon = TablerIcons.Apps,
            palette = palette,
            outlined = outlined,
            onClick = onOpenDrawer,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun WeatherModule(
    temperature: Int?,
    description: String?,
    palette: ReferencePalette,
    modifier: Modifier,
) {
    // SpaceBetween pins the header to the top and the description to the bottom of whatever height
    // the caller's modifier gives.
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
        modifier = moduleModifier(modifier, palette, filledDark = false)
            .padding(14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "WEATHER",
                color = palette.muted,
                fontSize = 10.sp,
                letterSpacing = 1.sp,
                fontWeight = FontWeight.Bold,
            )
            // The icon is decorative, so it has no content description for screen readers.
            Icon(
                TablerIcons.Cloud,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = palette.accent,
            )
        }
        // A null temperature shows "--°" so the slot keeps its degree sign; 21 renders as "21°".
        Text(
            text = temperature?.let { "$it°" } ?: "--°",
            color = palette.text,
            fontSize = 38.sp,
            fontWeight = FontWeight.Bold,
        )
        // Long descriptions stop at two lines with an ellipsis.
        Text(
            text = description ?: "Weather unavailable",
            color = palette.muted,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun moduleModifier(
    modifier: Modifier,
    palette: ReferencePalette,
    filledDark: Boolean,
): Modifier {
    // Opaque palettes get near-square 2dp corners and glass gets 24dp; every layer below reuses
    // this one shape so the fill, clip and outline line up.
    val shape = RoundedCornerShape(if (palette.opaqueBackground) 2.dp else 24.dp)
    return if (palette.opaqueBackground) {
        // The clip comes before background so the solid fill is cut to the rounded shape. The
        // thicker 2dp border keeps the edge visible on an opaque card.
        modifier
            .clip(shape)
            .background(if (filledDark) palette.cardAlt else palette.card)
            .border(2.dp, palette.outline, shape)
    } else {
        // The glass branch ignores filledDark, so both module types look the same here.
        modifier
            .koreGlass(shape, tintAlpha = 0.2f)
            .border(1.dp, palette.outline, shape)
    }
}
