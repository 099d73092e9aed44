package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R

import compose.icons.TablerIcons
import compose.icons.tablericons.Check

/* --------------------------------- Badge ---------------------------------- */

@Composable
private fun InUseBadge() {
    val color = KoreTheme.colors
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(color.accent)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The check mark is decorative; the label text beside it carries the meaning.
        Icon(
            TablerIcons.Check,
            contentDescription = null,
            tint = color.onAccent,
            modifier = Modifier.size(11.dp)
        )
        Text(
            stringResource(R.string.themes_active),
            style = KoreTheme.typography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.SemiBold),
            color = color.onAccent,
            modifier = Modifier.padding(start = 3.dp)
        )
    }
}

/* ------------------------------- Quick tile -------------------------------- */

@Composable
private fun QuickTile(
    icon: ImageVector,
    title: String,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val color = KoreTheme.colors
    // remember keeps one interaction source across recompositions, so an ongoing press is not lost
    // when the tile recomposes.
    val interaction = remember { MutableInteractionSource() }
    // The same source goes to clickable below, so the scale follows this tile's own presses.
    val scale = pressedScale(interaction, 0.95f)
    // graphicsLayer scales only the drawing, so the tile's layout size and its neighbours stay put
    // while pressed. The ripple is switched off (indication = null), which leaves the scale as the
    // only press feedback.
    Row(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(22.dp))
            .background(color.surface)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tinted icon well so each tile carries its own accent color.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tint.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            // The title text labels the tile, so the icon is left out of accessibility.
            Icon(
                icon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(19.dp)
            )
        }
        // Long titles are capped at two lines with an ellipsis, so the tile cannot grow taller
        // without limit.
        Text(
            title,
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            color = color.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}
