/*
 * A home-screen dock shows up to five app groups as a horizontally scrolling row of tabs with a
 * settings button at its end, and an animated panel above the row lists the apps of the chosen
 * group. One local state value, expandedIndex, links the two parts: each tab's click writes it,
 * and the panel reads it to decide whether it shows and which group it lists. App taps, long
 * presses and the settings tap go straight to the caller's callbacks, so the dock holds no app
 * data of its own.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.drawer.AppGroup
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Settings

/**
 * dockOpacity is the glass tint alpha: the tab row uses it as given and the panel adds 0.06, so
 * 0.30 gives 0.30 and 0.36. dockCorner scales a 40 dp corner radius, so 0.5 gives 20 dp. Both
 * glass layers are skipped when dockBackground is false.
 */
@Composable
fun CategoryTabsDock(
    groups: List<AppGroup>,
    dockBackground: Boolean,
    dockOpacity: Float,
    dockCorner: Float,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The list is recomputed only when groups changes. Groups after the fifth never get a tab or a
    // panel, and a shorter list is kept as it is.
    val categories = remember(groups) { groups.take(5) }
    // -1 = only the tab row visible; 0..4 = that category is expanded above the row
    var expandedIndex by remember { mutableIntStateOf(0) }
    // With a dockCorner of 1.0 the row's corners are 40 dp. The same shape both clips the row and
    // is passed to the glass effect, so the tint follows the rounded edge.
    val rowShape = RoundedCornerShape((40 * dockCorner).dp)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Expanded category panel — sits above the tab row
        AnimatedVisibility(
            visible = expandedIndex in categories.indices,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // AnimatedVisibility still composes this content during its exit animation, and by
            // then expandedIndex is already -1. getOrNull returns null in that case, so the panel
            // shrinks away empty instead of indexing out of range. expandedIndex is not reset when
            // groups changes, so an index past the new end also gives null and hides the panel.
            val group = categories.getOrNull(expandedIndex)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = dimens.spaceSm)
                    .clip(RoundedCornerShape(dimens.radiusXl))
                    .then(
                        if (dockBackground) Modifier.koreGlass(
                            RoundedCornerShape(dimens.radiusXl),
                            tintAlpha = dockOpacity + 0.06f
                        ) else Modifier
                    )
                    .padding(vertical = dimens.spaceSm)
            ) {
                // The app row is drawn only when the index names a real category.
                if (group != null) {
                    // The panel is at most 96 dp tall and each app cell is 72 dp wide, so a long
                    // group scrolls sideways instead of growing the dock.
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 96.dp),
                        contentPadding = PaddingValues(horizontal = dimens.spaceSm),
                        horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Keys keep each item's identity stable when the list changes. LazyRow
                        // requires them to be unique, so two apps in one group must not share a
                        // key.
                        items(group.apps, key = { it.key }) { app ->
                            val onClick = remember(onAppClick, app) { { onAppClick(app) } }
                            // Both callbacks are remembered for each app and handler, so
                            // AppGridItem gets the same lambda instances on recomposition and can
                            // skip redrawing.
                            val onLongClick = remember(onAppLongClick, app) { { offset: Offset -> onAppLongClick(app, offset) } }
                            AppGridItem(
                                app = app,
                                showLabel = true,
                                onClick = onClick,
                                onLongClick = onLongClick,
                                modifier = Modifier.width(72.dp)
                            )
                        }
                    }
                }
            }
        }

        // Bottom row of category tabs; tapping a tab toggles its panel above
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(rowShape)
                .then(
                    if (dockBackground) Modifier.koreGlass(rowShape, tintAlpha = dockOpacity) else Modifier
                )
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = dimens.spaceSm, vertical = dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            categories.forEachIndexed { index, group ->
                val isSelected = expandedIndex == index
                // The lambda is rebuilt whenever the selection flips, so it always toggles from
                // the current state. For example, with tab 2 expanded, tapping tab 2 sets -1 and
                // collapses the panel, while tapping tab 0 sets 0 and switches the panel to that
                // group.
                val onClick = remember(isSelected, index) {
                    { expandedIndex = if (isSelected) -1 else index }
                }
                Text(
                    text = stringResource(group.titleRes),
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(
                            if (isSelected) colors.accent else colors.surfaceVariant.copy(alpha = 0.5f)
                        )
                        .clickable(onClick = onClick)
                        .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                    color = if (isSelected) colors.onAccent else colors.onSurface,
                    style = KoreTheme.typography.label
                )
            }
            // The settings button is a 36 dp circle placed after the tabs, so it scrolls along
            // with them when they overflow the row.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(50))
                    .background(colors.surfaceVariant.copy(alpha = 0.5f))
                    .clickable(onClick = onOpenSettings),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = TablerIcons.Settings,
                    contentDescription = null,
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface
                )
            }
        }
    }
}
