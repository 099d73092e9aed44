/*
 * Shows a modal sheet over the home screen for picking several apps and acting on them as a group.
 * HomeMultiSelectSheet keeps the chosen keys in one snapshot state list. The grid's taps add and
 * remove keys in that list, and the header count, the check badges and both action buttons all
 * read it, so they update together. Each action passes a copy of the keys to its callback and then
 * calls onDismiss. Back, a tap on the scrim or the close button dismiss without acting.
 * ActionButton and SelectedBadge are private helpers used only by the sheet.
 */
package com.elmedor.korelauncher.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Trash
import compose.icons.tablericons.X

@Composable
fun HomeMultiSelectSheet(
    apps: List<AppInfo>,
    initiallySelected: Set<String>,
    onCreateFolder: (List<String>) -> Unit,
    onRemove: (List<String>) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The list is built once, on first composition, so later changes to apps or initiallySelected
    // do not reseed it. Keys that match no app are dropped: with initiallySelected {a, z} and app
    // keys a and b, the list starts as [a]. Seeded keys keep the set's iteration order, and keys
    // picked later are appended after them.
    val selected = remember { mutableStateListOf<String>().apply { addAll(initiallySelected.filter { key -> apps.any { it.key == key } }) } }

    // While the sheet is composed, system back closes the sheet instead of reaching the screen
    // beneath.
    BackHandler { onDismiss() }

    Box(modifier = Modifier.fillMaxSize()) {
        // Full-screen dimmed backdrop drawn under the card; any tap that lands on it dismisses the
        // sheet.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.scrim.copy(alpha = 0.5f))
                .pointerInput(Unit) { detectTapGestures(onTap = { onDismiss() }) }
        )
        // The empty pointerInput makes the card its own hit target, so taps on its padding are not
        // passed to the scrim behind it. The first padding is the outer margin before clipping;
        // the second is the inner padding inside the glass.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(dimens.spaceLg)
                .clip(RoundedCornerShape(dimens.radiusXl))
                .koreGlass(RoundedCornerShape(dimens.radiusXl), tintAlpha = 0.5f)
                .pointerInput(Unit) { }
                .padding(dimens.spaceLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(colors.surfaceVariant)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = TablerIcons.X,
                        contentDescription = stringResource(R.string.action_done),
                        modifier = Modifier.size(18.dp),
                        tint = colors.onSurface
                    )
                }
                Spacer(modifier = Modifier.width(dimens.spaceMd))
                // The count is read from the state list, so it recomposes on every toggle.
                Text(
                    text = stringResource(R.string.multi_select_count, selected.size),
                    style = KoreTheme.typography.titleLarge,
                    color = colors.onSurface
                )
            }

            Spacer(modifier = Modifier.size(dimens.spaceMd))

            // With no apps the seeded list is empty too, so both action buttons below render
            // disabled.
            if (apps.isEmpty()) {
                Text(
                    modifier = Modifier.padding(vertical = dimens.spaceLg),
                    text = stringResource(R.string.multi_select_empty),
                    style = KoreTheme.typography.body,
                    color = colors.onSurfaceMuted
                )
            } else {
                // The height cap of 360dp makes a long app list scroll inside the card while the
                // action row stays in view.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                    horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp)
                ) {
                    // Item keys come from app.key, which keeps each item's badge animation with
                    // its app; lazy grids require these keys to be unique.
                    items(apps, key = { it.key }) { app ->
                        val isSelected = selected.contains(app.key)
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(dimens.radiusMd))
                                .background(
                                    if (isSelected) colors.accent.copy(alpha = 0.16f) else Color.Transparent
                                )
                                .clickable {
                                    // isSelected is read from the list during composition, and
                                    // mutating the snapshot list recomposes the item. An add only
                                    // happens when the key is absent, so the list never holds
                                    // duplicates and a single remove clears the key.
                                    if (isSelected) selected.remove(app.key) else selected.add(app.key)
                                }
                                .padding(vertical = dimens.spaceXs),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Box(contentAlignment = Alignment.TopEnd) {
                                // The icon is drawn 4dp larger than the theme's standard icon
                                // size.
                                KoreAppIconImage(app, Modifier.size(dimens.iconSize + (4f).dp))
                                // The badge is stacked over the icon's top-end corner.
                                SelectedBadge(isSelected)
                            }
                            Text(
                                text = app.label,
                                style = KoreTheme.typography.caption,
                                color = colors.onSurface,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.size(dimens.spaceLg))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                verticalAlignment = Alignment.Top
            ) {
                // A folder needs at least two apps, so with one app selected this button is
                // disabled. toList hands the callback a separate copy of the keys, and the sheet
                // is dismissed only after the callback returns.
                ActionButton(
                    icon = TablerIcons.Plus,
                    label = stringResource(R.string.multi_select_new_folder),
                    enabled = selected.size >= 2,
                    tint = colors.accent,
                    modifier = Modifier.weight(1f),
                    onClick = { onCreateFolder(selected.toList()); onDismiss() }
                )
                // Remove works on any non-empty selection, including a single app.
                ActionButton(
                    icon = TablerIcons.Trash,
                    label = stringResource(R.string.multi_select_remove),
                    enabled = selected.isNotEmpty(),
                    tint = colors.danger,
                    modifier = Modifier.weight(1f),
                    onClick = { onRemove(selected.toList()); onDismiss() }
                )
            }
        }
    }
}

/**
 * Draws one of the sheet's two action buttons. The caller's modifier comes first so that Row
 * weights apply to it. When the button is disabled, clickable is left out entirely, so there is no
 * ripple and no click. The icon and label are then drawn at 40% alpha, while the background stays
 * unchanged.
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    tint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val alpha = if (enabled) 1f else 0.4f
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = dimens.spaceMd),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label text beside it carries the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = tint.copy(alpha = alpha)
        )
        Spacer(modifier = Modifier.width(dimens.spaceSm))
        Text(
            text = label,
            style = KoreTheme.typography.label,
            color = colors.onSurface.copy(alpha = alpha)
        )
    }
}

/** The check in a selected app's corner; it fades in and out with the selection. */
@Composable
private fun SelectedBadge(isSelected: Boolean) {
    val colors = KoreTheme.colors
    // AnimatedVisibility keeps the badge composed until the fade-out ends, so deselection animates
    // before the badge leaves.
    AnimatedVisibility(visible = isSelected, enter = fadeIn(), exit = fadeOut()) {
        // An 18dp circle with 3dp padding on each side leaves 18 − 2×3 = 12dp, which matches the
        // check icon's size.
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(colors.accent)
                .padding(3.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = TablerIcons.Check,
                contentDescription = null,
                tint = colors.onAccent,
                modifier = Modifier.size(12.dp)
            )
        }
    }
}
