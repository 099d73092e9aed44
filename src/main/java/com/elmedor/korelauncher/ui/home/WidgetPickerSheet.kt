/*
 * Builds the widget chooser UI: a bottom sheet with search and an inline provider list, plus a
 * grouped list that has no sheet. Both public composables call the suspend loader once through
 * produceState and show a spinner while the result is null. A loader exception becomes an empty
 * list. Expansion is kept per group in a state map keyed by group.key, and an expanded group shows
 * a pager carousel whose add button passes the current entry's provider info to onPick. Each page
 * tries a live RemoteViews preview inside an AppWidgetHostView, then falls back to a bitmap
 * preview or an empty box of the same size.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.Search
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Widget list grouped by provider app. Each app header toggles to reveal the app's widget carousel
 * below it.
 */
@Composable
fun SystemWidgetGroups(
    groupsLoader: suspend () -> List<WidgetAppGroup>,
    onPick: (AppWidgetProviderInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // With no keys, the producer runs once while this composable stays in composition. Null means
    // still loading, and a thrown exception yields an empty list, so a failed load renders no
    // groups here.
    val groups by produceState<List<WidgetAppGroup>?>(null) {
        value = runCatching { groupsLoader() }.getOrDefault(emptyList())
    }
    // Remembered across recompositions but lost when this composable leaves composition. A key
    // that was never toggled counts as collapsed.
    val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }

    Column(modifier = modifier.fillMaxWidth()) {
        when (val resolved = groups) {
            null -> {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(dimens.spaceLg),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = colors.accent) }
            }
            else -> {
                resolved.forEach { group ->
                    val expanded = expandedGroups[group.key] == true
                    AppSectionHeader(
                        group = group,
                        expanded = expanded,
                        onToggle = { expandedGroups[group.key] = !expanded },
                    )
                    if (expanded) {
                        // Keyed on onPick, so the wrapper lambda keeps its identity across
                        // recompositions while onPick is unchanged. It depends on nothing else, so
                        // the remembered slot it lands in inside the loop does not matter.
                        val add = remember(onPick) { { entry: WidgetEntry -> onPick(entry.info) } }
                        WidgetEntryCarousel(
                            entries = group.entries,
                            onAdd = add,
                            modifier = Modifier.padding(bottom = dimens.spaceLg),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one group's entries as a swipeable pager with a label, span text, page dots and an add
 * button. All of these follow the pager's current page.
 */
@Composable
private fun WidgetEntryCarousel(
    entries: List<WidgetEntry>,
    onAdd: (WidgetEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Needed because with no entries lastIndex is -1, and coerceIn(0, -1) below would throw
    // IllegalArgumentException.
    if (entries.isEmpty()) return
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { entries.size })
    val lastIndex = entries.lastIndex
    // Re-runs when the entry count changes, for example when a search narrows the list. If the
    // pager sat on page 4 and only 2 entries remain, it snaps to page 1.
    LaunchedEffect(entries.size) {
        if (pagerState.currentPage > lastIndex) pagerState.scrollToPage(lastIndex)
    }
    // Covers the frames before the effect above has scrolled. For currentPage 4 and lastIndex 1
    // this gives 1, so entries[currentIndex] stays in range.
    val currentIndex = pagerState.currentPage.coerceIn(0, lastIndex)
    // The label, span text and add button all read this entry, so the button adds whatever page
    // the pager currently reports.
    val currentEntry = entries[currentIndex]

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusXl))
            .background(colors.surfaceVariant.copy(alpha = 0.38f))
            .padding(dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp),
            pageSpacing = dimens.spaceMd,
        ) { page -> WidgetPreviewPage(entry = entries[page]) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = currentEntry.label,
                    color = colors.onSurface,
                    maxLines = 1,
                    style = KoreTheme.typography.body,
                )
                // Renders the entry's spans as, for example, "2 × 1".
                Text(
                    text = "${currentEntry.spanX} × ${currentEntry.spanY}",
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
            }
            WidgetPageIndicators(count = entries.size, current = currentIndex)
        }
        Button(
            onClick = { onAdd(currentEntry) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.onAccent,
            ),
        ) {
            Text(
                text = stringResource(R.string.widget_add_to_home),
                style = KoreTheme.typography.label,
                maxLines = 1,
            )
        }
    }
}

/**
 * Draws a sliding window of at most seven dots, with the current page drawn fully opaque.
 */
@Composable
private fun WidgetPageIndicators(count: Int, current: Int) {
    // A single page, or none, gets no indicator.
    if (count <= 1) return
    val colors = KoreTheme.colors
    val easing = remember { CubicBezierEasing(0.2f, 0f, 0f, 1f) }
    // The window starts three before current and is clamped so it always holds seven dots. For
    // count 12 and current 10, 7 is clamped to 5, so dots 5..11 show. For current 1, -2 is clamped
    // to 0, so dots 0..6 show.
    val start = if (count <= 7) 0 else (current - 3).coerceIn(0, count - 7)
    val end = if (count <= 7) count - 1 else start + 6
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (i in start..end) {
            // The target is 1 only for the current page, and the animation eases each dot between
            // 0 and 1.
            val active = if (i == current) 1f else 0f
            val dotScale by animateFloatAsState(
                targetValue = active,
                animationSpec = tween(durationMillis = 140, easing = easing),
                label = "widgetPageIndicator$i",
            )
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .graphicsLayer { alpha = 0.35f + (0.65f * dotScale) }
                    .clip(CircleShape)
                    .background(colors.onSurface),
            )
        }
    }
}

/**
 * Searchable accordion picker. Provider rows expand inline; a single matching provider auto-expands and
 * hides the chevron. Picking never auto-dismisses the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WidgetPickerSheet(
    groupsLoader: suspend () -> List<WidgetAppGroup>,
    initialExpandedPackage: String?,
    onPick: (AppWidgetProviderInfo) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Opens straight to full height with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val groups by produceState<List<WidgetAppGroup>?>(null) {
        value = runCatching { groupsLoader() }.getOrDefault(emptyList())
    }
    // An empty query means no filtering. Whitespace-only input is treated as empty after trimming
    // below.
    var query by remember { mutableStateOf("") }
    // Unlike the plain list, a missing key here falls back to matching initialExpandedPackage.
    val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.surface,
        dragHandle = {},
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg)
                .padding(bottom = dimens.spaceXl),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        ) {
            Text(
                text = stringResource(R.string.widget_picker_all_title),
                color = colors.onSurface,
                style = KoreTheme.typography.titleLarge,
            )

            // Search appears only once more than one group has loaded. While loading, null counts
            // as 0.
            if ((groups?.size ?: 0) > 1) {
                WidgetSearchField(query = query, onQueryChange = { query = it })
            }

            when (val resolved = groups) {
                null -> Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(dimens.spaceXl),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = colors.accent) }
                else -> {
                    if (resolved.isEmpty()) {
                        Text(
                            text = stringResource(R.string.widget_picker_empty),
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.body,
                        )
                    } else {
                        // Matching ignores case and surrounding spaces. Kotlin's lowercase() uses
                        // the invariant locale.
                        val trimmed = query.trim().lowercase()
                        val filtered = if (trimmed.isEmpty()) {
                            resolved
                        } else {
                            // A match on the app label keeps the group with all its entries.
                            // Otherwise only entries whose labels match are kept, and groups left
                            // with none are dropped. For query "clock", an app labelled "Clock"
                            // keeps every widget, while "Tools" with "World clock" and "Timer"
                            // keeps only "World clock".
                            resolved.mapNotNull { group ->
                                if (group.appLabel.lowercase().contains(trimmed)) group
                                else group.entries
                                    .filter { it.label.lowercase().contains(trimmed) }
                                    .takeIf { it.isNotEmpty() }
                                    ?.let { group.copy(entries = it) }
                            }
                        }
                        // Reached when the group list is not empty but the query excludes every
                        // group.
                        if (filtered.isEmpty()) {
                            Text(
                                text = stringResource(R.string.widget_picker_no_results),
                                modifier = Modifier.padding(vertical = dimens.spaceLg),
                                color = colors.onSurfaceMuted,
                                style = KoreTheme.typography.body,
                            )
                        } else {
                            // The chevron, and the ability to toggle, only exist when more than
                            // one group is visible after filtering.
                            val showChevron = filtered.size != 1
                            // A single provider match is always expanded and its header can't be toggled;
                            // an active query expands every matching provider.
                            LazyColumn(
                                modifier = Modifier.heightIn(max = 680.dp),
                                verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                            ) {
                                filtered.forEach { group ->
                                    val expanded = when {
                                        !showChevron || trimmed.isNotEmpty() -> true
                                        else -> expandedGroups[group.key]
                                            ?: (group.packageName == initialExpandedPackage)
                                    }
                                    // The prefixes keep the header and carousel keys of the same
                                    // group distinct inside the LazyColumn.
                                    item(key = "provider:${group.key}") {
                                        AppSectionHeader(
                                            group = group,
                                            expanded = expanded,
                                            showChevron = showChevron,
                                            onToggle = {
                                                if (showChevron) {
                                                    // Stores the inverse of the shown state. While a
                                                    // query forces the group open, a tap stores false,
                                                    // which only becomes visible once the query is
                                                    // cleared.
                                                    expandedGroups[group.key] = !expanded
                                                }
                                            },
                                        )
                                    }
                                    if (expanded) {
                                        // key includes entries.size ⇒ invalidate the pager (and its internal
                                        // current-page state) when the carousel content changes size during search.
                                        item(key = "carousel:${group.key}:${group.entries.size}") {
                                            WidgetEntryCarousel(
                                                entries = group.entries,
                                                onAdd = { entry -> onPick(entry.info) },
                                                modifier = Modifier.padding(bottom = dimens.spaceMd),
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sizes one pager page's preview to the widget's span ratio, centred in the space the page leaves.
 */
@Composable
private fun WidgetPreviewPage(entry: WidgetEntry) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The ratio is spanX over spanY, with spanY at least 1, clamped to 0.25..4. A 4×2 widget gives
    // 2.0, and 5×1 gives 5, which is clamped to 4.
    val aspect = (entry.spanX.toFloat() / entry.spanY.coerceAtLeast(1)).coerceIn(0.25f, 4f)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surface)
            .padding(dimens.spaceMd),
        contentAlignment = Alignment.Center,
    ) {
        // Takes the largest box of that ratio that fits. With maxWidth 320dp, maxHeight 276dp and
        // ratio 0.5, the width is min(320, 138) = 138dp and the height is 276dp.
        val previewWidth = minOf(maxWidth, maxHeight * aspect)
        WidgetVisualPreview(
            entry = entry,
            modifier = Modifier.size(width = previewWidth, height = previewWidth / aspect),
        )
    }
}

/**
 * Tappable row with the provider's badged app icon, label and widget count. The chevron is
 * optional.
 */
@Composable
private fun AppSectionHeader(
    group: WidgetAppGroup,
    expanded: Boolean,
    showChevron: Boolean = true,
    onToggle: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    // Reloads when group.key changes and runs in the composition's coroutine context without
    // switching dispatchers. The value stays null until loaded, and any lookup failure is caught,
    // leaving the grey tile empty. The icon is badged for group.profile and drawn at no more than
    // 112×112 pixels.
    val appIcon by produceState<ImageBitmap?>(initialValue = null, group.key) {
        value = runCatching {
            val drawable = context.packageManager.getApplicationIcon(group.packageName)
            context.packageManager.getUserBadgedIcon(drawable, group.profile).toImageBitmap(112, 112)
        }.getOrNull()
    }
    val chevronSpec = tween<Float>(
        durationMillis = 160,
        easing = remember { CubicBezierEasing(0.2f, 0f, 0f, 1f) },
    )
    // Turns the right-pointing chevron by 90 degrees when the group is expanded.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 90f else 0f,
        animationSpec = chevronSpec,
        label = "widgetProviderChevron",
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusLg))
            .clickable(onClick = onToggle)
            .padding(horizontal = dimens.spaceSm, vertical = dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showChevron) {
            Icon(
                imageVector = TablerIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier
                    .size(dimens.iconSize)
                    .rotate(chevronRotation),
                tint = colors.onSurfaceMuted,
            )
        }
        Box(
            modifier = Modifier
                .padding(start = if (showChevron) dimens.spaceSm else 0.dp)
                .size(42.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(colors.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            appIcon?.let { bitmap ->
                Image(
                    painter = BitmapPainter(bitmap),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = group.appLabel,
                color = colors.onSurface,
                maxLines = 1,
                style = KoreTheme.typography.body,
            )
            Text(
                text = "${group.entries.size} ${stringResource(R.string.widget_picker_all_title).lowercase()}",
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.caption,
            )
        }
    }
}

/**
 * Single-line search box with a hint that shows only while the text is empty.
 */
@Composable
private fun WidgetSearchField(query: String, onQueryChange: (String) -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.Search,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = colors.onSurfaceMuted,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = dimens.spaceSm),
            contentAlignment = Alignment.TopStart,
        ) {
            // The Box stacks the hint under the text field, and the hint is dropped as soon as any
            // character is typed.
            if (query.isEmpty()) {
                Text(
                    text = stringResource(R.string.widget_picker_search_hint),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.body,
                )
            }
            // Each keystroke reaches the caller through onQueryChange, and filtering recomputes
            // from that state. The Search IME action only sets the keyboard key.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                cursorBrush = SolidColor(colors.accent),
            )
        }
    }
}

/**
 * Loads a RemoteViews preview and a bitmap preview for the entry's provider, then prefers the live
 * view.
 */
@Composable
private fun WidgetVisualPreview(entry: WidgetEntry, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val density = context.resources.displayMetrics.densityDpi
    val info = entry.info
    val provider = info.provider
    val profile = info.profile

    // Both loads run on Dispatchers.IO at the same time, and each restarts when the provider or
    // profile changes.
    val remoteViews by produceState<RemoteViews?>(initialValue = null, provider, profile) {
        value = withContext(Dispatchers.IO) { loadRemotePreview(info, context) }
    }

    val bitmap by produceState<ImageBitmap?>(initialValue = null, provider, profile) {
        value = withContext(Dispatchers.IO) { loadBitmapPreview(info, context, density) }
    }

    val resolved = remoteViews
    when {
        // The bitmap is passed along as the fallback for when the live view cannot render.
        resolved != null -> RemoteViewsPreview(info, resolved, bitmap, modifier)
        // The !! is needed because a delegated state property cannot be smart-cast after the null
        // check.
        bitmap != null -> Image(
            painter = BitmapPainter(bitmap!!),
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.Fit,
        )
        else -> Box(modifier)
    }
}

/**
 * Embeds the RemoteViews in an AppWidgetHostView and switches permanently to the bitmap, or an
 * empty box, once the live view is found to fail or to be empty.
 */
@Composable
private fun RemoteViewsPreview(
    info: AppWidgetProviderInfo,
    views: RemoteViews,
    bitmap: ImageBitmap?,
    modifier: Modifier,
) {
    // Reset whenever the provider or views change, so a new preview gets a fresh attempt.
    val remoteReady = remember(info.provider, views) { mutableStateOf(false) }

    if (remoteReady.value) {
        if (bitmap != null) {
            Image(
                painter = BitmapPainter(bitmap),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Fit,
            )
        } else {
            Box(modifier)
        }
        // Returning here drops the AndroidView from composition, so the host view is discarded.
        return
    }

    AndroidView(
        factory = { ctx ->
            FrameLayout(ctx).apply {
                // Turned off on both containers so widget content that draws past its bounds is
                // not cut off by them.
                clipChildren = false
                clipToPadding = false
                val hv = runCatching {
                    AppWidgetHostView(ctx).apply {
                        setAppWidget(-1, info)
                        setPadding(0, 0, 0, 0)
                        clipChildren = false
                        clipToPadding = false
                        updateAppWidget(views)
                        // Must follow updateAppWidget so the inflated children exist to be made
                        // non-interactive. Only views present at this moment are affected.
                        disablePreviewInteraction()
                    }
                }.getOrNull()
                if (hv == null) {
                    // Posted so the state write happens after the factory returns rather than
                    // during view creation.
                    post { remoteReady.value = true }
                } else {
                    addView(
                        hv,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        ),
                    )
                    // Waits one message-loop turn for the host view to add content. If it still
                    // has no children, the bitmap fallback takes over.
                    hv.post {
                        if (hv.childCount == 0) remoteReady.value = true
                    }
                }
            }
        },
        modifier = modifier,
        update = { root ->
            val hv = root.getChildAt(0) as? AppWidgetHostView
            if (hv == null) {
                // Without the expected host view as first child, the live preview is abandoned.
                root.post { remoteReady.value = true }
            } else {
                // Rebinds the existing host view when recomposition supplies new info or views.
                // Any exception switches to the fallback.
                runCatching {
                    hv.setAppWidget(-1, info)
                    hv.updateAppWidget(views)
                    hv.disablePreviewInteraction()
                }.onFailure { root.post { remoteReady.value = true } }
            }
        },
    )
}

/**
 * Walks the view and all current descendants depth-first, clearing click, long-click and focus on
 * each.
 */
private fun View.disablePreviewInteraction() {
    isClickable = false
    isLongClickable = false
    isFocusable = false
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            getChildAt(index).disablePreviewInteraction()
        }
    }
}

/**
 * Rasterises a drawable at its intrinsic size, scaled down to fit the given bounds, and returns it
 * as a Compose bitmap.
 */
internal fun Drawable.toImageBitmap(maxWidth: Int, maxHeight: Int): ImageBitmap {
    // Drawables without an intrinsic size report -1, so each dimension is forced to at least 1
    // pixel.
    val width = intrinsicWidth.coerceAtLeast(1)
    val height = intrinsicHeight.coerceAtLeast(1)
    // The cap of 1 means images are only shrunk. A 224×224 icon with a 112×112 limit gets scale
    // 0.5, while a 48×48 icon stays at 48.
    val scale = minOf(1f, maxWidth.coerceAtLeast(1) / width.toFloat(), maxHeight.coerceAtLeast(1) / height.toFloat())
    val scaledWidth = (width * scale).toInt().coerceAtLeast(1)
    val scaledHeight = (height * scale).toInt().coerceAtLeast(1)
    // ARGB_8888 keeps the alpha channel, so transparent icon corners stay transparent.
    val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Copy the bounds: getBounds() may hand back the drawable's own Rect, which setBounds overwrites.
    val previousBounds = Rect(bounds)
    setBounds(0, 0, scaledWidth, scaledHeight)
    draw(canvas)
    // Restores the saved bounds so other users of the same drawable keep drawing at their own
    // size.
    bounds = previousBounds
    return bitmap.asImageBitmap()
}
