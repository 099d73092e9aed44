/*
 * Renders the tutorials settings page. It starts with a row that can be tapped once and calls the
 * caller's hint-reset callback. Below it are expandable cards built from a fixed table of
 * TutorialEntry values. TutorialsContent owns the table and the reset row's flag, and each
 * TutorialCard keeps its own expanded flag, so cards open and close independently. Both flags are
 * held with remember, so they survive recomposition but not leaving the composition: coming back
 * to the page shows the reset row enabled again and every card collapsed.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Activity
import compose.icons.tablericons.Apps
import compose.icons.tablericons.Bolt
import compose.icons.tablericons.Brush
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.Clock
import compose.icons.tablericons.DeviceMobileVibration
import compose.icons.tablericons.Droplet
import compose.icons.tablericons.File
import compose.icons.tablericons.Fingerprint
import compose.icons.tablericons.GridDots
import compose.icons.tablericons.Home
import compose.icons.tablericons.LayoutBottombar
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Palette
import compose.icons.tablericons.Photo
import compose.icons.tablericons.Search

/** Tutorials sub-page content: a hint-reset row followed by one card per feature,
 *  each with an icon, title and a tap-to-expand explanation. */
@Composable
fun TutorialsContent(onResetHints: () -> Unit = {}) {
    // Theme colors and dimensions are read once per composition and shared by the reset row and
    // the spacers below.
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // This table is rebuilt on every recomposition because it is not remembered. Its order is the
    // on-screen order. Each entry pairs an icon, a tile tint drawn behind a white icon, and title
    // and body string resources.
    val tutorials = listOf(
        TutorialEntry(TablerIcons.Home, Color(0xFF3B82F6), R.string.tut_home_title, R.string.tut_home_body),
        TutorialEntry(TablerIcons.Apps, Color(0xFFF97316), R.string.tut_drawer_title, R.string.tut_drawer_body),
        TutorialEntry(TablerIcons.LayoutBottombar, Color(0xFF10B981), R.string.tut_dock_title, R.string.tut_dock_body),
        TutorialEntry(TablerIcons.LayoutGrid, Color(0xFF06B6D4), R.string.tut_widgets_title, R.string.tut_widgets_body),
        TutorialEntry(TablerIcons.Activity, Color(0xFFA855F7), R.string.tut_widgetstudio_title, R.string.tut_widgetstudio_body),
        TutorialEntry(TablerIcons.DeviceMobileVibration, Color(0xFFF43F5E), R.string.tut_gestures_title, R.string.tut_gestures_body),
        TutorialEntry(TablerIcons.GridDots, Color(0xFF6366F1), R.string.tut_folders_title, R.string.tut_folders_body),
        TutorialEntry(TablerIcons.Brush, Color(0xFF8B5CF6), R.string.tut_iconpacks_title, R.string.tut_iconpacks_body),
        TutorialEntry(TablerIcons.Palette, Color(0xFF7C4DFF), R.string.tut_themedicons_title, R.string.tut_themedicons_body),
        TutorialEntry(TablerIcons.Droplet, Color(0xFF14B8A6), R.string.tut_liquid_title, R.string.tut_liquid_body),
        TutorialEntry(TablerIcons.Photo, Color(0xFF0EA5E9), R.string.tut_wallpaper_title, R.string.tut_wallpaper_body),
        TutorialEntry(TablerIcons.Clock, Color(0xFFF59E0B), R.string.tut_clock_title, R.string.tut_clock_body),
        TutorialEntry(TablerIcons.Search, Color(0xFF2563EB), R.string.tut_search_title, R.string.tut_search_body),
        TutorialEntry(TablerIcons.Bulb, Color(0xFF8B5CF6), R.string.tut_intelligence_title, R.string.tut_intelligence_body),
        TutorialEntry(TablerIcons.Fingerprint, Color(0xFFEF4444), R.string.tut_applock_title, R.string.tut_applock_body),
        TutorialEntry(TablerIcons.File, Color(0xFF4F46E5), R.string.tut_backup_title, R.string.tut_backup_body),
        TutorialEntry(TablerIcons.Bolt, Color(0xFFFBBF24), R.string.tut_island_title, R.string.tut_island_body)
    )


    // The outer column stacks the reset row, one spacer, and then the cards separated by spacers.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Tapping once resets the hints; the row then shows the "done" text and stays disabled.
        var tipsRearmed by remember { mutableStateOf(false) }
        // The whole column is the tap target. Because clickable comes after clip and background,
        // the ripple stays inside the rounded shape. Because it comes before padding, the padded
        // area also responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surface)
                .clickable(enabled = !tipsRearmed) {
                    // The callback runs first, and then the flag is set. Setting the flag disables
                    // further clicks and swaps the summary text and color on the next
                    // recomposition.
                    onResetHints()
                    tipsRearmed = true
                }
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge background is the icon's own color at 16% alpha, giving a faint tile
                // behind the full-strength icon.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFF59E0B).copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The description is null because the icon is decorative and the title text
                    // beside it carries the meaning.
                    Icon(
                        imageVector = TablerIcons.Bulb,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = Color(0xFFF59E0B)
                    )
                }
                // weight(1f) gives this text column all the row width left after the 34dp badge.
                Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd)) {
                    Text(
                        stringResource(R.string.hints_reset_title),
                        color = colors.onSurface,
                        style = KoreTheme.typography.body
                    )
                    // While tipsRearmed is false this shows the summary in the muted color. After
                    // a tap it shows the done text in the accent color.
                    Text(
                        stringResource(if (tipsRearmed) R.string.hints_reset_done else R.string.hints_reset_summary),
                        color = if (tipsRearmed) colors.accent else colors.onSurfaceMuted,
                        style = KoreTheme.typography.caption
                    )
                }
            }
        }
        // This spacer separates the reset row from the first card.
        Spacer(Modifier.height(dimens.spaceSm))
        // Spacers go only between cards. With the 17 entries above, lastIndex is 16, so indices 0
        // to 15 each add a spacer and index 16 adds none, leaving no trailing gap.
        tutorials.forEachIndexed { index, entry ->
            TutorialCard(entry)
            if (index < tutorials.lastIndex) Spacer(Modifier.height(dimens.spaceSm))
        }
    }
}

/**
 * Draws one tutorial: a header with a tinted icon tile, the title and a chevron, and a body that
 * appears when the card is tapped. The expanded state is remembered by call position. The cards
 * are emitted without keys, so if the list order changed while shown, open states would stay with
 * positions rather than entries.
 */
@Composable
private fun TutorialCard(entry: TutorialEntry) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    var expanded by remember { mutableStateOf(false) }

    // clickable sits on the whole column, so tapping the expanded body collapses the card too, not
    // only tapping the header.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surface)
            .clickable { expanded = !expanded }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A solid tile in the entry's tint with the icon drawn white on top.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(entry.tint),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = entry.icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
            }
            // weight(1f) lets the title fill the middle and pushes the chevron to the far edge.
            Text(
                text = stringResource(entry.titleRes),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceMd),
                color = colors.onSurface,
                style = KoreTheme.typography.body
            )
            // The chevron turns 90 degrees while the card is open. graphicsLayer rotates only the
            // drawing, so the row layout does not shift. The turn is immediate while the body
            // animates.
            Icon(
                imageVector = TablerIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier
                    .size(dimens.iconSize)
                    .graphicsLayer { rotationZ = if (expanded) 90f else 0f },
                tint = colors.onSurfaceMuted
            )
        }

        // Inside a Column this uses the ColumnScope overload, whose defaults fade and expand
        // vertically in, then fade and shrink out. The body leaves the composition when hidden.
        AnimatedVisibility(visible = expanded) {
            // The body has no top padding because the header row's vertical padding already spaces
            // it from the title.
            Text(
                text = stringResource(entry.bodyRes),
                modifier = Modifier.padding(
                    start = dimens.spaceLg,
                    end = dimens.spaceLg,
                    bottom = dimens.spaceLg
                ),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body
            )
        }
    }
}
