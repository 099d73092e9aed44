/*
 * Shows the apps that are currently locked, with a header row holding a back button and a title,
 * then either an empty-state message or a scrolling list with one row per app. The screen keeps no
 * state of its own: it draws whatever list it is given. Tapping a row's remove button only calls
 * onUnlock, so the row disappears only once the caller changes the list and passes it back in.
 * onBack and onUnlock are the only ways it reports to the caller.
 */
package com.elmedor.korelauncher.ui.lock

import androidx.compose.foundation.Image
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.LockOpen
import compose.icons.tablericons.ShieldLock

/**
 * Manage locked apps. Tap a row's remove button to remove it from the locked set.
 *
 * @param lockedApps the apps currently locked.
 * @param onUnlock called when the user taps the remove button for one app.
 * @param onBack called when the header back arrow is tapped.
 */
@Composable
fun AppLockManagementScreen(
    lockedApps: List<AppInfo>,
    onUnlock: (AppInfo) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The theme colors and spacing are read once here so the header, empty state and rows all use
    // the same values.
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = dimens.spaceLg),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip comes before background and clickable, so both the fill and the touch ripple
            // are drawn as a 44dp circle rather than a square.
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
            Text(
                text = stringResource(R.string.lock_section),
                modifier = Modifier.padding(start = dimens.spaceLg),
                color = colors.onBackground,
                style = KoreTheme.typography.titleLarge,
            )
        }

        // For an empty list, fillMaxSize takes the height left below the header, so the icon and
        // message are centred in that space rather than on the whole screen.
        if (lockedApps.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    imageVector = TablerIcons.ShieldLock,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = colors.onSurfaceMuted,
                )
                Text(
                    text = stringResource(R.string.lock_none),
                    modifier = Modifier.padding(top = dimens.spaceMd),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.body,
                )
            }
        } else {
            // Only the rows on screen are composed. The bottom content padding leaves space after
            // the last row so it is not flush against the screen edge.
            LazyColumn(
                contentPadding = PaddingValues(bottom = dimens.space2xl),
                verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            ) {
                // Each row is keyed by the app's key, so when one app is removed the other rows
                // keep their identity and only shift position. Two entries with the same key make
                // the lazy list throw.
                items(lockedApps, key = { it.key }) { info ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(dimens.radiusMd))
                            .background(colors.surface)
                            .padding(dimens.spaceMd),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon is optional. When it is null no image is drawn, and the label
                        // starts directly at the row's inner padding.
                        info.icon?.let { bitmap ->
                            Image(
                                painter = BitmapPainter(bitmap),
                                contentDescription = null,
                                modifier = Modifier.size(dimens.iconSizeLarge),
                            )
                        }
                        // weight(1f) gives the label all the width left after the icon and the
                        // button, which pushes the button to the right edge. A long label wraps
                        // inside that width.
                        Text(
                            text = info.label,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = dimens.spaceMd),
                            color = colors.onSurface,
                            style = KoreTheme.typography.body,
                        )
                        // The modifier order matters. clip comes before clickable so the ripple
                        // follows the rounded corners, and padding comes after clickable so the
                        // padded area counts as part of the tap target. The whole AppInfo is
                        // passed to onUnlock.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(dimens.radiusSm))
                                .clickable { onUnlock(info) }
                                .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // This icon has no content description because the text beside it
                            // already names the action for accessibility services.
                            Icon(
                                imageVector = TablerIcons.LockOpen,
                                contentDescription = null,
                                modifier = Modifier.size(dimens.iconSize),
                                tint = colors.accent,
                            )
                            // The theme's label style is copied with only the font weight changed
                            // to Medium, so the other text settings stay the same.
                            Text(
                                text = stringResource(R.string.lock_remove),
                                modifier = Modifier.padding(start = dimens.spaceXs),
                                color = colors.accent,
                                style = KoreTheme.typography.label.copy(fontWeight = FontWeight.Medium),
                            )
                        }
                    }
                }
            }
        }
    }
}
