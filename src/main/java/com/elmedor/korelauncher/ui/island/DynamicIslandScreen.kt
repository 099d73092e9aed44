/*
 * Builds the Dynamic Island settings screen as one vertically scrolling column: a header with a
 * back button and master toggle, a live preview box, sample-event chips, an animation picker,
 * three toggle rows, range sliders and a reset row. The screen keeps no settings state of its own.
 * It reads every value from the LauncherSettings passed in and reports each change through a
 * callback, so the caller must store the new value and recompose before any control moves. The
 * only local state is a remembered shared flow of IslandSignal. The test chips launch coroutines
 * that push sample events into it, and the preview DynamicIsland reads from it.
 */
package com.elmedor.korelauncher.ui.island

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.island.IslandSignal
import com.elmedor.korelauncher.data.settings.IslandAnimation
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.components.KoreSlider
import com.elmedor.korelauncher.ui.settings.KoreSegmented
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.BellOff
import compose.icons.tablericons.DeviceMobileVibration
import compose.icons.tablericons.Fingerprint
import compose.icons.tablericons.Refresh

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Dynamic Island settings: enable, scale, offset and animation style. */
@Composable
fun DynamicIslandScreen(
    settings: LauncherSettings,
    onToggle: (Boolean) -> Unit,
    onScale: (Float) -> Unit,
    onWidthScale: (Float) -> Unit = {},
    onHeightScale: (Float) -> Unit = {},
    onOffsetX: (Float) -> Unit,
    onOffsetY: (Float) -> Unit,
    onAnimation: (IslandAnimation) -> Unit,
    onNotchMode: (Boolean) -> Unit = {},
    onFrosted: (Boolean) -> Unit = {},
    onAutoHide: (Boolean) -> Unit = {},
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // This scope belongs to the composition, so coroutines launched from chip taps are cancelled
    // when the screen leaves it. The testEvents flow below is remembered, so the preview keeps one
    // stream across recompositions, and it can hold four extra buffered events.
    val scope = rememberCoroutineScope()
    // Test events shown in the preview island below.
    val testEvents = remember { MutableSharedFlow<IslandSignal>(extraBufferCapacity = 4) }
    // The horizontal padding comes after verticalScroll, so it pads the scrolled content rather
    // than the viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular back button has a fixed 44dp tap target, and the whole clipped circle
            // is clickable.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            Text(
                text = stringResource(R.string.island_title),
                modifier = Modifier.weight(1f).padding(start = dimens.spaceLg),
                color = colors.onBackground,
                style = KoreTheme.typography.titleLarge,
            )
            // The master toggle only reports the new value. Nothing else on this screen is
            // disabled when it is off, and every control below stays editable.
            KoreToggle(checked = settings.dynamicIslandEnabled, onCheckedChange = onToggle)
        }

        // Preview stage: the island pill rendered with the current animation style and scale.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surfaceVariant),
            contentAlignment = Alignment.TopStart,
        ) {
            // The preview gets only the uniform islandScale and the animation style. The width,
            // height and offset settings are not passed, so the preview pill always sits at the
            // top centre of this box.
            DynamicIsland(
                signals = testEvents,
                animation = settings.islandAnimation,
                sizeScale = settings.islandScale,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = dimens.spaceMd),
                preview = true,
            )
            // The preview island is drawn whether or not the feature is enabled. When it is
            // disabled, this hint is laid over the bottom of the same box.
            if (!settings.dynamicIslandEnabled) {
                Text(
                    text = stringResource(R.string.island_preview_hint),
                    modifier = Modifier.align(Alignment.BottomCenter).padding(dimens.spaceMd),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
        }

        // This resolves to the private Spacer(Dp) at the end of the file, which is a fixed-height
        // Box, not the foundation Spacer.
        Spacer(dimens.spaceMd)
        // Hint about dragging the island.
        Text(
            text = stringResource(R.string.island_drag_hint),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surface)
                .padding(dimens.spaceMd),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
        )

        Spacer(dimens.spaceMd)
        // Test triggers: send sample events to the preview.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tap launches a separate coroutine that builds a fresh emitter around the shared
            // testEvents flow. Rapid taps can therefore have several sends in flight at once.
            TestChip(TablerIcons.BatteryCharging, stringResource(R.string.island_test_charge)) {
                scope.launch { testEvents.sendTestCharge() }
            }
            TestChip(TablerIcons.BellOff, stringResource(R.string.island_test_silent)) {
                scope.launch { testEvents.sendTestSilent() }
            }
            TestChip(TablerIcons.DeviceMobileVibration, stringResource(R.string.island_test_vibrate)) {
                scope.launch { testEvents.sendTestVibrate() }
            }
            TestChip(TablerIcons.Fingerprint, stringResource(R.string.island_test_unlock)) {
                scope.launch { testEvents.sendTestUnlock() }
            }
        }

        Spacer(dimens.spaceLg)

        // The segmented control lists every IslandAnimation entry in declaration order. The
        // current setting is highlighted, and a selection is reported through onAnimation
        // unchanged.
        SectionLabel(stringResource(R.string.island_animation))
        KoreSegmented(
            options = IslandAnimation.entries,
            selected = settings.islandAnimation,
            label = { stringResource(it.labelRes) },
            onSelected = onAnimation,
        )

        Spacer(dimens.spaceMd)
        // The notch, frosted and auto-hide rows share one layout: a weighted text column with
        // title and summary, and a toggle bound to its own setting and callback.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.island_notch_title),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body,
                )
                Text(
                    text = stringResource(R.string.island_notch_summary),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            KoreToggle(checked = settings.islandNotchMode, onCheckedChange = onNotchMode)
        }

        Spacer(dimens.spaceSm)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.island_frosted_title),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body,
                )
                Text(
                    text = stringResource(R.string.island_frosted_summary),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            KoreToggle(checked = settings.islandFrosted, onCheckedChange = onFrosted)
        }

        Spacer(dimens.spaceSm)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.island_autohide_title),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body,
                )
                Text(
                    text = stringResource(R.string.island_autohide_summary),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            KoreToggle(checked = settings.islandAutoHide, onCheckedChange = onAutoHide)
        }

        Spacer(dimens.spaceLg)

        // Overall size slider (uniform scale).
        SectionLabel(stringResource(R.string.island_size))
        // The slider works in 0..1 while the scale covers 0.7..1.3. For example, a scale of 1.0
        // gives (1.0−0.7)/0.6 = 0.5, and dragging to t = 0.5 reports 0.7+0.3 = 1.0. A stored value
        // outside the range, such as 1.5, is coerced so the thumb sits at the end (1.33 becomes
        // 1).
        KoreSlider(
            value = ((settings.islandScale - 0.7f) / 0.6f).coerceIn(0f, 1f),
            onValueChange = { t -> onScale(0.7f + t * 0.6f) },
        )

        Spacer(dimens.spaceMd)

        // Independent width slider.
        SectionLabel(stringResource(R.string.island_width))
        // The width scale covers 0.7..1.6. A value of 1.0 places the thumb at 0.3/0.9 ≈ 0.33, and
        // the far right end reports 1.6. This callback defaults to a no-op, so moves are lost
        // unless the caller supplies one.
        KoreSlider(
            value = ((settings.islandWidthScale - 0.7f) / 0.9f).coerceIn(0f, 1f),
            onValueChange = { t -> onWidthScale(0.7f + t * 0.9f) },
        )

        Spacer(dimens.spaceMd)

        // Independent height slider.
        SectionLabel(stringResource(R.string.island_height))
        // The height slider uses the same 0.7..1.6 mapping as width, and it also drops changes
        // when the default no-op callback is left in place.
        KoreSlider(
            value = ((settings.islandHeightScale - 0.7f) / 0.9f).coerceIn(0f, 1f),
            onValueChange = { t -> onHeightScale(0.7f + t * 0.9f) },
        )

        Spacer(dimens.spaceMd)

        SectionLabel(stringResource(R.string.island_offset_x))
        // The horizontal offset covers −80..80. Zero sits at t = 0.5, and t = 0.25 reports −80+40
        // = −40.
        KoreSlider(
            value = ((settings.islandOffsetX + 80f) / 160f).coerceIn(0f, 1f),
            onValueChange = { t -> onOffsetX(-80f + t * 160f) },
        )

        Spacer(dimens.spaceMd)
        SectionLabel(stringResource(R.string.island_offset_y))
        // The vertical offset covers 0..160 with no negative side. A stored value of 8 puts the
        // thumb at 0.05, and any negative value pins it to the left end.
        KoreSlider(
            value = (settings.islandOffsetY / 160f).coerceIn(0f, 1f),
            onValueChange = { t -> onOffsetY(t * 160f) },
        )

        Spacer(dimens.spaceLg)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(KoreTheme.dimens.radiusMd))
                .background(colors.surface)
                .clickable {
                    // Reset restores scale 1, width 1, height 1, offset X 0, offset Y 8 and SMOOTH
                    // animation through the same callbacks the controls use. In slider terms, that
                    // puts the size thumb at 0.5, width and height at about 0.33, X at 0.5 and Y
                    // at 0.05. The enable, notch, frosted and auto-hide toggles are left as they
                    // are.
                    onScale(1f)
                    onWidthScale(1f)
                    onHeightScale(1f)
                    onOffsetX(0f)
                    onOffsetY(8f)
                    onAnimation(IslandAnimation.SMOOTH)
                }
                .padding(dimens.spaceMd),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                TablerIcons.Refresh,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.accent,
            )
            Text(
                text = stringResource(R.string.island_reset),
                modifier = Modifier.padding(start = dimens.spaceSm),
                color = colors.accent,
                style = KoreTheme.typography.label,
            )
        }
        // This fixed gap lets the reset row scroll clear of the bottom edge.
        Box(Modifier.height(dimens.space2xl))
    }
}

/**
 * Each helper wraps the receiving flow in a new preview emitter and suspends on its send. Callers
 * must therefore run them inside a coroutine, which the chips do through scope.launch.
 */
private suspend fun MutableSharedFlow<IslandSignal>.sendTestCharge() = ChargingPreviewEmitter(this).send()
private suspend fun MutableSharedFlow<IslandSignal>.sendTestSilent() = SilentRingerPreviewEmitter(this).send()
private suspend fun MutableSharedFlow<IslandSignal>.sendTestVibrate() = VibrateRingerPreviewEmitter(this).send()
private suspend fun MutableSharedFlow<IslandSignal>.sendTestUnlock() = UnlockedPreviewEmitter(this).send()

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = KoreTheme.dimens.spaceXs),
        color = KoreTheme.colors.onSurfaceMuted,
        style = KoreTheme.typography.label,
    )
}

@Composable
private fun Spacer(height: Dp) {
    Box(Modifier.height(height))
}

@Composable
private fun TestChip(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The chip's whole rounded background is clickable, with the icon stacked over the label. The
    // icon has no content description, so the label text is what names the chip's action.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = colors.accent,
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 2.dp),
            color = colors.onSurface,
            style = KoreTheme.typography.caption,
            fontWeight = FontWeight.Medium,
        )
    }
}
