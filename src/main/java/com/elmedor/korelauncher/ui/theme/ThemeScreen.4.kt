package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemePreset

// One selectable theme preview with its name, description and an in-use badge when selected.
@Composable
private fun ThemeCard(
    preset: ThemePreset,
    selected: Boolean,
    onClick: () -> Unit,
    previewApps: List<AppInfo> = emptyList(),
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    // The same interaction source drives both the press scale and the clickable hit area, so
    // pressing anywhere on the preview scales the whole card.
    val interactionSource = remember { MutableInteractionSource() }
    val scale = pressedScale(interactionSource, 0.95f)

    // Scaling in graphicsLayer shrinks only the drawing, not the measured size, so neighbouring
    // cards do not shift while pressed.
    Column(
        modifier = modifier.graphicsLayer { scaleX = scale; scaleY = scale },
    ) {
        // Height follows width at 0.58, so a 100dp-wide card is about 172dp tall. Clip and border
        // share the 24dp shape so the outline follows the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.58f)
                .clip(RoundedCornerShape(24.dp))
                .border(
                    width = if (selected) 2.5.dp else 1.dp,
                    color = if (selected) colors.accent else colors.outline.copy(alpha = 0.35f),
                    shape = RoundedCornerShape(24.dp),
                ),
        ) {
            ThemePreviewArt(
                preset = preset,
                previewApps = previewApps,
                modifier = Modifier.matchParentSize(),
            )
            // The badge is drawn after the art so it sits on top, but before the hit area, so taps
            // on the badge still select.
            if (selected) {
                Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { InUseBadge() }
            }
            // Transparent hit area covering the whole preview.
            Box(
                Modifier
                    .matchParentSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick,
                    ),
            )
        }
        // Name and description are capped at one line so long strings cannot change the card's
        // height.
        Text(
            text = stringResource(preset.nameRes),
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            color = colors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp, top = 8.dp),
        )
        Text(
            text = stringResource(preset.descRes),
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp),
        )
    }
}
