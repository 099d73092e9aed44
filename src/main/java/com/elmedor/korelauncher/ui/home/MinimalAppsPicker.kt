/*
 * Shows a full-screen list for choosing which apps the Minimal theme uses, under a header with a
 * back button, title and subtitle. Apps are sorted case-insensitively by label, and each row shows
 * an icon, the label and a round check badge. The composable keeps no selection state of its own:
 * it reads `selectedKeys` and reports each tap through `onToggle`. The badge therefore only
 * changes once the caller updates the set and recomposes. An empty set is shown as if every app
 * were selected.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.koreIconShapeOrDefault
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check

/**
 * Full-screen editor for the Minimal theme's app selection. Apps are listed alphabetically by
 * label; tapping a row toggles it.
 */
@Composable
fun MinimalAppsPicker(
    apps: List<AppInfo>,
    selectedKeys: Set<String>,
    onToggle: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = KoreTheme.colors
    val dim = KoreTheme.dimens
    // Lowercasing makes the order ignore case, so "apple" sorts before "Zoom". `sortedBy` is
    // stable, so equal labels keep their input order. The sort runs again on every recomposition.
    val sorted = apps.sortedBy { it.label.lowercase() }
    // With an empty set every row shows the check. For example, three apps and `selectedKeys` = {}
    // render three checked badges.
    val allSelected = selectedKeys.isEmpty()

    Column(modifier = modifier.fillMaxSize()) {
        // Header: back button, title and subtitle.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dim.spaceLg, vertical = dim.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 44dp circle is the back tap target. The clip comes before background and
            // clickable, so both the fill and the ripple follow the circle.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(c.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dim.iconSize),
                    tint = c.onSurface,
                )
            }
            Column(modifier = Modifier.padding(start = dim.spaceLg)) {
                Text(
                    text = stringResource(R.string.minimal_edit_title),
                    style = KoreTheme.typography.titleLarge,
                    color = c.onBackground,
                )
                Text(
                    text = stringResource(R.string.minimal_edit_subtitle),
                    style = KoreTheme.typography.caption,
                    color = c.onSurfaceMuted,
                )
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = dim.spaceLg, vertical = dim.spaceSm),
            verticalArrangement = Arrangement.spacedBy(dim.spaceXs),
        ) {
            // `app.key` is each item's identity, so a row keeps its item state when the list is
            // re-sorted. Keys must be unique within the list, because LazyColumn throws on
            // duplicate keys.
            items(sorted, key = { it.key }) { app ->
                // An empty selection means every app counts as selected.
                val isSelected = allSelected || app.key in selectedKeys
                // The clip precedes clickable, which keeps the ripple inside the rounded corners.
                // The padding follows clickable, so the padded margin is tappable too.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(dim.radiusMd))
                        .clickable { onToggle(app.key) }
                        .padding(horizontal = dim.spaceSm, vertical = dim.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Copying `app.icon` into a local lets the null check smart-cast it to a
                    // non-null bitmap for `BitmapPainter`.
                    val icon = app.icon
                    if (icon != null) {
                        Image(
                            painter = BitmapPainter(icon),
                            contentDescription = null,
                            modifier = Modifier
                                .size(dim.appIconSize)
                                .clip(koreIconShapeOrDefault()),
                        )
                    } else {
                        // An empty box of icon size holds the place of a missing icon, so labels
                        // stay aligned with rows that have icons.
                        Box(Modifier.size(dim.appIconSize))
                    }
                    // `weight(1f)` gives the label all width left over after the icon and badge.
                    // This pins the badge to the right edge, and a long label ellipsizes on one
                    // line instead of pushing the badge off.
                    Text(
                        text = app.label,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = dim.spaceMd),
                        style = KoreTheme.typography.body,
                        color = c.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Only the fill colour marks selection: accent when selected, surfaceVariant
                    // when not. The check icon is drawn only for selected rows and has no content
                    // description.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(if (isSelected) c.accent else c.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSelected) {
                            Icon(
                                imageVector = TablerIcons.Check,
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = c.onAccent,
                            )
                        }
                    }
                }
            }
        }
    }
}
