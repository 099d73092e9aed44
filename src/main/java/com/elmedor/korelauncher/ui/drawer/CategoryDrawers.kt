/*
 * Renders an app drawer grouped into categories, in one of two layouts. CategoryListDrawer puts
 * every group into a single lazy grid, with a full-width title row before each group's apps.
 * CategoryDockDrawer keeps at most six groups and shows a rail of icon chips. The selected chip
 * chooses the one group whose grid is shown. The rail can sit on any of four sides. Picking a side
 * from the rail's menu only reports it through onPlacement, so the caller must pass the new
 * placement back in for the layout to move. The selected category lives in local Compose state,
 * and each chip's icon is looked up from its group's title resource id.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.CategoryRailPlacement
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Briefcase
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Camera
import compose.icons.tablericons.Clock
import compose.icons.tablericons.DeviceGamepad
import compose.icons.tablericons.Heart
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Map
import compose.icons.tablericons.Movie
import compose.icons.tablericons.Music
import compose.icons.tablericons.News
import compose.icons.tablericons.Plane
import compose.icons.tablericons.School
import compose.icons.tablericons.ShoppingCart
import compose.icons.tablericons.Tool
import compose.icons.tablericons.Users
import compose.icons.tablericons.Wallet

/**
 * Categories laid out as labelled groups down the whole drawer, every category shown at once.
 */
@Composable
fun CategoryListDrawer(
    groups: List<AppGroup>,
    columns: Int,
    showLabels: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        contentPadding = PaddingValues(
            start = dimens.spaceMd, top = dimens.spaceSm,
            end = dimens.spaceMd, bottom = dimens.space2xl,
        ),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
    ) {
        // Headers and apps go into the same grid as they are emitted. Giving the header
        // maxLineSpan fills its whole row, so each group starts on a fresh row whatever the
        // previous group's app count left over.
        groups.forEach { group ->
            item(
                key = "header_${group.titleRes}",
                span = { GridItemSpan(maxLineSpan) },
            ) {
                Text(
                    text = stringResource(group.titleRes),
                    modifier = Modifier.padding(
                        start = dimens.spaceXs, top = dimens.spaceMd, bottom = dimens.spaceXs,
                    ),
                    color = colors.onBackground,
                    style = KoreTheme.typography.title,
                )
            }
            // Lazy grid keys must be unique across the whole grid. Prefixing with titleRes lets
            // the same app appear in several groups without a clash. It also means no two groups
            // may share a titleRes, because their header and app keys would then repeat.
            items(group.apps, key = { "${group.titleRes}_${it.key}" }) { app ->
                AppItem(
                    app = app,
                    showLabel = showLabels,
                    onClick = onAppClick,
                    onLongClick = onAppLongClick,
                )
            }
        }
    }
}

/**
 * Categories as a single-selection rail with a matching selected grid. Unlike [CategoryListDrawer]
 * the rail stays visible however far the grid has been scrolled, and one group is shown at a time.
 */
@Composable
fun CategoryDockDrawer(
    groups: List<AppGroup>,
    columns: Int,
    showLabels: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    placement: CategoryRailPlacement = CategoryRailPlacement.BOTTOM,
    onPlacement: (CategoryRailPlacement) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // With no groups, categories.lastIndex is -1 and coerceIn(0, -1) would throw, so the drawer
    // draws nothing instead.
    if (groups.isEmpty()) return

    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Only the first six groups get a chip; any later group cannot be reached in this layout.
    val categories = remember(groups) { groups.take(6) }
    // Selection resets whenever the number of categories changes.
    var selectedIndex by remember(categories.size) { mutableStateOf(0) }
    // Clamps a stored index that no longer fits, for example 5 against four categories (lastIndex
    // 3) gives 3. The stored value itself is left unchanged until the next tap.
    val selected = selectedIndex.coerceIn(0, categories.lastIndex)
    val group = categories[selected]
    val isVertical = placement == CategoryRailPlacement.LEFT ||
        placement == CategoryRailPlacement.RIGHT
    // In vertical rails, the side rail steals a column.
    val gridColumns = if (isVertical) (columns - 1).coerceAtLeast(3) else columns
    // This is a ColumnScope lambda because the grid uses weight(1f) to take the height left after
    // the title (and a top or bottom rail). That is why the LEFT and RIGHT branches wrap it in
    // their own Column.
    val grid: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(group.titleRes),
            modifier = Modifier.padding(
                start = dimens.spaceLg, top = dimens.spaceXs, bottom = dimens.spaceSm,
            ),
            color = colors.onBackground,
            style = KoreTheme.typography.titleLarge,
        )
        LazyVerticalGrid(
            columns = GridCells.Fixed(gridColumns),
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(
                start = dimens.spaceMd, top = dimens.spaceSm,
                end = dimens.spaceMd, bottom = dimens.spaceMd,
            ),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
        ) {
            // Only one group is on screen, so the plain app key is enough here, as long as it is
            // unique within the group.
            items(group.apps, key = { it.key }) { app ->
                AppItem(
                    app = app,
                    showLabel = showLabels,
                    onClick = onAppClick,
                    onLongClick = onAppLongClick,
                )
            }
        }
    }
    // The rail receives the clamped index for highlighting, but its taps write the raw
    // selectedIndex state, which recomposes this drawer with the new group.
    val rail = @Composable {
        CategoryRail(
            groups = categories,
            selectedIndex = selected,
            onSelect = { selectedIndex = it },
            placement = placement,
            onPlacement = onPlacement,
        )
    }

    // Each branch places rail and grid by call order alone. The grid's weight claims all the space
    // the rail does not take at its natural size.
    when (placement) {
        CategoryRailPlacement.BOTTOM -> Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            grid()
            rail()
        }
        CategoryRailPlacement.TOP -> Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            rail()
            grid()
        }
        CategoryRailPlacement.LEFT -> Row(
            modifier = modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            rail()
            // weight(1f) lets this column take the row width left beside the rail, so the grid
            // narrows instead of pushing the rail off screen.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { grid() }
        }
        CategoryRailPlacement.RIGHT -> Row(
            modifier = modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Same as the LEFT branch, but the grid comes first so the rail ends up on the right
            // edge.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { grid() }
            rail()
        }
    }
}

@Composable
private fun CategoryRail(
    groups: List<AppGroup>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    placement: CategoryRailPlacement,
    onPlacement: (CategoryRailPlacement) -> Unit,
) {
    val dimens = KoreTheme.dimens
    // Menu visibility is local to the rail. It is reset to closed on every pick so the menu does
    // not stay open after the placement changes.
    var menuOpen by remember { mutableStateOf(false) }
    val isVertical = placement == CategoryRailPlacement.LEFT ||
        placement == CategoryRailPlacement.RIGHT

    // Rail content shared by the vertical and horizontal layouts.
    val items: @Composable () -> Unit = {
        groups.forEachIndexed { index, group ->
            CategoryChip(
                icon = categoryIcon(group.titleRes),
                label = stringResource(group.titleRes),
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
            )
        }
        CategoryMoveButton(
            placement = placement,
            expanded = menuOpen,
            onToggle = { menuOpen = !menuOpen },
            onPick = {
                menuOpen = false
                onPlacement(it)
            },
        )
    }

    // A side rail can hold six chips plus the move button, so it scrolls when the height is short.
    // The horizontal row has no scroll and spreads its items with SpaceBetween.
    if (isVertical) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = dimens.spaceXs, vertical = dimens.spaceMd)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { items() }
    } else {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) { items() }
    }
}

/**
 * A 46dp circular tap target filled with the accent colour when selected. The label is used only
 * as the icon's content description and is never drawn as text.
 */
@Composable
private fun CategoryChip(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    Box(
        modifier = Modifier
            .size(46.dp)
            .clip(CircleShape)
            .background(if (selected) colors.accent else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            tint = if (selected) colors.onAccent else colors.onSurface,
        )
    }
}

/**
 * The outer Box anchors the DropdownMenu to the button. Both opening and dismissing go through
 * onToggle, which closes an open menu because dismiss only fires while it is shown.
 */
@Composable
private fun CategoryMoveButton(
    placement: CategoryRailPlacement,
    expanded: Boolean,
    onToggle: () -> Unit,
    onPick: (CategoryRailPlacement) -> Unit,
) {
    val colors = KoreTheme.colors
    Box {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .clickable(onClick = onToggle),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = TablerIcons.LayoutGrid,
                contentDescription = stringResource(R.string.category_rail_move),
                modifier = Modifier.size(20.dp),
                tint = colors.onSurfaceMuted,
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = onToggle) {
            // Every placement is listed, with the current one tinted in the accent colour.
            // Choosing the current placement again still calls onPick.
            CategoryRailPlacement.entries.forEach { option ->
                val label = when (option) {
                    CategoryRailPlacement.BOTTOM -> R.string.category_rail_bottom
                    CategoryRailPlacement.TOP -> R.string.category_rail_top
                    CategoryRailPlacement.LEFT -> R.string.category_rail_left
                    CategoryRailPlacement.RIGHT -> R.string.category_rail_right
                }
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(label),
                            color = if (option == placement) {
                                colors.accent
                            } else {
                                colors.onSurface
                            },
                        )
                    },
                    onClick = { onPick(option) },
                )
            }
        }
    }
}

/**
 * Maps a group's title string resource id to a rail icon. Any id not listed falls back to
 * LayoutGrid, the same icon the move button uses.
 */
private fun categoryIcon(titleRes: Int): ImageVector =
    when (titleRes) {
        R.string.library_cat_games -> TablerIcons.DeviceGamepad
        R.string.library_cat_social -> TablerIcons.Users
        R.string.library_cat_audio -> TablerIcons.Music
        R.string.library_cat_video -> TablerIcons.Movie
        R.string.library_cat_photos -> TablerIcons.Camera
        R.string.library_cat_news -> TablerIcons.News
        R.string.library_cat_navigation -> TablerIcons.Map
        R.string.library_cat_productivity -> TablerIcons.Briefcase
        R.string.cat_shopping -> TablerIcons.ShoppingCart
        R.string.cat_finance -> TablerIcons.Wallet
        R.string.cat_travel -> TablerIcons.Plane
        R.string.cat_health -> TablerIcons.Heart
        R.string.cat_education -> TablerIcons.School
        R.string.cat_tools -> TablerIcons.Tool
        R.string.home_suggested -> TablerIcons.Bulb
        R.string.library_recently_added -> TablerIcons.Clock
        else -> TablerIcons.LayoutGrid
    }
