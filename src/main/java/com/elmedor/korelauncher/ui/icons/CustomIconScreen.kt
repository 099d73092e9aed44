/*
 * Builds a settings screen that lists apps, with actions on each row to replace its icon with a
 * chosen image or to restore the original. A single photo picker launcher serves every row.
 * Tapping pick records the row's app in pendingApp and then launches the picker. When an image
 * comes back, the app and the image's Uri go to the caller's onPick. Resets go straight to
 * onReset. The caller supplies the override map, keyed by app key, and each row loads its override
 * bitmap through rememberOverrideIcon.
 */
package com.elmedor.korelauncher.ui.icons

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.rememberOverrideIcon
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft

/**
 * Lets the user pick an image as the replacement icon for any app. The pick
 * action on a row opens the system photo picker and hands the chosen image to
 * [onPick]. A row with a stored override shows that icon and can be reset to
 * the original.
 */
@Composable
fun CustomIconScreen(
    apps: List<AppInfo>,
    overrides: Map<String, String>,
    onPick: (AppInfo, Uri) -> Unit,
    onReset: (AppInfo) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The picker result carries only a Uri, so this state remembers which app the pick was started
    // for. It is set just before launch and cleared on every result.
    var pendingApp by remember { mutableStateOf<AppInfo?>(null) }

    // The callback runs once per launch. uri is null when the user leaves the picker without
    // choosing, and in that case nothing is passed on.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        val app = pendingApp
        if (uri != null && app != null) onPick(app, uri)
        // This is cleared whether or not an image was chosen, so a later result is never
        // attributed to an app from an earlier launch.
        pendingApp = null
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header row holds the back button and the screen title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 44dp circular tap target that calls onBack. The clip comes before background and
            // clickable, so both the fill and the ripple take the circle shape.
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
                text = stringResource(R.string.custom_icons_title),
                modifier = Modifier.padding(start = dimens.spaceLg),
                color = colors.onBackground,
                style = KoreTheme.typography.titleLarge,
            )
        }

        // The scrolling list has one row per app, in the order of the apps list given.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        ) {
            // Keying items by app.key keeps each row's remembered state, including its loaded
            // override icon, attached to the same app when the list changes. The same key is used
            // to look up overrides.
            items(apps, key = { it.key }) { app ->
                val overridePath = overrides[app.key]
                // onPick stores this row's app before launching, so the shared picker callback
                // knows which app the image belongs to. ImageOnly limits the picker to images.
                CustomIconRow(
                    app = app,
                    overridePath = overridePath,
                    onPick = {
                        pendingApp = app
                        picker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    onReset = { onReset(app) },
                )
            }
        }
    }
}

/**
 * Draws one app's row. The override path alone decides whether a reset action appears, and the
 * icon shown is the override bitmap if one loaded.
 */
@Composable
private fun CustomIconRow(
    app: AppInfo,
    overridePath: String?,
    onPick: () -> Unit,
    onReset: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val overrideIcon = rememberOverrideIcon(overridePath)
    // Falls back to the app's own icon when no override bitmap is available, for example when
    // overridePath is null. Both values may be null.
    val shownIcon = overrideIcon ?: app.icon

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surface)
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When there is no icon at all, an empty box of the same size keeps the labels aligned
        // with the other rows.
        if (shownIcon != null) {
            Image(
                painter = BitmapPainter(shownIcon),
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSizeLarge),
            )
        } else {
            Box(modifier = Modifier.size(dimens.iconSizeLarge))
        }
        // weight(1f) lets the label fill the remaining width, which pushes the action texts to the
        // row's end.
        Text(
            text = app.label,
            modifier = Modifier
                .weight(1f)
                .padding(start = dimens.spaceMd),
            color = colors.onSurface,
            style = KoreTheme.typography.body,
        )
        // Reset is offered whenever a path is stored, whether or not its bitmap loaded.
        if (overridePath != null) {
            Text(
                text = stringResource(R.string.custom_icon_reset),
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusSm))
                    .clickable(onClick = onReset)
                    .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                color = colors.danger,
                style = KoreTheme.typography.label,
            )
        }
        // Pick is always shown. Placing padding after clickable makes the padded area tappable,
        // and clip before clickable makes the ripple follow the rounded corners.
        Text(
            text = stringResource(R.string.custom_icon_pick),
            modifier = Modifier
                .clip(RoundedCornerShape(dimens.radiusSm))
                .clickable(onClick = onPick)
                .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
            color = colors.accent,
            style = KoreTheme.typography.label,
        )
    }
}
