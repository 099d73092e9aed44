package com.elmedor.korelauncher.ui.drawer

import android.os.SystemClock
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How long the lifted item must rest at a pager edge before the page flips. */
private const val EDGE_FLIP_DELAY_MS = 600L

/** The share of the pager's width, at each side, that counts as its edge. */
private const val EDGE_FRACTION = 0.08f

/**
 * The drawer in pages of [columns] × [rows] apps. A long press and drag lifts an app: the grid
 * reorders under it as it moves, it flips pages at the pager's edges, and on release the new
 * order goes to [onReorder]. Dragged above the pages, the app leaves the drawer for home
 * ([onDropOnHome]). A long press released without a drag asks for the app's menu.
 */
@Composable
internal fun PagedAppGrid(
    apps: List<AppInfo>,
    columns: Int,
    rows: Int,
    showLabels: Boolean,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit,
    onReorder: (List<String>) -> Unit,
    onDropOnHome: (AppInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    val perPage = (columns * rows).coerceAtLeast(1)
    // The order shown while dragging; a new list from the store starts it afresh.
    val items = remember(apps) { apps.toMutableStateList() }
    val pageCount = ((items.size + perPage - 1) / perPage).coerceAtLeast(1)
    val pagerState = rememberPagerState { pageCount }
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    val pagerBounds = remember { mutableStateOf<Rect?>(null) }
    val edgeSince = remember { mutableStateOf<Long?>(null) }
    val draggingKey = remember { mutableStateOf<String?>(null) }
    val touch = remember { mutableStateOf(Offset.Zero) }
    // The order at the lift, until the drop: see the slots below.
    val atLift = remember { mutableStateOf<List<AppInfo>?>(null) }
    val dimens = KoreTheme.dimens
    val iconHalf = with(LocalDensity.current) { (dimens.gridIconSize / 2).roundToPx() }
    // Above the pages is home: the drop leaves the drawer there.
    val overHome = { pagerBounds.value?.let { touch.value.y < it.top } == true }

    val rootOrigin = remember { mutableStateOf(Offset.Zero) }
    Box(modifier.onGloballyPositioned { rootOrigin.value = it.boundsInWindow().topLeft }) {
        // Every page stays composed, so the lifted app's gesture lives on while other pages show.
        HorizontalPager(
            state = pagerState,
            beyondViewportPageCount = pageCount,
            modifier = Modifier.fillMaxSize().onGloballyPositioned { pagerBounds.value = it.boundsInWindow() },
        ) { page ->
            Column(Modifier.fillMaxSize()) {
                repeat(rows) { row ->
                    Row(Modifier.weight(1f).fillMaxWidth()) {
                        repeat(columns) { col ->
                            val index = page * perPage + row * columns + col
                            val shown = items.getOrNull(index)
                            // While an app is lifted, each slot keeps the gesture of the app it held at
                            // the lift: the drag detector restarts when its app changes, which would
                            // end the drag as the apps move under it.
                            val app = atLift.value?.getOrNull(index) ?: shown
                            Box(Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                                if (app != null && shown != null) {
                                    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
                                    AppGridItem(
                                        app = shown,
                                        showLabel = showLabels,
                                        onClick = {},
                                        onLongClick = {},
                                        interactive = false,
                                        modifier = Modifier
                                            .onGloballyPositioned { coords.value = it }
                                            // The lifted app leaves a gap where it will land.
                                            .alpha(if (draggingKey.value == shown.key) 0.3f else 1f)
                                            // The tap detector sits outside the drag one, so a long
                                            // press released in place is the drag's alone.
                                            .pagedAppGridTapGesture(onClick, app)
                                            .pagedAppGridDrag(
                                                haptics = haptics,
                                                onLongPressPreview = { _, _ -> },
                                                app = app,
                                                dragState = remember { mutableStateOf(Offset.Zero) },
                                                travelledState = remember { mutableStateOf(0f) },
                                                liftedState = remember { mutableStateOf(false) },
                                                coordsState = coords,
                                                startWindowState = remember { mutableStateOf(Offset.Zero) },
                                                onLongClick = onLongClick,
                                                isOverHomeZone = overHome,
                                                onDragEnd = { onDropOnHome(app) },
                                                onReorder = { keys -> atLift.value = null; onReorder(keys) },
                                                items = items,
                                                onDragCancel = {
                                                    atLift.value = null
                                                    items.clear()
                                                    items.addAll(apps)
                                                },
                                                edgeSinceState = edgeSince,
                                                draggingKeyState = draggingKey,
                                                onLongPressDismiss = {},
                                                onDragStart = { _, at ->
                                                    atLift.value = items.toList()
                                                    touch.value = at
                                                },
                                                onDragMove = { touch.value = it },
                                                pagerState = pagerState,
                                                pageCount = pageCount,
                                                coroutineScope = scope,
                                                pagerBoundsState = pagerBounds,
                                                columns = columns,
                                                perPage = perPage,
                                            ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The lifted app follows the finger over every page.
        items.firstOrNull { it.key == draggingKey.value }?.let { lifted ->
            val origin = rootOrigin.value
            KoreAppIconImage(
                lifted,
                Modifier
                    .offset {
                        IntOffset(
                            (touch.value.x - origin.x).roundToInt() - iconHalf,
                            (touch.value.y - origin.y).roundToInt() - iconHalf,
                        )
                    }
                    .size(dimens.gridIconSize),
            )
        }
    }
}

/**
 * Ends a lifted drag at [touchWindow]: over home the app leaves the drawer ([onLeaveDrawer]) and
 * the grid goes back to the stored order ([onReset]); elsewhere the order [items] now shows is
 * kept ([onReorder]). Either way the edge timer and the dragged key are cleared.
 */
internal fun handleDrop(
    isOverHome: () -> Boolean,
    onLeaveDrawer: () -> Unit,
    onReorder: (List<String>) -> Unit,
    items: SnapshotStateList<AppInfo>,
    onReset: () -> Unit,
    edgeSinceState: MutableState<Long?>,
    draggingKeyState: MutableState<String?>,
    touchWindow: Offset,
) {
    edgeSinceState.value = null
    draggingKeyState.value = null
    // A drop with no place (the gesture never reported a position) changes nothing.
    if (touchWindow == Offset.Zero) {
        onReset()
    } else if (isOverHome()) {
        onLeaveDrawer()
        onReset()
    } else {
        onReorder(items.map { it.key })
    }
}

/**
 * Turns the page while the lifted item rests at the pager's left or right edge: the first touch
 * there starts a timer in [edgeSinceState]; after [EDGE_FLIP_DELAY_MS] the page turns and the
 * timer starts again, so a held item keeps paging. Leaving the edge stops the timer.
 */
internal fun edgeFlip(
    pagerState: PagerState,
    pageCount: Int,
    coroutineScope: CoroutineScope,
    pagerBoundsState: MutableState<Rect?>,
    edgeSinceState: MutableState<Long?>,
    touchWindow: Offset,
) {
    val bounds = pagerBoundsState.value ?: return
    val edge = bounds.width * EDGE_FRACTION
    val step = when {
        touchWindow.x <= bounds.left + edge -> -1
        touchWindow.x >= bounds.right - edge -> 1
        else -> 0
    }
    val target = pagerState.currentPage + step
    if (step == 0 || target !in 0 until pageCount) {
        edgeSinceState.value = null
        return
    }
    val now = SystemClock.uptimeMillis()
    val since = edgeSinceState.value
    if (since == null) {
        edgeSinceState.value = now
    } else if (now - since >= EDGE_FLIP_DELAY_MS) {
        edgeSinceState.value = now
        coroutineScope.launch { pagerState.animateScrollToPage(target) }
    }
}

/**
 * Moves the dragged item ([draggingKeyState]) in [items] to the cell under [touchWindow] on the
 * current page; the pager's bounds are split into equal cells, [columns] wide and
 * [perPage] / [columns] high. A touch outside the pager moves nothing.
 */
internal fun liveReorder(
    columns: Int,
    pagerState: PagerState,
    perPage: Int,
    items: SnapshotStateList<AppInfo>,
    pagerBoundsState: MutableState<Rect?>,
    draggingKeyState: MutableState<String?>,
    touchWindow: Offset,
) {
    val bounds = pagerBoundsState.value ?: return
    val key = draggingKeyState.value ?: return
    if (!bounds.contains(touchWindow) || items.isEmpty()) return
    val rows = (perPage / columns).coerceAtLeast(1)
    val col = ((touchWindow.x - bounds.left) / (bounds.width / columns)).toInt().coerceIn(0, columns - 1)
    val row = ((touchWindow.y - bounds.top) / (bounds.height / rows)).toInt().coerceIn(0, rows - 1)
    val to = (pagerState.currentPage * perPage + row * columns + col).coerceAtMost(items.lastIndex)
    val from = items.indexOfFirst { it.key == key }
    if (from >= 0 && from != to) items.add(to, items.removeAt(from))
}
