package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronRight
import kotlin.math.roundToInt

/** The spring every settings control (toggle thumb, segment indicator) moves on. */
fun <T> settingsControlSpring(): SpringSpec<T> = spring(dampingRatio = 0.82f, stiffness = 700f)

/**
 * The toggle host of the [SettingsRow] around a control, null outside a row. A [KoreToggle]
 * registers with it so a tap anywhere on the row flips the toggle.
 */
internal val LocalSettingsRowToggleHost = staticCompositionLocalOf<SettingsRowToggleHost?> { null }

/** Rounded surface grouping related settings rows. */
@Composable
fun SettingsCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(KoreTheme.dimens.radiusLg))
            .background(KoreTheme.colors.surface),
        content = content,
    )
}

/** Hairline between rows of a [SettingsCard], indented by [inset] on both sides. */
@Composable
fun SettingsDivider(inset: Dp = 0.dp) {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = inset),
        thickness = 0.5.dp,
        color = KoreTheme.colors.outline,
    )
}

/**
 * One settings row: [title], an optional [summary] under it and a [trailing] control. The row is
 * clickable when it has an [onClick], or when its trailing [KoreToggle] registered itself: then a
 * tap on the row flips the toggle, and pressing the row presses the toggle.
 */
@Composable
fun SettingsRow(
    title: String,
    modifier: Modifier = Modifier,
    summary: String? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val host = remember { SettingsRowToggleHost() }
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    LaunchedEffect(pressed) { host.rowPressed = pressed }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (onClick != null || (host.registered && host.enabled)) {
                    Modifier.clickable(interactionSource = interaction, indication = null) {
                        // Read at click time: the toggle replaces its callback on every recomposition.
                        (onClick ?: host.onToggle)?.invoke()
                    }
                } else {
                    Modifier
                },
            )
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = KoreTheme.typography.body, color = colors.onSurface)
            if (summary != null) {
                Text(text = summary, style = KoreTheme.typography.caption, color = colors.onSurfaceMuted)
            }
        }
        if (trailing != null) {
            CompositionLocalProvider(LocalSettingsRowToggleHost provides host) { trailing() }
        }
    }
}

/**
 * Kore's switch: an accent track with a thumb that slides on [settingsControlSpring] and
 * stretches while pressed. Inside a [SettingsRow] it lets the whole row toggle it.
 */
@Composable
fun KoreToggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = KoreTheme.colors
    val host = LocalSettingsRowToggleHost.current
    if (host != null) {
        SideEffect {
            host.onToggle = { onCheckedChange(!checked) }
            host.enabled = enabled
        }
        DisposableEffect(host) {
            host.registered = true
            SettingsToggleDisposer(host)
        }
    }
    val interaction = remember { MutableInteractionSource() }
    val selfPressed by interaction.collectIsPressedAsState()
    val pressed = selfPressed || host?.rowPressed == true
    val thumbX by animateDpAsState(if (checked) 22.dp else 2.dp, settingsControlSpring(), label = "thumb")
    val stretch by animateDpAsState(if (pressed) 6.dp else 0.dp, settingsControlSpring(), label = "stretch")
    val track by animateColorAsState(if (checked) colors.accent else colors.surfaceVariant, label = "track")
    Box(
        modifier = modifier
            .size(width = 48.dp, height = 28.dp)
            .graphicsLayer { alpha = if (enabled) 1f else 0.4f }
            .clip(CircleShape)
            .background(track)
            .toggleable(
                value = checked,
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // A pressed thumb widens towards the track's centre, as the platform switch does.
        Box(
            modifier = Modifier
                .offset(x = if (checked) thumbX - stretch else thumbX)
                .size(width = 24.dp + stretch, height = 24.dp)
                .clip(CircleShape)
                .background(if (checked) colors.onAccent else colors.onSurfaceMuted),
        )
    }
}

/**
 * A segmented picker over [options]; the accent indicator slides to the [selected] one. With
 * [scrollable] the segments take their text's width and the strip scrolls, otherwise they share
 * the width equally.
 */
@Composable
fun <T> KoreSegmented(
    options: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = false,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // x and width of each segment in px, measured as they are placed.
    val bounds = remember { mutableStateMapOf<Int, Pair<Float, Float>>() }
    val indicatorX = remember { Animatable(0f) }
    val target = bounds[options.indexOf(selected)]
    val width by animateFloatAsState(target?.second ?: 0f, settingsControlSpring(), label = "segment")
    LaunchedEffect(target) { if (target != null) animateIndicator(indicatorX, target) }
    val density = LocalDensity.current
    Box(
        modifier = modifier
            .then(if (scrollable) Modifier.horizontalScroll(rememberScrollState()) else Modifier.fillMaxWidth())
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .padding(3.dp),
    ) {
        Box(modifier = Modifier.matchParentSize()) {
            Box(
                modifier = Modifier
                    .offset { IntOffset(indicatorX.value.roundToInt(), 0) }
                    .width(with(density) { width.toDp() })
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(dimens.radiusMd - 3.dp))
                    .background(colors.accent),
            )
        }
        Row(modifier = if (scrollable) Modifier else Modifier.fillMaxWidth()) {
            options.forEachIndexed { i, option ->
                val isSelected = option == selected
                Box(
                    modifier = Modifier
                        .then(if (scrollable) Modifier else Modifier.weight(1f))
                        .onPlaced { bounds[i] = it.positionInParent().x to it.size.width.toFloat() }
                        .clip(RoundedCornerShape(dimens.radiusMd - 3.dp))
                        .clickable { if (!isSelected) onSelected(option) }
                        .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label(option),
                        style = KoreTheme.typography.label,
                        color = if (isSelected) colors.onAccent else colors.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** The chevron closing a gesture row, which opens that gesture's action picker. */
@Composable
fun GestureChevron() {
    Icon(
        imageVector = TablerIcons.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(KoreTheme.dimens.iconSize * 0.75f),
        tint = KoreTheme.colors.onSurfaceMuted.copy(alpha = 0.7f),
    )
}
