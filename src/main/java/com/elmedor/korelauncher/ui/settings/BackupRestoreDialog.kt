/*
 * Shows a confirmation dialog, built from a BackupPreview, in which the user picks which parts of
 * a backup to restore: settings, home and files. A part appears as a toggle row only when the
 * preview reports it present, and its selection starts from that same presence, so an absent part
 * stays unselected. Confirming passes the three flags to onConfirm through the dismiss callback
 * that KoreDialog supplies. Cancelling passes onDismiss through that callback. RestoreOption draws
 * one row with a title, a detail line and a KoreToggle.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.BackupPreview
import com.elmedor.korelauncher.ui.components.KoreDialog
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
fun BackupRestoreDialog(
    preview: BackupPreview,
    onConfirm: (restoreSettings: Boolean, restoreHome: Boolean, restoreFiles: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens

    // remember has no keys, so these flags take their values from the preview only on first
    // composition; if a different preview is passed later, the old selections remain.
    var restoreSettings by remember { mutableStateOf(preview.hasSettings) }
    var restoreHome by remember { mutableStateOf(preview.hasHome) }
    // Files count as present when fileCount is above zero. With fileCount 0 this starts false, and
    // the files row is hidden, so it cannot be switched on.
    var restoreFiles by remember { mutableStateOf(preview.fileCount > 0) }

    KoreDialog(onDismiss = onDismiss, shape = RoundedCornerShape(spacing.radiusLg)) { dismiss ->
        Text(stringResource(R.string.restore_preview_title), color = colors.onSurface, style = KoreTheme.typography.title)
        Text(
            stringResource(R.string.restore_preview_summary),
            modifier = Modifier.padding(top = spacing.spaceXs, bottom = spacing.spaceMd),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
        )

        if (preview.hasSettings) {
            RestoreOption(
                title = stringResource(R.string.restore_item_settings),
                detail = buildString {
                    append(stringResource(R.string.restore_item_settings_detail, preview.settingsCount))
                    // Optional parts are appended only when present, each joined with " · ". A
                    // blank themeId and no wallpaper leave only the settings count. A theme and a
                    // wallpaper give three segments.
                    if (preview.themeId.isNotBlank()) {
                        append(" · ")
                        append(stringResource(R.string.restore_item_theme, preview.themeId))
                    }
                    if (preview.wallpaperIncluded) {
                        append(" · ")
                        append(stringResource(R.string.restore_item_wallpaper))
                    }
                },
                checked = restoreSettings,
                onCheckedChange = { restoreSettings = it },
            )
        }

        if (preview.hasHome) {
            RestoreOption(
                title = stringResource(R.string.restore_item_home),
                detail = stringResource(R.string.restore_item_home_detail, preview.homeCount),
                checked = restoreHome,
                onCheckedChange = { restoreHome = it },
            )
        }

        if (preview.fileCount > 0) {
            // Visibility depends on fileCount, while the detail text shows the icon count and the
            // font count separately.
            RestoreOption(
                title = stringResource(R.string.restore_item_files),
                detail = stringResource(
                    R.string.restore_item_files_detail,
                    preview.customIconCount,
                    preview.customFontCount,
                ),
                checked = restoreFiles,
                onCheckedChange = { restoreFiles = it },
            )
        }

        // Recomputed on every recomposition from the three state flags. It controls both the
        // confirm label's colour and whether that label is clickable.
        val anySelected = restoreSettings || restoreHome || restoreFiles

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = spacing.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            Text(
                stringResource(R.string.action_cancel),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
                modifier = Modifier
                    .clip(RoundedCornerShape(spacing.radiusSm))
                    .clickable { dismiss(onDismiss) }
                    .padding(horizontal = spacing.spaceMd, vertical = spacing.spaceSm),
            )
            Text(
                stringResource(R.string.restore_preview_action),
                color = if (anySelected) colors.accent else colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
                modifier = Modifier
                    .clip(RoundedCornerShape(spacing.radiusSm))
                    .then(
                        if (anySelected) {
                            // The flags are read when the click happens, so onConfirm gets the
                            // latest toggle positions.
                            Modifier.clickable {
                                dismiss { onConfirm(restoreSettings, restoreHome, restoreFiles) }
                            }
                        } else {
                            // With nothing selected, a bare Modifier replaces clickable. The
                            // dimmed label then does nothing, so onConfirm is never called with
                            // all three flags false.
                            Modifier
                        },
                    )
                    .padding(horizontal = spacing.spaceMd, vertical = spacing.spaceSm),
            )
        }
    }
}

/**
 * Holds no state of its own. Tapping anywhere on the row calls onCheckedChange with the inverse of
 * checked, and the toggle calls the same callback, so both paths update the caller's flag.
 */
@Composable
private fun RestoreOption(
    title: String,
    detail: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(spacing.radiusMd))
            .clickable { onCheckedChange(!checked) }
            .padding(vertical = spacing.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the text all remaining width, which keeps the toggle at the row's end
        // even with long detail text.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = colors.onSurface, style = KoreTheme.typography.body)
            Text(detail, color = colors.onSurfaceMuted, style = KoreTheme.typography.caption)
        }
        KoreToggle(checked = checked, onCheckedChange = onCheckedChange)
    }
}
