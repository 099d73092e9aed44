/*
 * Shows a screen for managing pairs of apps: a list of saved pairs that launches both apps of a
 * pair on tap, and a two-step picker for creating a new pair. AppPairsScreen keeps its own state,
 * a step counter and the first app picked, and swaps its whole content between the pair list and
 * AppPicker. Completed picks go out through onCreate, while launching, removal and going back are
 * handed to the caller's callbacks. AppIcon draws each app's bitmap or a blank box of the same
 * size, and CircleIconButton gives the header buttons one round style.
 */
package com.elmedor.korelauncher.ui.pairs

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppPair
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.LayoutColumns
import compose.icons.tablericons.Plus
import compose.icons.tablericons.X

/**
 * Each pair arrives as a Triple of the stored AppPair and the two AppInfo entries already resolved
 * for it, so this composable never looks apps up itself; apps is the full list offered in the
 * picker.
 */
@Composable
fun AppPairsScreen(
    pairs: List<Triple<AppPair, AppInfo, AppInfo>>,
    apps: List<AppInfo>,
    onLaunch: (AppInfo, AppInfo) -> Unit,
    onCreate: (AppInfo, AppInfo) -> Unit,
    onRemove: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Held with remember rather than rememberSaveable, so a half-finished pick is lost when the
    // composition is recreated, for example on a configuration change.
    var step by remember { mutableStateOf(0) } // 0=list, 1=pick first, 2=pick second
    // Holds the first app between the two picker steps and is cleared whenever the flow ends, by
    // finishing or by backing out.
    var pending by remember { mutableStateOf<AppInfo?>(null) }

    // Any non-zero step replaces the whole screen with the picker, and the same AppPicker serves
    // both steps with only the title changed.
    if (step > 0) {
        AppPicker(
            title = stringResource(if (step == 1) R.string.pairs_pick_first else R.string.pairs_pick_second),
            apps = apps,
            onPick = { app ->
                if (step == 1) {
                    pending = app
                    step = 2
                } else {
                    // Picking A and then B calls onCreate(A, B). The picker does not leave out the
                    // first app, so picking it again passes it as both arguments. The reset below
                    // runs even if pending is null, in which case no pair is created.
                    pending?.let { onCreate(it, app) }
                    pending = null
                    step = 0
                }
            },
            onBack = { step = 0; pending = null }
        )
        // Returning here stops the list from being composed under the picker while a pick is in
        // progress.
        return
    }

    Column(modifier = modifier.fillMaxSize().padding(horizontal = dimens.spaceLg)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircleIconButton(TablerIcons.ArrowLeft, onBack)
            Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceLg)) {
                Text(
                    stringResource(R.string.pairs_title),
                    color = colors.onBackground,
                    style = KoreTheme.typography.titleLarge
                )
                Text(
                    stringResource(R.string.pairs_subtitle),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption
                )
            }
            // Starts the creation flow at the first pick; the button on the empty state below does
            // the same.
            CircleIconButton(TablerIcons.Plus) { step = 1 }
        }

        if (pairs.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    TablerIcons.LayoutColumns,
                    null,
                    modifier = Modifier.size(48.dp),
                    tint = colors.onSurfaceMuted
                )
                Text(
                    stringResource(R.string.pairs_empty),
                    modifier = Modifier.padding(top = dimens.spaceMd),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.body
                )
                // clip comes before background so the accent fill takes the rounded shape, and
                // RoundedCornerShape(50) is a percentage that gives fully round ends. The padding
                // after clickable lies inside the touch area, so the whole pill responds to a tap.
                Text(
                    stringResource(R.string.empty_pairs_action),
                    modifier = Modifier
                        .padding(top = dimens.spaceLg)
                        .clip(RoundedCornerShape(50))
                        .background(colors.accent)
                        .clickable { step = 1 }
                        .padding(horizontal = dimens.spaceXl, vertical = dimens.spaceSm),
                    color = colors.onAccent,
                    style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(bottom = dimens.space2xl),
                verticalArrangement = Arrangement.spacedBy(dimens.spaceSm)
            ) {
                // Rows are keyed by the pair id, so each row keeps its identity when another pair
                // is removed. The ids must be unique within the list, as LazyColumn rejects
                // duplicate keys.
                items(pairs, key = { it.first.id }) { (pair, a, b) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(dimens.radiusMd))
                            .background(colors.surface)
                            .clickable { onLaunch(a, b) }
                            .padding(dimens.spaceMd),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AppIcon(a)
                        Text(
                            "   +   ",
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.label
                        )
                        AppIcon(b)
                        Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd)) {
                            Text(
                                "${a.label} + ${b.label}",
                                color = colors.onSurface,
                                style = KoreTheme.typography.body,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        // The remove icon has its own clickable nested inside the row's clickable,
                        // so a tap on it removes the pair by id instead of launching it.
                        Icon(
                            TablerIcons.X,
                            contentDescription = stringResource(R.string.pairs_remove),
                            modifier = Modifier
                                .padding(start = dimens.spaceSm)
                                .size(dimens.iconSize)
                                .clickable { onRemove(pair.id) },
                            tint = colors.onSurfaceMuted
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lists the given apps alphabetically and reports the tapped one through onPick. The X button
 * calls onBack, which in AppPairsScreen cancels the whole flow rather than going back one step.
 */
@Composable
private fun AppPicker(
    title: String,
    apps: List<AppInfo>,
    onPick: (AppInfo) -> Unit,
    onBack: () -> Unit
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Lowercasing makes the order ignore case, so "apple" sorts before "Zoom". sortedBy is stable,
    // so labels that match keep their input order. The list is sorted again on every
    // recomposition.
    val sorted = apps.sortedBy { it.label.lowercase() }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = dimens.spaceLg)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircleIconButton(TablerIcons.X, onBack)
            Text(
                title,
                modifier = Modifier.padding(start = dimens.spaceLg),
                color = colors.onBackground,
                style = KoreTheme.typography.titleLarge,
            )
        }
        LazyColumn(
            contentPadding = PaddingValues(bottom = dimens.space2xl),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceXs)
        ) {
            // Keyed by each app's key, which must be unique across apps for the same reason as the
            // pair ids above.
            items(sorted, key = { it.key }) { app ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(dimens.radiusMd))
                        .clickable { onPick(app) }
                        .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(app)
                    Text(
                        app.label,
                        modifier = Modifier.padding(start = dimens.spaceMd),
                        color = colors.onSurface,
                        style = KoreTheme.typography.body,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

@Composable
internal fun AppIcon(app: AppInfo, modifier: Modifier = Modifier) {
    val dimens = KoreTheme.dimens
    val icon = app.icon
    if (icon != null) {
        // The bitmap is scaled into a square of appIconSize. Its content description is null
        // because the label text beside it already names the app.
        Image(BitmapPainter(icon), null, modifier.size(dimens.appIconSize))
    } else {
        // Keeps the row layout stable when no icon is loaded
        Box(modifier.size(dimens.appIconSize))
    }
}

/**
 * A 44dp circle on the surface colour, clickable over its whole area, with a decorative icon
 * centred inside it.
 */
@Composable
private fun CircleIconButton(icon: ImageVector, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(colors.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, null, modifier = Modifier.size(dimens.iconSize), tint = colors.onSurface)
    }
}

@Composable
private fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier, tint: Color) {
    // The fully qualified name sends this call to the material3 Icon rather than back into this
    // function. All four arguments are passed on unchanged, so callers in this file must supply a
    // modifier and a tint.
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
}
