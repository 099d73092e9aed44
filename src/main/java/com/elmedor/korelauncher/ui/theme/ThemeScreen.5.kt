package com.elmedor.korelauncher.ui.theme

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemePreset

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check

/**
 * Full-screen detail for one theme preset: a large preview, the theme's name,
 * description and palette swatches, and an "Apply" pill (or an active badge
 * when the theme is already in use).
 */

@Composable
private fun ThemeDetail(
    preset: ThemePreset,
    inUse: Boolean,
    previewApps: List<AppInfo>,
    onBack: () -> Unit,
    onApply: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // Read here during composition because a CompositionLocal cannot be read inside the apply
    // onClick lambda, which uses this view for haptics.
    val view = LocalView.current
    // The clickable sits before the padding, so the whole screen, including the horizontal
    // padding, catches stray taps. Vertical padding is zero because the back row and the bottom
    // spacer supply that spacing.
    Column(
        modifier = Modifier
            .fillMaxSize()
            // Opaque, clickable surface so stray taps don't fall through.
            .background(colors.background)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            )
            .padding(horizontal = dimens.spaceLg, vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Back button on its own top line, kept clear of the centred name.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimens.spaceMd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            RoundIconButton(TablerIcons.ArrowLeft, stringResource(R.string.cd_back), onBack)
        }

        // Big phone-shaped preview, fills the remaining space.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = dimens.spaceMd),
            contentAlignment = Alignment.Center,
        ) {
            // One shape is shared by the shadow, clip and border so their edges line up exactly.
            val shape = RoundedCornerShape(36.dp)
            // Order matters: the shadow comes before the clip so it still draws outside the
            // rounded edge. The border comes after the clip, so it is drawn inside the clipped
            // shape. Height is fixed first and width follows at half of it, so a 600dp-tall slot
            // gives a 300dp-wide frame.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(9f / 18f, matchHeightConstraintsFirst = true)
                    .shadow(elevation = 28.dp, shape = shape, clip = false)
                    .clip(shape)
                    .border(4.dp, Color.Black.copy(alpha = 0.85f), shape),
                contentAlignment = Alignment.TopStart,
            ) {
                // The preview is drawn first. The transparent box declared after it sits on top in
                // z-order, so it takes every tap. matchParentSize keeps both children from
                // changing the frame's size.
                ThemePreviewArt(
                    preset = preset,
                    apps = previewApps,
                    modifier = Modifier.matchParentSize(),
                    compact = false,
                )
                // Swallow taps on the preview (it's a passive mockup).
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {},
                        )
                )
            }
        }

        // Theme name and description.
        Text(
            text = androidx.compose.ui.res.stringResource(preset.nameRes),
            style = KoreTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = 26.sp,
            ),
            color = colors.onBackground,
            textAlign = TextAlign.Center,
        )
        Text(
            text = androidx.compose.ui.res.stringResource(preset.descRes),
            style = KoreTheme.typography.body,
            color = colors.onSurfaceMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp),
        )

        // Palette swatches.
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Draws one 22dp circle per swatch, each a packed ARGB value. An empty list leaves an
            // empty row that still adds its 12dp top padding.
            preset.swatches.forEach { argb ->
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color(argb))
                        .border(1.5.dp, colors.outline.copy(alpha = 0.5f), CircleShape)
                )
            }
        }

        Spacer(Modifier.height(dimens.spaceLg))

        // Full-width "Apply" pill, or an active badge when the theme is in use.
        if (inUse) {
            // Active readout in place of the apply pill.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(CircleShape)
                    .background(colors.surfaceVariant)
                    .padding(vertical = 15.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No content description, since the text beside it already states the active
                // state.
                Icon(
                    imageVector = TablerIcons.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.accent,
                )
                Text(
                    text = androidx.compose.ui.res.stringResource(R.string.themes_active),
                    style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
                    color = colors.onSurface,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        } else {
            // Haptic confirm, then apply.
            StorePill(
                label = androidx.compose.ui.res.stringResource(R.string.action_apply),
                highlighted = true,
                onClick = {
                    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CONFIRM) }
                    onApply()
                },
                enabled = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The root has no bottom padding, so this spacer is the only gap between the pill and the
        // screen edge.
        Spacer(Modifier.height(dimens.spaceXl))
    }
}
