/*
 * Draws the launcher's status bar settings page as a run of cards, each made of rows that show one
 * value from LauncherSettings and report edits through a matching callback. No setting value is
 * kept here: every control reads `settings` and passes the new value up. The screen only shows a
 * change once the caller passes in an updated `settings`. The battery card shows one live preview
 * per battery style, all fed a single battery reading taken once for the whole screen. Three rows
 * depend on other settings: the percentage toggle, the opacity slider and the notification style
 * picker.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.StatusBarBatteryStyle
import com.elmedor.korelauncher.data.settings.StatusBarNotificationStyle
import com.elmedor.korelauncher.ui.components.KoreSlider
import com.elmedor.korelauncher.ui.components.koreMorphSpring
import com.elmedor.korelauncher.ui.statusbar.KoreBatterySnapshot
import com.elmedor.korelauncher.ui.statusbar.KoreStatusBarPreview
import com.elmedor.korelauncher.ui.statusbar.rememberKoreBatterySnapshot
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Check

/** One selectable battery style, previewed in a live status bar with the current settings and battery reading. */
@Composable
private fun BatteryStyleOption(
    style: StatusBarBatteryStyle,
    settings: LauncherSettings,
    snapshot: KoreBatterySnapshot,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The border width springs between 1dp and 2dp, so a change of selection eases in rather than
    // jumping.
    val borderWidth by animateDpAsState(
        targetValue = if (selected) 2.dp else 1.dp,
        animationSpec = koreMorphSpring(),
        label = "batteryStyleBorder",
    )
    // When the option is not selected the colour is transparent, so its 1dp border is drawn but
    // cannot be seen, and only the selected option shows an outline.
    val borderColor by animateColorAsState(
        targetValue = if (selected) colors.accent else Color.Transparent,
        animationSpec = koreMorphSpring(),
        label = "batteryStyleBorderColor",
    )
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here. Clipping before the background keeps the tint inside the
    // rounded corners. The border comes after the background, so it is drawn on top of it. Padding
    // comes last, so the click area includes the padded edge. With indication set to null there is
    // no ripple, and the animated border is the only feedback on a tap.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(colors.onSurface.copy(alpha = 0.04f))
                .border(borderWidth, borderColor, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onSelect,
                )
                .padding(dimens.spaceSm),
    ) {
        // The style is passed apart from `settings`, so each option draws its own style and not
        // the one currently stored in settings.statusBarBatteryStyle.
        KoreStatusBarPreview(
            settings = settings,
            style = style,
            battery = snapshot,
        )
        Spacer(Modifier.height(dimens.spaceSm))
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 4.dp)) {
            Text(stringResource(style.labelRes), color = colors.onSurface, style = KoreTheme.typography.body)
            // The weighted spacer takes up the leftover width, which pushes the check badge to the
            // far end of the row.
            Spacer(Modifier.weight(1f))
            // Only the selected option gets the accent badge. Its icon has no content description,
            // so the badge adds nothing for accessibility services.
            if (selected) {
                Box(
                    modifier =
                        Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(colors.accent),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Emits its cards and spacers with no wrapping layout, so the caller's parent decides how they
 * stack and scroll. Each callback receives only the new value. `onScale` defaults to a no-op, so a
 * caller that leaves it out gets a size slider whose moves go nowhere.
 */
@Composable
fun StatusBarSettingsScreen(
    settings: LauncherSettings,
    onImmersiveMode: (Boolean) -> Unit,
    onEnabled: (Boolean) -> Unit,
    onBatteryStyle: (StatusBarBatteryStyle) -> Unit,
    onBatteryPercent: (Boolean) -> Unit,
    onWifi: (Boolean) -> Unit,
    onCellular: (Boolean) -> Unit,
    onBackground: (Boolean) -> Unit,
    onBackgroundOpacity: (Float) -> Unit,
    onDate: (Boolean) -> Unit,
    onSeconds: (Boolean) -> Unit,
    onNotifications: (Boolean) -> Unit,
    onNotificationStyle: (StatusBarNotificationStyle) -> Unit,
    onScale: (Float) -> Unit = {},
) {
    // spaceLg is used both for the divider insets and for the horizontal padding of sliders and
    // option lists.
    val dimens = KoreTheme.dimens
    // One real reading, shared by every style option in the list below.
    val snapshot = rememberKoreBatterySnapshot()
    // Immersive mode and the status bar switch are separate toggles, and neither one hides the
    // other's row.
    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.settings_immersive_title),
            summary = stringResource(R.string.settings_immersive_summary),
            trailing = { KoreToggle(checked = settings.immersiveMode, onCheckedChange = onImmersiveMode) },
        )
        SettingsDivider(inset = dimens.spaceLg)
        SettingsRow(
            title = stringResource(R.string.status_bar_enabled),
            summary = stringResource(R.string.status_bar_enabled_summary),
            trailing = { KoreToggle(checked = settings.statusBarEnabled, onCheckedChange = onEnabled) },
        )
    }
    // Every card is followed by the same spaceLg gap.
    Spacer(Modifier.height(dimens.spaceLg))

    // Worked example: a stored scale of 1.2 puts the track at (1.2 - 0.8) / 0.8 = 0.5. Dragging to
    // 0.75 sends 0.8 + 0.75 * 0.8 = 1.4 and shows "140%". A stored value outside 0.8..1.6 is
    // clamped only for drawing the track, and onScale is not called until the user moves the
    // slider.
    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.status_bar_size),
            summary = stringResource(R.string.status_bar_size_summary),
        )
        // The 0..1 slider track maps onto a scale of 0.8..1.6.
        KoreSlider(
            value = ((settings.statusBarScale - 0.8f) / 0.8f).coerceIn(0f, 1f),
            onValueChange = { fraction -> onScale(0.8f + fraction * 0.8f) },
            modifier = Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            valueLabel = { fraction -> "${Math.round((0.8f + fraction * 0.8f) * 100)}%" },
        )
    }
    Spacer(Modifier.height(dimens.spaceLg))

    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.status_bar_battery_style),
            summary = stringResource(R.string.status_bar_battery_style_summary),
        )
        // Each style is previewed in a live status bar.
        Column(
            modifier = Modifier.padding(start = dimens.spaceLg, end = dimens.spaceLg, bottom = dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        ) {
            // The options follow the enum's declaration order. A style counts as selected by
            // equality with the stored style, and tapping the already selected option calls
            // onBatteryStyle again with the same value.
            StatusBarBatteryStyle.entries.forEach { style ->
                BatteryStyleOption(
                    style = style,
                    settings = settings,
                    snapshot = snapshot,
                    selected = settings.statusBarBatteryStyle == style,
                    onSelect = { onBatteryStyle(style) },
                )
            }
        }
        // Styles that print the level inside get no separate percentage toggle.
        if (!settings.statusBarBatteryStyle.printsLevelInside) {
            // Whether this row shows depends on the stored style. Picking a style with
            // printsLevelInside removes the row on the next recomposition, but
            // statusBarShowBatteryPercent keeps its value.
            SettingsDivider(inset = dimens.spaceLg)
            SettingsRow(
                title = stringResource(R.string.status_bar_battery_percentage),
                trailing = {
                    KoreToggle(checked = settings.statusBarShowBatteryPercent, onCheckedChange = onBatteryPercent)
                },
            )
        }
        // The Wi-Fi and cellular rows always show, whichever battery style is chosen.
        SettingsDivider(inset = dimens.spaceLg)
        SettingsRow(
            title = stringResource(R.string.status_bar_wifi),
            summary = stringResource(R.string.status_bar_wifi_summary),
            trailing = { KoreToggle(checked = settings.statusBarShowWifi, onCheckedChange = onWifi) },
        )
        SettingsDivider(inset = dimens.spaceLg)
        SettingsRow(
            title = stringResource(R.string.status_bar_cellular),
            summary = stringResource(R.string.status_bar_cellular_summary),
            trailing = { KoreToggle(checked = settings.statusBarShowCellular, onCheckedChange = onCellular) },
        )
    }
    Spacer(Modifier.height(dimens.spaceLg))

    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.status_bar_background),
            summary = stringResource(R.string.status_bar_background_summary),
            trailing = { KoreToggle(checked = settings.statusBarBackground, onCheckedChange = onBackground) },
        )
        // The opacity slider shows only while the background is on, and the stored opacity stays
        // as it is while the slider is hidden.
        if (settings.statusBarBackground) {
            // The opacity is clamped to 0..1 only for drawing the slider, and the raw slider
            // fraction goes straight to onBackgroundOpacity. For the label, Math.round rounds
            // halves up, so 0.355 gives round(35.5) = 36 and shows "36%".
            SettingsDivider(inset = dimens.spaceLg)
            SettingsRow(title = stringResource(R.string.status_bar_background_opacity))
            // 0% is a valid choice: a fully transparent strip.
            KoreSlider(
                value = settings.statusBarBackgroundOpacity.coerceIn(0f, 1f),
                onValueChange = onBackgroundOpacity,
                modifier = Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
                valueLabel = { fraction -> "${Math.round(fraction * 100)}%" },
            )
        }
    }
    Spacer(Modifier.height(dimens.spaceLg))

    // The date and seconds toggles are independent of each other, and neither hides the other's
    // row.
    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.status_bar_date),
            trailing = { KoreToggle(checked = settings.statusBarShowDate, onCheckedChange = onDate) },
        )
        SettingsDivider(inset = dimens.spaceLg)
        SettingsRow(
            title = stringResource(R.string.status_bar_seconds),
            trailing = { KoreToggle(checked = settings.statusBarShowSeconds, onCheckedChange = onSeconds) },
        )
    }
    Spacer(Modifier.height(dimens.spaceLg))

    SettingsCard {
        SettingsRow(
            title = stringResource(R.string.status_bar_notifications),
            summary = stringResource(R.string.status_bar_notifications_summary),
            trailing = {
                KoreToggle(checked = settings.statusBarShowNotifications, onCheckedChange = onNotifications)
            },
        )
        // The style picker shows only while notifications are on, and the stored notification
        // style is kept while it is hidden.
        if (settings.statusBarShowNotifications) {
            SettingsDivider(inset = dimens.spaceLg)
            SettingsRow(title = stringResource(R.string.status_bar_notification_style))
            Box(Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm)) {
                // The picker offers every StatusBarNotificationStyle entry in declaration order,
                // and each label is resolved from that option's own string resource.
                KoreSegmented(
                    options = StatusBarNotificationStyle.entries,
                    selected = settings.statusBarNotificationStyle,
                    label = { stringResource(it.labelRes) },
                    onSelected = onNotificationStyle,
                    scrollable = true,
                )
            }
        }
    }
    // Bottom space after the last card.
    Spacer(Modifier.height(24.dp))
}
