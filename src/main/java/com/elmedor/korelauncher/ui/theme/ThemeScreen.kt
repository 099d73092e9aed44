package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemePreset

/**
 * Hero card for the currently applied preset: preview art on the left, then
 * [InUseBadge], name, description and a row of swatch dots on the right.
 * The whole card is clickable, with press feedback via [pressedScale] (0.97).
 */
@Composable
private fun ActiveThemeHero(
    preset: ThemePreset,
    previewApps: List<AppInfo>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = KoreTheme.colors
    // A single interaction source is shared by clickable and pressedScale, so the card's own
    // presses drive the scale. Because indication is null, that scale is the only press feedback.
    val source = remember { MutableInteractionSource() }
    val pressScale = pressedScale(source, pressed = 0.97f)
    // graphicsLayer comes before clip, so the rounded clip and gradient scale together. With no
    // swatches, the gradient starts from a fixed fallback colour at 55% alpha.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer { scaleX = pressScale; scaleY = pressScale }
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.linearGradient(listOf(Color(preset.swatches.firstOrNull() ?: 0xFF1E293BL).copy(alpha = 0.55f), c.surface)))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // At 92dp wide and aspect ratio 0.56, the preview is about 164dp tall. The shadow comes
        // before clip with clip = false, so it draws outside the rounded corners.
        Box(
            modifier = Modifier
                .width(92.dp)
                .aspectRatio(0.56f)
                .shadow(10.dp, RoundedCornerShape(18.dp), clip = false)
                .clip(RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.TopStart,
        ) { ThemePreviewArt(preset, previewApps, Modifier.matchParentSize(), big = true) }

        // weight(1f) keeps the text to the width left beside the preview, so long names ellipsize
        // instead of squeezing the art.
        Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
            InUseBadge()

            Text(
                stringResource(preset.nameRes),
                style = KoreTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = c.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text(
                stringResource(preset.descRes),
                style = KoreTheme.typography.caption,
                color = c.onSurfaceMuted,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each swatch gets one dot, and an empty list leaves the row blank. The faint
                // white border keeps dots that match the background visible.
                preset.swatches.forEach { argb ->
                    Box(
                        Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(Color(argb.toLong()))
                            .border(1.dp, Color.White.copy(alpha = 0.25f), CircleShape)
                    )
                }
            }
        }
    }
}
