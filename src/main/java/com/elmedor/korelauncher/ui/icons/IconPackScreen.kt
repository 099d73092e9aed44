/*
 * Lets the user choose an icon pack, preview it and apply it. When the screen enters composition,
 * `loadPacks` runs once, and a spinner shows until it returns. The chosen package is kept in
 * `pending`, which starts at `activePackage`; an empty string stands for the system default.
 * Tapping Apply passes `pending` to `onApply` in a coroutine, and the `applying` flag locks the
 * button meanwhile. Only a successful apply calls `onBack`. `IconPackRow` draws each option,
 * including the system default row.
 */
package com.elmedor.korelauncher.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.icons.IconPackInfo
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Brush
import compose.icons.tablericons.Check
import compose.icons.tablericons.LayoutGrid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Rows only change `pending`, so nothing is applied until the Apply button runs `onApply`.
 * `onOpenThemes` and `loadPreview` are optional; when either is null, the part of the screen that
 * uses it is left out.
 */
@Composable
fun IconPackScreen(
    activePackage: String,
    loadPacks: suspend () -> List<IconPackInfo>,
    onApply: suspend (packageName: String) -> Unit,
    onOpenEditing: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenThemes: (() -> Unit)? = null,
    // The sample apps drawn with a pack's icons, for the pack picked but not yet applied.
    loadPreview: (suspend (packageName: String) -> List<AppInfo>)? = null,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    // This scope belongs to the composition, so an apply coroutine started from the button is
    // cancelled if the screen leaves composition before `onApply` finishes.
    val scope = rememberCoroutineScope()

    // With no keys, the producer runs once per entry into composition. It stays null until
    // `loadPacks` returns, and the `list == null` branch below uses that null to show the spinner.
    val packs by produceState<List<IconPackInfo>?>(initialValue = null) {
        value = loadPacks()
    }
    // This is remembered without a key, so a later change to `activePackage` does not reset a
    // choice the user has already made. For example, if `activePackage` is an empty string, the
    // system default row starts selected because `"".isBlank()` is true.
    var pending by remember { mutableStateOf(activePackage) }
    // This is true from the moment Apply is tapped until `onApply` returns or fails. It disables
    // the click, swaps the button's background and shows the progress label.
    var applying by remember { mutableStateOf(false) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = d.spaceLg),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = d.spaceLg),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is a 44 dp circular back button that calls `onBack` directly, with no
                // apply.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(c.surface)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.ArrowLeft,
                        contentDescription = stringResource(R.string.cd_back),
                        tint = c.onSurface,
                        modifier = Modifier.size(d.iconSize),
                    )
                }
                Column(modifier = Modifier.padding(start = d.spaceLg)) {
                    Text(
                        text = stringResource(R.string.icons_title),
                        style = KoreTheme.typography.titleLarge,
                        color = c.onBackground,
                    )
                    Text(
                        text = stringResource(R.string.icons_subtitle),
                        style = KoreTheme.typography.caption,
                        color = c.onSurfaceMuted,
                    )
                }
            }

            // Theme gallery link.
            if (onOpenThemes != null) {
                // The theme gallery entry is drawn only when a callback was passed, so callers
                // without a theme screen get no dead link.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = d.spaceMd)
                        .clip(RoundedCornerShape(d.radiusMd))
                        .background(c.surface)
                        .clickable(onClick = onOpenThemes)
                        .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(TablerIcons.Brush, contentDescription = null,
                        tint = c.accent, modifier = Modifier.size(d.iconSize))
                    Column(
                        modifier = Modifier.weight(1f).padding(start = d.spaceLg),
                    ) {
                        Text(
                            text = stringResource(R.string.icons_themes_link_title),
                            style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                            color = c.onSurface,
                        )
                        Text(
                            text = stringResource(R.string.icons_themes_link_summary),
                            style = KoreTheme.typography.caption,
                            color = c.onSurfaceMuted,
                        )
                    }
                }
            }

            // Icon editing shortcut.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = d.spaceMd)
                    .clip(RoundedCornerShape(d.radiusMd))
                    .background(c.surface)
                    .clickable(onClick = onOpenEditing)
                    .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(TablerIcons.LayoutGrid, contentDescription = null,
                    tint = c.accent, modifier = Modifier.size(d.iconSize))
                Column(modifier = Modifier.weight(1f).padding(start = d.spaceLg)) {
                    Text(
                        text = stringResource(R.string.icon_editing_open),
                        style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                        color = c.onSurface,
                    )
                    Text(
                        text = stringResource(R.string.icon_editing_open_desc),
                        style = KoreTheme.typography.caption,
                        color = c.onSurfaceMuted,
                    )
                }
            }

            // This copies the delegated state into a local `val` so that the `else` branch can use
            // it as a non-null list through a smart cast.
            val list = packs
            if (list == null) {
                Box(Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.accent)
                }
            } else {
                // `weight(1f)` gives the list whatever height is left after the header rows and
                // the Apply box. This keeps Apply pinned below the list while the list scrolls.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = d.spaceMd),
                    verticalArrangement = Arrangement.spacedBy(d.spaceMd),
                ) {
                    item {
                        Text(
                            text = stringResource(R.string.icons_installed_packs),
                            style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
                            color = c.onBackground,
                        )
                    }
                    if (loadPreview != null) {
                        item {
                            // This is keyed on `pending`, so each new selection restarts
                            // `loadPreview` and cancels the previous load. The old sample stays on
                            // screen until the new one arrives, because the state holder itself is
                            // not recreated. Scrolling this item out of the lazy list drops it,
                            // and it reloads when it comes back.
                            val sample by produceState(emptyList<AppInfo>(), pending) { value = loadPreview(pending) }
                            Row(horizontalArrangement = Arrangement.spacedBy(d.spaceMd)) {
                                sample.forEach { KoreAppIconImage(it, Modifier.size(d.iconSizeLarge), contentDescription = it.label) }
                            }
                        }
                    }
                    // System default row
                    item {
                        // This row has no pack behind it. It counts as selected whenever `pending`
                        // is blank, even if it is only whitespace, and a tap sets `pending` to the
                        // empty string that `onApply` receives.
                        IconPackRow(
                            label = stringResource(R.string.icons_system_default),
                            description = stringResource(R.string.icons_system_default_desc),
                            preview = null,
                            selected = pending.isBlank(),
                            onClick = { pending = "" },
                        )
                    }
                    // The empty message appears after the default row, so the user can still go
                    // back to system icons when no packs are installed.
                    if (list.isEmpty()) {
                        item {
                            Text(
                                text = stringResource(R.string.icons_empty),
                                style = KoreTheme.typography.body,
                                color = c.onSurfaceMuted,
                                modifier = Modifier.padding(vertical = d.spaceLg),
                            )
                        }
                    } else {
                        // Rows are keyed by package name so each keeps its identity when the list
                        // changes. `LazyColumn` rejects duplicate keys, so every package name in
                        // the list must be unique.
                        items(list, key = { it.packageName }) { pack ->
                            IconPackRow(
                                label = pack.label,
                                description = pack.packageName,
                                preview = pack.icon,
                                selected = pending == pack.packageName,
                                onClick = { pending = pack.packageName },
                            )
                        }
                    }
                }
            }

            // Sticky Apply
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = d.spaceMd)
                    .clip(RoundedCornerShape(50))
                    .background(if (applying) c.surfaceVariant else c.accent)
                    .clickable(enabled = !applying) {
                        // The flag is set before the coroutine starts, so the next recomposition
                        // disables the click and a quick second tap cannot launch a second
                        // `onApply`.
                        applying = true
                        scope.launch {
                            // A failing onApply is caught here. The screen resets applying and
                            // stays so the user can try again; only a successful apply navigates
                            // back, and a cancellation ends the coroutine without navigating.
                            val result = runCatching { onApply(pending) }
                            result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                            // This is reset on both success and failure, so after an error the
                            // button is usable again. On success it is cleared just before the
                            // screen navigates away.
                            applying = false
                            if (result.isSuccess) onBack()
                        }
                    }
                    .padding(vertical = d.spaceMd),
                contentAlignment = Alignment.Center,
            ) {
                // While applying, a small spinner and a label replace the Apply text. The
                // background has already switched to `surfaceVariant` in the modifier above.
                if (applying) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = c.accent,
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = stringResource(R.string.icons_applying),
                            style = KoreTheme.typography.label,
                            color = c.onSurface,
                            modifier = Modifier.padding(start = d.spaceSm),
                        )
                    }
                } else {
                    Text(
                        text = stringResource(R.string.icons_apply),
                        style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
                        color = c.onAccent,
                    )
                }
            }
        }
    }
}

/**
 * Draws one selectable option: a preview tile, a one-line label and a one-line description, plus a
 * check badge. Selection is shown by the accent border and the badge, and the row reports taps
 * through `onClick` without keeping any state of its own.
 */
@Composable
private fun IconPackRow(
    label: String,
    description: String,
    preview: androidx.compose.ui.graphics.ImageBitmap?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    // The border is always present; when the row is not selected it has zero width and a
    // transparent colour. Selecting a row therefore only changes the border's width and colour,
    // while the shape and padding stay the same.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(d.radiusLg))
            .background(c.surface)
            .border(
                if (selected) 2.dp else 0.dp,
                if (selected) c.accent else androidx.compose.ui.graphics.Color.Transparent,
                RoundedCornerShape(d.radiusLg),
            )
            .clickable(onClick = onClick)
            .padding(d.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(d.iconSizeLarge)
                .clip(RoundedCornerShape(d.radiusMd))
                .background(c.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // A null preview, which the system default row always passes, shows a muted grid icon
            // in the tile instead of an image.
            if (preview != null) {
                // The pack's `ImageBitmap` is drawn through a `BitmapPainter` at the large icon
                // size, filling the rounded tile.
                Image(
                    painter = BitmapPainter(preview),
                    contentDescription = stringResource(R.string.cd_icon_pack_preview),
                    modifier = Modifier.size(d.iconSizeLarge),
                )
            } else {
                Icon(
                    TablerIcons.LayoutGrid,
                    contentDescription = null,
                    tint = c.onSurfaceMuted,
                    modifier = Modifier.size(d.iconSize),
                )
            }
        }
        Column(modifier = Modifier.weight(1f).padding(start = d.spaceMd)) {
            // The label is limited to one line, so long pack names are cut off at the row width
            // rather than growing the row.
            Text(
                text = label,
                style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                color = c.onSurface,
                maxLines = 1,
            )
            // The screen passes the package name here for packs and a fixed string for the default
            // row. It is also held to one line.
            Text(
                text = description,
                style = KoreTheme.typography.caption,
                color = c.onSurfaceMuted,
                maxLines = 1,
            )
        }
        // The spacer and the 24 dp accent circle with a check are composed only for the selected
        // row, so unselected rows give that width to the text column.
        if (selected) {
            Spacer(Modifier.size(d.spaceSm))
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(c.accent),
                contentAlignment = Alignment.Center,
            ) {
                Icon(TablerIcons.Check, contentDescription = null,
                    tint = c.onAccent, modifier = Modifier.size(15.dp))
            }
        }
    }
}
