package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

import compose.icons.TablerIcons
import compose.icons.tablericons.Apps

@Composable
private fun DrawerButton(
    label: String,
    background: Color,
    foreground: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background and clickable so the fill and touch ripple follow the rounded
    // corners, and padding comes last so the whole 44dp row stays tappable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = TablerIcons.Apps,
            contentDescription = stringResource(R.string.home_all_apps),
            modifier = Modifier.size(18.dp),
            tint = foreground
        )
        Text(
            label,
            modifier = Modifier.padding(start = 8.dp),
            color = foreground,
            fontSize = 10.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.3.sp
        )
    }
}

/**
 * A null app gives a blank placeholder tile that still takes a grid slot.
 */
@Composable
private fun LedgerAppTile(
    app: AppInfo?,
    tileColor: Color,
    foreground: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    // Background is applied before padding so the tile color also fills the padded edges.
    Column(
        modifier = modifier
            .background(tileColor)
            .padding(horizontal = 5.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (app != null) {
            // The label is hidden here because this tile draws its own smaller label below, and
            // the 52dp size must match the placeholder Spacer.
            AppGridItem(
                app = app,
                showLabel = false,
                onClick = { onAppClick(app) },
                onLongClick = { offset -> onAppLongClick(app, offset) },
                modifier = Modifier.size(52.dp),
                iconSize = 48.dp,
                itemPadding = 0.dp
            )
        } else {
            // Keeps empty slots the same size as filled ones
            Spacer(Modifier.size(52.dp))
        }
        // Always drawn, even for an empty slot, so the label row keeps every tile the same height;
        // orEmpty() turns a null app or label into blank text.
        Text(
            app?.label.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            color = foreground,
            fontSize = 8.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}
