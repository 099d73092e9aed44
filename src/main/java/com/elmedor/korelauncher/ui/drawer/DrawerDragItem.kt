package com.elmedor.korelauncher.ui.drawer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalHapticFeedback
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.LabelPosition
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.LocalLabelPosition
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * One cell of the continuous drawer grid: a tap opens the app; a long press shows its preview
 * ([onLongPressPreview]), released in place it asks for the menu ([onLongClick]), and dragged on
 * it lifts the app ([onDragStart], [onDragMove] with its window position, then [onDragEnd] or
 * [onDragCancel]). With [depthLayers] the rows sink back a little toward the grid's bottom edge;
 * with [wakeTurbulence] the cells sway while the grid scrolls. [pixelVisualActive] (the pixel-art
 * drawer) draws the labels above; with [pixelLayout] (its own layout) the icons are jumbo too.
 */
@Composable
fun DrawerDragItem(
    app: AppInfo,
    showLabel: Boolean,
    onClick: () -> Unit,
    onLongPressPreview: (Offset) -> Unit,
    onLongClick: (Offset) -> Unit,
    onLongPressDismiss: () -> Unit,
    onDragStart: (Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    gridState: LazyGridState,
    wakeTurbulence: Boolean,
    depthLayers: Boolean,
    pixelVisualActive: Boolean,
    pixelLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val lifted = remember { mutableStateOf(false) }
    val currentOnClick by rememberUpdatedState(onClick)
    val sway by animateFloatAsState(
        targetValue = if (wakeTurbulence && gridState.isScrollInProgress) 1f else 0f,
        label = "wake",
    )
    val dimens = KoreTheme.dimens
    val labelPosition = if (pixelVisualActive) LabelPosition.ABOVE else LocalLabelPosition.current
    CompositionLocalProvider(LocalLabelPosition provides labelPosition) {
        AppGridItem(
            app = app,
            showLabel = showLabel,
            onClick = onClick,
            onLongClick = onLongClick,
            interactive = false,
            iconSize = if (pixelLayout) dimens.gridIconSize * PIXEL_ICON_SCALE else null,
            modifier = modifier
                .onGloballyPositioned { coords.value = it }
                .graphicsLayer {
                    // Each cell sways its own way (by key), so the grid ripples rather than tilts.
                    rotationZ = sway * (if (app.key.hashCode() % 2 == 0) 3f else -3f)
                    if (depthLayers) {
                        // The grid keys its cells by app key, so the cell finds its own row offset.
                        val info = gridState.layoutInfo
                        val viewport = info.viewportSize.height.toFloat()
                        val y = info.visibleItemsInfo.firstOrNull { it.key == app.key }?.offset?.y
                        val sink = if (viewport > 0f && y != null) (y / viewport).coerceIn(0f, 1f) * 0.08f else 0f
                        scaleX = 1f - sink
                        scaleY = 1f - sink
                    }
                    // The lifted app is drawn by the drawer at the finger; its cell stays as a ghost.
                    alpha = if (lifted.value) 0.3f else 1f
                }
                // Outside the drag detector, so a long press released in place is the drag's alone.
                .pointerInput(app.key) { detectTapGestures(onTap = { currentOnClick() }) }
                .drawerDragItem(
                    haptics = LocalHapticFeedback.current,
                    onLongPressPreview = onLongPressPreview,
                    dragState = remember { mutableStateOf(Offset.Zero) },
                    travelledState = remember { mutableStateOf(0f) },
                    liftedState = lifted,
                    coordsState = coords,
                    startWindowState = remember { mutableStateOf(Offset.Zero) },
                    onDragEnd = { lifted.value = false; onDragEnd() },
                    onLongClick = onLongClick,
                    onLongPressDismiss = onLongPressDismiss,
                    onDragCancel = { lifted.value = false; onDragCancel() },
                    onDragStart = onDragStart,
                    onDragMove = onDragMove,
                ),
        )
    }
}

/** How much larger the pixel drawer's own layout draws its icons. */
internal const val PIXEL_ICON_SCALE = 1.4f
