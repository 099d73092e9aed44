/*
 * Draws a full-height screen for the caller's hidden apps: a header with a back button and app
 * count, a card holding the lock switch, then either an empty-state message or a scrolling grid of
 * apps. The screen keeps no state of its own. The list and the lock flag arrive as parameters, and
 * every tap, toggle or unhide goes back through a callback. The screen therefore changes only when
 * the caller recomposes it with new values.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.LocalGrayscaleIcons
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.EyeOff

/**
 * Lists the hidden apps with a lock switch, and lets each one be opened or unhidden.
 */
@Composable
fun HiddenAppsScreen(
    apps: List<AppInfo>,
    locked: Boolean,
    onLockedChange: (Boolean) -> Unit,
    onOpenApp: (AppInfo) -> Unit,
    onUnhide: (AppInfo) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both values are read once here, so every child below shares the same theme palette and
    // spacing scale.
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
    ) {
        // The header row holds a fixed-size back button, a title block that takes the leftover
        // width, and a decorative trailing icon.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before the background and the clickable, so both the fill and the tap
            // ripple follow the 44dp circle. A tap calls onBack directly.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            // weight(1f) gives this column all the width left after the back button and the 26dp
            // icon, which pushes the icon to the row's end.
            Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceLg)) {
                Text(
                    text = stringResource(R.string.settings_hidden_apps),
                    color = colors.onBackground,
                    style = KoreTheme.typography.title,
                )
                // The count is apps.size, so it follows whatever list the caller passes; an empty
                // list still formats the string with 0.
                Text(
                    text = stringResource(R.string.settings_hidden_apps_count, apps.size),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = TablerIcons.EyeOff,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = colors.accent,
            )
        }
        // lock switch for the hidden apps
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm)
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weighting the text column lets long titles or summaries wrap while the switch stays
            // pinned at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.hidden_apps_lock_title),
                    color = colors.onSurface,
                    style = KoreTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
                )
                Text(
                    text = stringResource(R.string.hidden_apps_lock_summary),
                    modifier = Modifier.padding(top = dimens.spaceXs),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            // The switch is fully controlled. checked mirrors locked, and a toggle only reports
            // the new value through onLockedChange, so the switch visibly moves only after the
            // caller passes a changed locked.
            Switch(checked = locked, onCheckedChange = onLockedChange)
        }

        // Both branches use weight(1f), so the empty message or the grid fills the height left
        // under the header and lock rows.
        if (apps.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(dimens.space2xl),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        imageVector = TablerIcons.EyeOff,
                        contentDescription = null,
                        modifier = Modifier.size(44.dp),
                        tint = colors.onSurfaceMuted,
                    )
                    Text(
                        text = stringResource(R.string.settings_hidden_empty),
                        modifier = Modifier.padding(top = dimens.spaceLg),
                        color = colors.onSurface,
                        style = KoreTheme.typography.title,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = stringResource(R.string.hidden_apps_empty_summary),
                        modifier = Modifier.padding(top = dimens.spaceSm),
                        color = colors.onSurfaceMuted,
                        style = KoreTheme.typography.body,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            // Adaptive(112.dp) fits as many columns as the width allows, each at least 112dp, and
            // stretches them to share the rest. Ignoring spacing, a width of 336dp up to just
            // under 448dp gives three columns. The larger bottom padding lets the last row scroll
            // clear of the screen edge.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(112.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(
                    start = dimens.spaceMd,
                    top = dimens.spaceMd,
                    end = dimens.spaceMd,
                    bottom = dimens.space2xl,
                ),
                verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            ) {
                // Keying by it.key ties each cell to its app rather than to its index. When an app
                // is unhidden and drops out of the list, the remaining cells keep their identity.
                // The keys must be unique within apps, because the lazy grid rejects duplicate
                // keys.
                items(apps, key = { it.key }) { app ->
                    // long-pressing the icon or tapping the label unhides the app
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(dimens.radiusMd))
                            .background(colors.surface.copy(alpha = 0.72f))
                            .padding(vertical = dimens.spaceSm),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The provided true value applies only inside this block, so AppGridItem
                        // sees LocalGrayscaleIcons as true here while other users of it keep their
                        // own value.
                        CompositionLocalProvider(LocalGrayscaleIcons provides true) {
                            // Each lambda captures this cell's app, so opening and unhiding always
                            // report the entry that was touched and not one from a recycled
                            // position.
                            AppGridItem(
                                app = app,
                                showLabel = true,
                                onClick = { onOpenApp(app) },
                                onLongClick = { onUnhide(app) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        // Clipping to CircleShape before clickable keeps the ripple pill-shaped.
                        // The padding after clickable sits inside the touch area, which makes the
                        // small label easier to hit. A tap calls the same onUnhide as the
                        // long-press.
                        Text(
                            text = stringResource(R.string.action_unhide),
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable { onUnhide(app) }
                                .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceXs),
                            color = colors.accent,
                            style = KoreTheme.typography.caption.copy(fontWeight = FontWeight.Medium),
                        )
                    }
                }
            }
        }
    }
}
