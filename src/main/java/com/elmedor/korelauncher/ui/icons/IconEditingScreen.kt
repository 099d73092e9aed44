/*
 * Renders a settings screen for the icon lighting effect: a header with back and reset buttons, a
 * live preview strip of sample app icons, an on/off toggle and seven sliders. The screen holds no
 * effect state of its own; every control reads its position from the passed LauncherSettings and
 * reports changes only through the matching callback, so a control moves only after the caller
 * writes the new value back into settings and the screen recomposes. The preview reads its effect
 * parameters through LocalIconFx. Sliders work in a 0..1 range, so values stored in other units
 * are converted on the way in and on the way out.
 */
package com.elmedor.korelauncher.ui.icons

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.IconFx
import com.elmedor.korelauncher.ui.components.KoreSlider
import com.elmedor.korelauncher.ui.components.LocalIconFx
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Refresh

/**
 * Stateless apart from scroll position: the caller owns all values, and each on* callback receives
 * the value in the setting's own units, not the slider's 0..1 position.
 */
@Composable
fun IconEditingScreen(
    settings: LauncherSettings,
    sampleApps: List<AppInfo>,
    onEnabled: (Boolean) -> Unit,
    onTiltX: (Float) -> Unit,
    onTiltY: (Float) -> Unit,
    onGloss: (Float) -> Unit,
    onLightAngle: (Float) -> Unit,
    onAmbient: (Float) -> Unit,
    onVignette: (Float) -> Unit,
    onRim: (Float) -> Unit,
    onReset: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // Used only for the toggle below; neither the preview nor the sliders depend on it, so all
    // sliders stay shown and editable while the effect is off.
    val fxEnabled = settings.iconFxEnabled

    Box(modifier = modifier.fillMaxSize()) {
        // The whole screen scrolls as one column, so the header and preview scroll away with the
        // sliders.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimens.spaceLg),
        ) {
            // The title column takes weight 1f, which pushes the reset button to the far end and
            // lets long titles shrink rather than push it off screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = dimens.spaceLg),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Circular 44dp back button; the click area is the whole clipped circle because
                // clickable comes after clip.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(colors.surface)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.ArrowLeft,
                        contentDescription = stringResource(R.string.cd_back),
                        modifier = Modifier.size(dimens.iconSize),
                        tint = colors.onSurface,
                    )
                }
                Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceLg)) {
                    Text(
                        text = stringResource(R.string.icon_editing_title),
                        color = colors.onBackground,
                        style = KoreTheme.typography.titleLarge,
                    )
                    Text(
                        text = stringResource(R.string.icon_editing_subtitle),
                        color = colors.onSurfaceMuted,
                        style = KoreTheme.typography.caption,
                    )
                }
                // Reset only calls onReset; any visible change comes from the caller updating
                // settings.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(colors.surface)
                        .clickable(onClick = onReset),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Refresh,
                        contentDescription = stringResource(R.string.icon_editing_reset),
                        modifier = Modifier.size(dimens.iconSize),
                        tint = colors.onSurface,
                    )
                }
            }

            // Fixed 140dp panel whose size does not depend on how many sample apps are shown.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(dimens.radiusLg))
                    .background(colors.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // The preview always renders with effects on, using the current settings.
                CompositionLocalProvider(
                    LocalIconFx provides IconFx(
                        true,
                        settings.iconTiltX,
                        settings.iconTiltY,
                        settings.iconGloss,
                        settings.iconLightAngle,
                        settings.iconAmbient,
                        settings.iconVignette,
                        settings.iconRim,
                    )
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(dimens.spaceLg),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // At most four icons are shown; with fewer apps the row is shorter, and
                        // with none the panel is empty. The click handlers do nothing, so tapping
                        // the preview has no effect.
                        sampleApps.take(4).forEach { app ->
                            AppGridItem(app, onClick = {}, onLongClick = {}, showLabel = false)
                        }
                    }
                }
            }

            Spacer(Modifier.size(dimens.spaceLg))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.surface)
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.icon_editing_enable),
                    modifier = Modifier.weight(1f),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                )
                // The toggle shows the stored value and writes back through onEnabled without
                // keeping a local copy.
                KoreToggle(checked = fxEnabled, onCheckedChange = onEnabled)
            }

            Spacer(Modifier.size(dimens.spaceMd))

            // Tilt runs from -30 to 30 degrees and is mapped onto the slider's 0..1 range.
            SliderRow(
                title = stringResource(R.string.icon_editing_perspective_x),
                value = (settings.iconTiltX + 30f) / 60f,
                onValueChange = { onTiltX(it * 60f - 30f) },
            )
            // Example: a stored tilt of 15 gives (15 + 30) / 60 = 0.75; dragging to 0.2 reports
            // 0.2 * 60 - 30 = -18.
            SliderRow(
                title = stringResource(R.string.icon_editing_perspective_y),
                value = (settings.iconTiltY + 30f) / 60f,
                onValueChange = { onTiltY(it * 60f - 30f) },
            )
            // Gloss, ambient, depth and edge light are stored directly as 0..1, so slider
            // positions pass through unchanged.
            SliderRow(
                title = stringResource(R.string.icon_editing_gloss),
                value = settings.iconGloss,
                onValueChange = onGloss,
            )
            // Degrees map linearly onto 0..1: a stored 90 gives 0.25, and a slider at 0.5 reports
            // 180. 0 and 360 sit at opposite ends of the slider.
            SliderRow(
                title = stringResource(R.string.icon_editing_light_angle),
                value = settings.iconLightAngle / 360f,
                onValueChange = { onLightAngle(it * 360f) },
            )
            SliderRow(
                title = stringResource(R.string.icon_editing_ambient),
                value = settings.iconAmbient,
                onValueChange = onAmbient,
            )
            // The "depth" label controls the iconVignette value.
            SliderRow(
                title = stringResource(R.string.icon_editing_depth),
                value = settings.iconVignette,
                onValueChange = onVignette,
            )
            SliderRow(
                title = stringResource(R.string.icon_editing_edge_light),
                value = settings.iconRim,
                onValueChange = onRim,
            )

            // Extra bottom space lets the last slider scroll clear of the screen edge.
            Spacer(Modifier.size(dimens.space2xl))
        }
    }
}

/**
 * Label stacked above a slider; the value passed in is already the 0..1 slider position, not the
 * stored setting.
 */
@Composable
private fun SliderRow(
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = dimens.spaceXs),
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(bottom = dimens.spaceXs),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.label,
        )
        // A value outside 0..1, such as a stored tilt of 40 giving 70 / 60 ≈ 1.17, is drawn at the
        // end of the track. The stored setting stays unchanged until the user drags and
        // onValueChange fires.
        KoreSlider(value = value.coerceIn(0f, 1f), onValueChange = onValueChange, showValue = false)
    }
}
