package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.theme.ThemePreset

import compose.icons.TablerIcons
import compose.icons.tablericons.Download
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Refresh

/** Card offering to revert the applied theme, with its action pill. */
@Composable
private fun LazyItemScope.RevertCard(
    dimens: KoreDimens,
    colors: KoreColors,
    onRevert: () -> Unit,
    lastThemeName: String,
) {
    // Modifier order matters: the first two paddings sit outside the clip and background as outer
    // margin, and the last padding sits inside the filled rounded shape as inner spacing.
    Row(
        modifier = Modifier
            .padding(horizontal = dimens.spaceLg)
            .padding(bottom = dimens.spaceMd)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surfaceVariant)
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.Refresh,
            contentDescription = null,
            tint = colors.onSurfaceMuted,
            modifier = Modifier.size(dimens.iconSize),
        )
        // The weight takes all width the icon and pill leave, so the pill stays at the end edge
        // however long the text is.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimens.spaceMd),
        ) {
            Text(
                stringResource(R.string.theme_revert_title),
                color = colors.onSurface,
                style = KoreTheme.typography.body,
            )
            // The last theme name is formatted into the summary, and two lines with an ellipsis
            // keep a long name from making the card taller.
            Text(
                stringResource(R.string.theme_revert_summary, lastThemeName),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.caption,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        StorePill(
            stringResource(R.string.theme_revert_action),
            false,
            onRevert,
        )
    }
}

/** Quick-action tiles: import and, when available, icon packs. */
@Composable
private fun LazyItemScope.QuickTiles(
    dimens: KoreDimens,
    colors: KoreColors,
    onImport: () -> Unit,
    onIconPacks: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .padding(horizontal = dimens.spaceLg)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        verticalAlignment = Alignment.Top,
    ) {
        // Each tile has weight 1f, so two tiles split the row evenly, and a lone import tile fills
        // the whole width.
        QuickTile(
            TablerIcons.Download,
            stringResource(R.string.theme_import),
            colors.accent,
            onImport,
            Modifier.weight(1f),
        )
        // A null callback hides the icon-pack tile entirely rather than showing a tile that does
        // nothing.
        if (onIconPacks != null) {
            QuickTile(
                TablerIcons.LayoutGrid,
                stringResource(R.string.theme_iconpacks_link_title),
                Color(0xFF8B5CF6),
                onIconPacks,
                Modifier.weight(1f),
            )
        }
    }
}

/** Featured themes section with its title. */
@Composable
private fun LazyItemScope.FeaturedSection(
    themes: List<ThemePreset>,
    currentId: String,
    apps: List<AppInfo>,
    selectedState: MutableState<ThemePreset?>,
) {
    StoreSectionTitle(stringResource(R.string.themes_featured))
    // Tapping a featured theme stores it in selectedState, the same state the full-phone row
    // writes to.
    FeaturedThemes(
        themes,
        currentId,
        apps,
    ) { selectedState.value = it }
}

/** Full-phone themes in a horizontal row. */
@Composable
private fun LazyItemScope.FullPhoneSection(
    dimens: KoreDimens,
    themes: List<ThemePreset>,
    currentId: String,
    apps: List<AppInfo>,
    selectedState: MutableState<ThemePreset?>,
) {
    StoreSectionTitle(stringResource(R.string.themes_full_phone))
    LazyRow(
        contentPadding = PaddingValues(horizontal = dimens.spaceLg),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        // Keying by id keeps each card's state with its preset when the list changes, and Compose
        // throws if two presets share an id.
        items(themes, key = { it.id }) { preset ->
            FeaturedCard(
                preset = preset,
                current = preset.id == currentId,
                apps = apps,
                onClick = { selectedState.value = preset },
                modifier = Modifier.width(FEATURED_WIDTH),
            )
        }
    }
}
