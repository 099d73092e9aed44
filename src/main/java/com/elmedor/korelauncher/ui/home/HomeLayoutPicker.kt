/*
 * Renders the home-layout picker as a modal bottom sheet. When home is empty the sheet first
 * offers quick-start actions, then a carousel of layout miniatures, then controls that depend on
 * the chosen style. All picker state is hoisted: values come in as parameters and changes go out
 * through callbacks, so the selection, toggles and slider only move when the caller passes the new
 * value back. HomeLayoutPickerSheet wraps HomeLayoutPicker, which draws one HomeLayoutCard per
 * HomeLayoutStyle entry. Grid cards draw GridLayoutMiniature, and the other styles render
 * KoreHomeLayout scaled down with gestures off.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Photo
import compose.icons.tablericons.Plus

/**
 * One tappable row of the empty-home panel: an icon, a one-line label over a summary of up to two
 * lines, and a trailing chevron; a tap anywhere on the row calls onClick.
 */
@Composable
private fun EmptyHomeAction(
    label: String,
    summary: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Clip comes before background and clickable so both the fill and the ripple follow the
    // rounded shape; padding comes after clickable so the padded area is tappable too.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        androidx.compose.material3.Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = colors.accent,
        )
        // weight(1f) gives the text column whatever width the two icons leave, which pushes the
        // chevron to the row's end.
        Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd)) {
            androidx.compose.material3.Text(
                text = label,
                color = colors.onSurface,
                style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
            )
            androidx.compose.material3.Text(
                text = summary,
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.caption,
                maxLines = 2,
            )
        }
        androidx.compose.material3.Icon(
            imageVector = TablerIcons.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.onSurfaceMuted,
        )
    }
}

/**
 * Quick-start list shown above the picker when home is empty. The apps action always appears; each
 * other action appears only when its callback is non-null, so a caller hides an entry by passing
 * null. With all three null, the panel holds just the title and the apps row.
 */
@Composable
private fun EmptyHomeActions(
    onAddWidgets: (() -> Unit)?,
    onAddCard: (() -> Unit)?,
    onOpenWallpaper: (() -> Unit)?,
    onEditApps: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.spaceLg)
            .padding(bottom = dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
    ) {
        androidx.compose.material3.Text(
            text = stringResource(R.string.empty_home_title),
            color = colors.onSurface,
            style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(bottom = dimens.spaceXs),
        )
        EmptyHomeAction(
            stringResource(R.string.empty_home_apps),
            stringResource(R.string.empty_home_apps_desc),
            TablerIcons.Apps,
            onClick = onEditApps,
        )
        if (onAddWidgets != null) {
            EmptyHomeAction(
                stringResource(R.string.empty_home_widgets),
                stringResource(R.string.empty_home_widgets_desc),
                TablerIcons.LayoutGrid,
                onClick = onAddWidgets,
            )
        }
        if (onAddCard != null) {
            EmptyHomeAction(
                stringResource(R.string.empty_home_card),
                stringResource(R.string.empty_home_card_desc),
                TablerIcons.Plus,
                onClick = onAddCard,
            )
        }
        if (onOpenWallpaper != null) {
            EmptyHomeAction(
                stringResource(R.string.empty_home_wallpaper),
                stringResource(R.string.empty_home_wallpaper_desc),
                TablerIcons.Photo,
                onClick = onOpenWallpaper,
            )
        }
    }
}

/**
 * Modal sheet around HomeLayoutPicker: it forwards every picker value and callback unchanged and,
 * only when homeIsEmpty is true, adds the empty-home actions on top. onDismiss is what the sheet
 * calls when it asks to be closed; the sheet does not hide itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeLayoutPickerSheet(
    selected: HomeLayoutStyle,
    apps: List<AppInfo>,
    curatedCount: Int,
    showIcons: Boolean,
    alignEnd: Boolean,
    appCount: Int,
    onSelect: (HomeLayoutStyle) -> Unit,
    onShowIcons: (Boolean) -> Unit,
    onAlignEnd: (Boolean) -> Unit,
    onAppCount: (Int) -> Unit,
    onEditApps: () -> Unit,
    onDismiss: () -> Unit,
    homeIsEmpty: Boolean = false,
    onAddWidgets: (() -> Unit)? = null,
    onAddCard: (() -> Unit)? = null,
    onOpenWallpaper: (() -> Unit)? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // skipPartiallyExpanded = true makes the sheet open straight to its full height instead of
    // stopping at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The bottom padding keeps the last control clear of the sheet's lower edge.
        Column(modifier = Modifier.padding(bottom = dimens.space2xl)) {
            // The actions are emitted before the picker in the same column, so they appear above
            // the layout title.
            if (homeIsEmpty) {
                EmptyHomeActions(
                    onAddWidgets = onAddWidgets,
                    onAddCard = onAddCard,
                    onOpenWallpaper = onOpenWallpaper,
                    onEditApps = onEditApps,
                )
            }
            HomeLayoutPicker(
                selected = selected,
                apps = apps,
                curatedCount = curatedCount,
                showIcons = showIcons,
                alignEnd = alignEnd,
                appCount = appCount,
                onSelect = onSelect,
                onShowIcons = onShowIcons,
                onAlignEnd = onAlignEnd,
                onAppCount = onAppCount,
                onEditApps = onEditApps,
            )
        }
    }
}

/**
 * Picker body, usable without the sheet. It lists every HomeLayoutStyle as a card, then adds
 * controls chosen by selected: nothing more for GRID, the edit-apps row plus two toggles for LIST,
 * and the edit-apps row plus an app-count slider for any other style.
 */
@Composable
fun HomeLayoutPicker(
    selected: HomeLayoutStyle,
    apps: List<AppInfo>,
    curatedCount: Int,
    showIcons: Boolean,
    alignEnd: Boolean,
    appCount: Int,
    onSelect: (HomeLayoutStyle) -> Unit,
    onShowIcons: (Boolean) -> Unit,
    onAlignEnd: (Boolean) -> Unit,
    onAppCount: (Int) -> Unit,
    onEditApps: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The enum's entries do not change at runtime, so building the list once with no key is
    // enough.
    val styles = remember { HomeLayoutStyle.entries.toList() }
    // The previews get at most the first 12 apps; the slice is recomputed only when apps changes.
    val preview = remember(apps) { apps.take(12) }

    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.home_layout_title),
            color = colors.onSurface,
            style = KoreTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = dimens.spaceLg),
        )
        Text(
            text = stringResource(R.string.home_layout_summary),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
            modifier = Modifier.padding(horizontal = dimens.spaceLg),
        )

        Spacer(Modifier.height(dimens.spaceMd))

        // Horizontal carousel of tappable layout miniatures; the selected one is accent-edged.
        LazyRow(
            contentPadding = PaddingValues(horizontal = dimens.spaceLg),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        ) {
            // Keying items by the enum name ties each card's remembered and animated state, such
            // as its ring, to its style rather than to its position in the row.
            items(styles.size, key = { styles[it].name }) { i ->
                val option = styles[i]
                // selected is compared with each option here, so exactly one card shows as chosen
                // when selected is one of the entries.
                HomeLayoutCard(
                    style = option,
                    apps = preview,
                    showIcons = showIcons,
                    alignEnd = alignEnd,
                    appCount = appCount,
                    selected = selected == option,
                    onClick = { onSelect(option) },
                )
            }
        }

        // Grid takes no further controls; the other styles get the app list editor
        // plus either the list toggles or the app count slider.
        Spacer(Modifier.height(dimens.spaceMd))
        // This caption is shown for every style, GRID included.
        Text(
            text = stringResource(R.string.home_layout_keeps_grid),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
            modifier = Modifier.padding(horizontal = dimens.spaceLg),
        )

        // GRID gets no panel at all; every other style gets a tinted panel that starts with the
        // edit-apps row.
        if (selected != HomeLayoutStyle.GRID) {
            Spacer(Modifier.height(dimens.spaceMd))
            // The clip comes before the background so the translucent fill has rounded corners;
            // the rows inside span the full panel width, so their ripples do too.
            Column(
                modifier = Modifier
                    .padding(horizontal = dimens.spaceLg)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(dimens.radiusLg))
                    .background(colors.surfaceVariant.copy(alpha = 0.45f)),
            ) {
            // A tap anywhere on this row calls onEditApps; the chevron only signals that the row
            // leads somewhere.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onEditApps)
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.home_layout_edit_apps),
                        color = colors.onSurface,
                        style = KoreTheme.typography.body,
                    )
                    // A curatedCount of zero or less shows the all-apps text; a positive count,
                    // for example 5, is passed into the formatted summary string.
                    Text(
                        text = if (curatedCount <= 0) stringResource(R.string.home_layout_edit_apps_all)
                        else stringResource(R.string.home_layout_edit_apps_summary, curatedCount),
                        color = colors.onSurfaceMuted,
                        style = KoreTheme.typography.caption,
                    )
                }
                Icon(
                    imageVector = TablerIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurfaceMuted,
                )
            }
            // showIcons and alignEnd are also passed to every card, so flipping either toggle
            // changes the miniatures as well as the home screen.
            if (selected == HomeLayoutStyle.LIST) {
                PickerToggleRow(
                    label = stringResource(R.string.home_layout_list_icons),
                    checked = showIcons,
                    onCheckedChange = onShowIcons,
                )
                PickerToggleRow(
                    label = stringResource(R.string.home_layout_list_align),
                    checked = alignEnd,
                    onCheckedChange = onAlignEnd,
                )
            } else {
                Text(
                    text = stringResource(R.string.home_layout_count),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body,
                    modifier = Modifier.padding(
                        start = dimens.spaceLg,
                        end = dimens.spaceLg,
                        top = dimens.spaceSm,
                    ),
                )
                // Maps appCount from 3..12 onto the slider's 0..1 range: appCount 7 gives 4/9 ≈
                // 0.44. Values outside the range are clamped, so 15 shows a full slider and 1
                // shows an empty one.
                val fraction = ((appCount - 3) / 9f).coerceIn(0f, 1f)
                // The inverse mapping truncates: f = 0.5 gives 3 + 4.5 = 7.5, reported as 7, and
                // within 0..1 only f = 1 reaches 12. The label uses the same formula, so it always
                // matches what onAppCount receives.
                com.elmedor.korelauncher.ui.components.KoreSlider(
                    value = fraction,
                    onValueChange = { f -> onAppCount((3 + f * 9).toInt()) },
                    modifier = Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
                    valueLabel = { f -> (3 + f * 9).toInt().toString() },
                )
            }
            }
        }
    }
}

/**
 * One selectable layout miniature: tapping selects it, the chosen one gets an accent
 * ring and a check mark, with the layout's name and description below.
 */
@Composable
internal fun HomeLayoutCard(
    style: HomeLayoutStyle,
    apps: List<AppInfo>,
    showIcons: Boolean,
    alignEnd: Boolean,
    appCount: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Ring colour and width animate with the same spring when selection changes, so the newly
    // picked card's ring thickens to 2 dp while the old one thins back to 1 dp.
    val ringColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (selected) colors.accent else colors.outline.copy(alpha = 0.5f),
        animationSpec = com.elmedor.korelauncher.ui.components.koreMorphSpring(),
        label = "layoutBorder",
    )
    val ringWidth by androidx.compose.animation.core.animateDpAsState(
        targetValue = if (selected) 2.dp else 1.dp,
        animationSpec = com.elmedor.korelauncher.ui.components.koreMorphSpring(),
        label = "layoutBorderWidth",
    )
    // One shape value is shared by clip and border so the ring traces exactly the clipped outline.
    val cardShape = RoundedCornerShape(18.dp)

    // Fixed width; the preview keeps a 9:19.5 phone aspect ratio.
    Column(modifier = Modifier.width(132.dp)) {
        // clickable is last in the chain, after clip, so the ripple stays inside the rounded card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(9f / 19.5f)
                .clip(cardShape)
                // Flat fill, no shadow — only the selection ring stands out.
                .background(colors.surface.copy(alpha = 0.5f))
                .border(ringWidth, ringColor, cardShape)
                .clickable(onClick = onClick),
        ) {
            if (style == HomeLayoutStyle.GRID) {
                // Grid preview: top rail bar, app rows and dock.
                GridLayoutMiniature(apps = apps)
            } else {
                // The home layout, scaled down to fill the card; drawn without gestures of its
                // own, so a tap anywhere on the card picks it.
                val previewApps = remember(style, apps, appCount) {
                    // LIST previews take up to 7 apps. Other styles follow appCount clamped to
                    // 3..8, so appCount 12 shows 8 and appCount 2 shows 3, or fewer when apps is
                    // shorter. From HomeLayoutPicker, apps is already capped at 12.
                    apps.take(if (style == HomeLayoutStyle.LIST) 7 else appCount.coerceIn(3, 8))
                }
                KoreHomeLayout(
                    style = style, apps = previewApps, showIcons = showIcons,
                    alignEnd = alignEnd,
                    modifier = Modifier.fillMaxSize(), scale = 0.34f, interactive = false,
                )
            }
            // The badge is emitted after the preview in the same Box, so it is drawn on top of the
            // preview at the top-right corner.
            if (selected) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(colors.accent),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = colors.onAccent,
                    )
                }
            }
        }
        // A small fixed gap separates the preview from the texts below it.
        Spacer(Modifier.height(6.dp))
        // The layout name, on a single line.
        Text(
            text = stringResource(style.labelRes),
            color = if (selected) colors.accent else colors.onSurface,
            style = KoreTheme.typography.label.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            ),
            maxLines = 1,
        )
        // The description, ellipsized after three lines.
        Text(
            text = stringResource(style.descRes),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Miniature of the grid layout: a bar standing in for the top rail, up to three rows of
 * four app icons, and a dock row with the first four apps.
 */
@Composable
private fun GridLayoutMiniature(
    apps: List<AppInfo>,
) {
    // KoreTheme dimens are read here but spacing inside the miniature uses fixed dp values, so the
    // preview keeps its proportions inside the fixed-width card.
    val dimens = KoreTheme.dimens
    // Only the first 12 apps are ever shown in the preview.
    val gridApps = androidx.compose.runtime.remember(apps) { apps.take(12) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A single quiet bar stands in for the top rail.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxWidth(0.55f)
                .height(10.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(KoreTheme.colors.onBackground.copy(alpha = 0.16f)),
        )
        Spacer(Modifier.height(2.dp))
        // Up to three rows of four icons; short rows are padded with spacers.
        for (row in gridApps.chunked(4).take(3)) {
            // chunked(4) splits the apps into rows of four with a shorter last row: 10 apps give
            // rows of 4, 4 and 2, and take(3) drops anything past the third row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (info in row) {
                    com.elmedor.korelauncher.ui.components.KoreAppIconImage(
                        app = info,
                        modifier = Modifier.weight(1f).aspectRatio(1f),
                    )
                }
                // Short rows are filled with weighted spacers, so the 2-icon row in the example
                // gets two spacers and its icons keep the width of a full row; chunked rows hold
                // at most four, so the count is never negative.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // This weighted spacer takes the leftover height, which pins the dock to the bottom of the
        // card.
        Spacer(Modifier.weight(1f))
        // The dock row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(KoreTheme.colors.surface.copy(alpha = 0.5f))
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The dock reuses the first four apps, which also lead the first grid row; with an
            // empty list both the rows and the dock stay empty.
            for (info in gridApps.take(4)) {
                com.elmedor.korelauncher.ui.components.KoreAppIconImage(
                    app = info,
                    modifier = Modifier.weight(1f).aspectRatio(1f),
                )
            }
        }
    }
}

/**
 * Labelled switch row. A tap anywhere on the row requests the opposite of checked, and the switch
 * reports its own changes through the same callback. The shown state changes only when the caller
 * passes a new checked.
 */
@Composable
private fun PickerToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.onSurface,
            style = KoreTheme.typography.body,
            modifier = Modifier.weight(1f),
        )
        KoreToggle(checked = checked, onCheckedChange = onCheckedChange)
    }
}
