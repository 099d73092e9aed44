/*
 * Shows the wallpaper settings screen as a two-column lazy grid. The grid holds a header with a
 * back button, buttons that open the system photo picker for an image or a video, two chips that
 * switch the background type, and a tile for each built-in wallpaper. A picked video goes straight
 * to onPickVideo. A tapped built-in tile or a picked image is held in local state until
 * WallpaperTargetDialog returns a WallpaperTarget, and only then is onSelectBuiltIn or onPickImage
 * called with that target. Highlighting is read from the passed LauncherSettings, so it changes
 * only when the caller supplies new settings.
 */
package com.elmedor.korelauncher.ui.wallpaper

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpaper
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Photo
import compose.icons.tablericons.Video

/**
 * The screen never writes settings itself: every change leaves through the callbacks, and the only
 * state it keeps is the pending choice that waits for a target.
 */
@Composable
fun WallpaperScreen(
    settings: LauncherSettings,
    onSelectBuiltIn: (BuiltInWallpaper, WallpaperTarget) -> Unit,
    onPickImage: (Uri, WallpaperTarget) -> Unit,
    onPickVideo: (Uri) -> Unit,
    onBackgroundType: (BackgroundType) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // These two values are the pending choice; while either is non-null the target dialog is
    // shown, and setting both back to null hides it.
    var selectedBuiltIn by remember { mutableStateOf<BuiltInWallpaper?>(null) }
    var pickedUri by remember { mutableStateOf<Uri?>(null) }

    // The picked image is stored rather than applied so the user can choose a target first; a null
    // uri, as when the picker is closed without a choice, leaves the state unchanged and no dialog
    // opens.
    val pickImageLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { pickedUri = it } }

    // Videos skip the target dialog because onPickVideo takes only the Uri; a null result calls
    // nothing.
    val pickVideoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let(onPickVideo) }

    if (selectedBuiltIn != null || pickedUri != null) {
        // On confirm, each pending value that is non-null is passed on with the chosen target,
        // then both are reset, which removes the dialog on the next recomposition; dismiss resets
        // them without calling anything.
        WallpaperTargetDialog(
            onConfirm = { target ->
                selectedBuiltIn?.let { onSelectBuiltIn(it, target) }
                pickedUri?.let { onPickImage(it, target) }
                selectedBuiltIn = null
                pickedUri = null
            },
            onDismiss = {
                selectedBuiltIn = null
                pickedUri = null
            },
        )
    }

    // Two fixed columns: the full-width rows below use maxLineSpan to cover both columns, while
    // each wallpaper tile takes one column.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = dimens.spaceLg,
            end = dimens.spaceLg,
            bottom = dimens.space2xl,
        ),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = dimens.spaceLg),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The clip comes before background and clickable so that both the fill and the
                // touch ripple are circular at 44dp.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(colors.surface)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.ArrowLeft,
                        contentDescription = stringResource(R.string.cd_back),
                        modifier = Modifier.size(dimens.iconSize),
                        tint = colors.onSurface,
                    )
                }
                Text(
                    text = stringResource(R.string.pages_wallpaper),
                    color = colors.onBackground,
                    style = KoreTheme.typography.titleLarge,
                    modifier = Modifier.padding(start = dimens.spaceLg),
                )
            }
        }

        // Each button has weight 1f, so the two split the row width equally after the spaceMd gap.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                verticalAlignment = Alignment.Top,
            ) {
                // ImageOnly limits the picker to images, and the result arrives in
                // pickImageLauncher's callback, which stages it in pickedUri.
                PickButton(
                    icon = TablerIcons.Photo,
                    label = stringResource(R.string.settings_pick_wallpaper),
                    onClick = {
                        pickImageLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    },
                    modifier = Modifier.weight(1f),
                )
                PickButton(
                    icon = TablerIcons.Video,
                    label = stringResource(R.string.settings_pick_video),
                    onClick = {
                        pickVideoLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                        )
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Only SOLID and SYSTEM_WALLPAPER are offered here; when backgroundType is IMAGE neither
        // chip is highlighted, and a built-in tile is highlighted instead.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                verticalAlignment = Alignment.Top,
            ) {
                OptionChip(
                    label = stringResource(R.string.background_solid),
                    selected = settings.backgroundType == BackgroundType.SOLID,
                    onClick = { onBackgroundType(BackgroundType.SOLID) },
                    modifier = Modifier.weight(1f),
                )
                OptionChip(
                    label = stringResource(R.string.background_wallpaper),
                    selected = settings.backgroundType == BackgroundType.SYSTEM_WALLPAPER,
                    onClick = { onBackgroundType(BackgroundType.SYSTEM_WALLPAPER) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                text = stringResource(R.string.settings_builtin_wallpapers),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
                modifier = Modifier.padding(vertical = dimens.spaceSm),
            )
        }

        // Tiles are keyed by each wallpaper's key so Compose keeps item state with the right
        // wallpaper; keys must be unique within the grid.
        items(
            count = BuiltInWallpapers.all.size,
            key = { BuiltInWallpapers.all[it].key },
        ) { index ->
            val wallpaper = BuiltInWallpapers.all[index]
            // Both conditions are needed: after switching to SOLID, backgroundSource may still
            // equal a built-in's source, but no tile is marked because the type is no longer
            // IMAGE.
            val isSelected = settings.backgroundType == BackgroundType.IMAGE &&
                settings.backgroundSource == BuiltInWallpapers.sourceFor(wallpaper)
            // A tap only stages the wallpaper in selectedBuiltIn; nothing is applied until the
            // dialog is confirmed.
            WallpaperTile(
                resId = wallpaper.resId,
                selected = isSelected,
                onClick = { selectedBuiltIn = wallpaper },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * The chosen target lives inside the dialog, and the dialog leaves composition whenever the caller
 * clears its pending state, so each time it opens the choice starts again at BOTH.
 */
@Composable
private fun WallpaperTargetDialog(
    onConfirm: (WallpaperTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    var target by remember { mutableStateOf(WallpaperTarget.BOTH) }
    // onDismiss is handed to the frame as well as to the cancel button, so both ways of closing
    // clear the pending choice the same way.
    KoreDialogFrame(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surface)
                .padding(dimens.spaceLg),
        ) {
            Text(
                text = stringResource(R.string.wallpaper_target_title),
                color = colors.onSurface,
                style = KoreTheme.typography.title,
                modifier = Modifier.padding(bottom = dimens.spaceMd),
            )
            // One row is drawn per WallpaperTarget entry, so a new enum entry appears here
            // automatically but needs its own labelRes; the whole row, not just the indicator,
            // selects the option.
            WallpaperTarget.entries.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(dimens.radiusMd))
                        .clickable { target = option }
                        .padding(horizontal = dimens.spaceXs, vertical = dimens.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A hand-drawn radio indicator: a 22dp ring, accent-coloured when this option
                    // is chosen and outline-coloured otherwise, with a 12dp filled accent dot
                    // inside for the chosen option.
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .border(
                                2.dp,
                                if (option == target) colors.accent else colors.outline,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (option == target) {
                            Box(
                                modifier = Modifier
                                    .size(12.dp)
                                    .clip(CircleShape)
                                    .background(colors.accent),
                            )
                        }
                    }
                    Text(
                        text = stringResource(option.labelRes),
                        color = colors.onSurface,
                        style = KoreTheme.typography.body,
                        modifier = Modifier.padding(start = dimens.spaceMd),
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimens.spaceMd),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls the same onDismiss as the frame, so the pending wallpaper or image
                // is dropped without any callback.
                Text(
                    text = stringResource(R.string.action_cancel),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimens.radiusSm))
                        .clickable(onClick = onDismiss)
                        .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                )
                // Apply passes the currently marked target; the dialog does not close itself,
                // because the caller's onConfirm clears the state that keeps it shown.
                Text(
                    text = stringResource(R.string.action_apply),
                    color = colors.accent,
                    style = KoreTheme.typography.label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimens.radiusSm))
                        .clickable { onConfirm(target) }
                        .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                )
            }
        }
    }
}

/**
 * Builds an android.resource URI from the app's package name and the drawable id, so Coil loads
 * the bundled drawable asynchronously like any other image URI.
 */
@Composable
private fun WallpaperTile(
    resId: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val model = "android.resource://${context.packageName}/$resId"
    // An aspect ratio of 0.62 is width over height, so a tile is about 1.6 times as tall as it is
    // wide; Crop fills that portrait box and trims the image's overflow.
    AsyncImage(
        model = model,
        contentDescription = stringResource(R.string.cd_wallpaper_thumbnail),
        contentScale = ContentScale.Crop,
        modifier = modifier
            .aspectRatio(0.62f)
            .clip(RoundedCornerShape(dimens.radiusLg))
            .border(
                width = if (selected) 3.dp else 1.dp,
                color = if (selected) colors.accent else colors.outline,
                shape = RoundedCornerShape(dimens.radiusLg),
            )
            .clickable(onClick = onClick),
    )
}

/**
 * A selected chip gets a 20%-alpha accent fill and a 2dp accent border; an unselected chip's
 * border has 0dp width, so the accent colour never shows there.
 */
@Composable
private fun OptionChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Fixed at 48dp high, the same as PickButton, so the chip row and the picker row line up in
    // height.
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(
                if (selected) colors.accent.copy(alpha = 0.2f) else colors.surfaceVariant
            )
            .border(
                width = if (selected) 2.dp else 0.dp,
                color = colors.accent,
                shape = RoundedCornerShape(dimens.radiusMd),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, color = colors.onSurface, style = KoreTheme.typography.body)
    }
}

@Composable
private fun PickButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Padding is applied after clickable, so the whole rounded 48dp area, padding included,
    // responds to taps.
    Row(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = dimens.spaceMd),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it already names the button
        // for accessibility services.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = colors.onSurface,
        )
        Text(
            text = label,
            color = colors.onSurface,
            style = KoreTheme.typography.label,
            modifier = Modifier.padding(start = dimens.spaceSm),
        )
    }
}
