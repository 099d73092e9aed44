package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import java.util.Date

// Draws one theme element on the studio canvas. When editable it can be selected and dragged;
// a selected element gets an outline and, unless the layout is locked, a resize handle.
@Composable
private fun StudioElementBox(
    element: ThemeElement,
    document: ThemeDocument,
    appMap: Map<String, AppInfo>,
    now: Date,
    weatherTempC: Int?,
    weatherDescription: String,
    editable: Boolean,
    selected: Boolean,
    canvasWidthPx: Float,
    canvasHeightPx: Float,
    onSelect: () -> Unit,
    onChange: (ThemeElement, Boolean) -> Unit,
    onGestureStart: () -> Unit,
    onGestureEnd: () -> Unit,
    onGestureCancel: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The pointer-input blocks are keyed only on id and lock state, so they keep running across
    // recompositions. Reading the latest element here keeps each drag delta adding to the current
    // position rather than the one captured when the gesture began.
    val latestElement by rememberUpdatedState(element)

    // graphicsLayer comes first so its transform covers the outline, the touch area and the
    // content. The trailing padding insets the content inside the 1.5 dp outline.
    Box(
        modifier = modifier
            .graphicsLayer { applyElementLayer(element, this) }
            .then(
                if (editable && selected) Modifier.border(1.5.dp, document.accent.light, RoundedCornerShape(12.dp)) else Modifier
            )
            .then(
                if (editable) Modifier
                    .clickable(onClick = onSelect)
                    .pointerInput(element.id, document.layoutLocked) {
                        // Keying on layoutLocked restarts this block when the lock changes. While
                        // locked, no drag is detected, but a click still selects.
                        if (document.layoutLocked) return@pointerInput
                        // Drag deltas are pixels and are divided by the canvas size, so positions
                        // are canvas fractions. A 50 px drag on a 1000 px-wide canvas adds 0.05 to
                        // x. Starting a drag also selects the element.
                        detectDragGestures(
                            onDragStart = {
                                onGestureStart()
                                onSelect()
                            },
                            onDragEnd = { onGestureEnd() },
                            onDragCancel = { onGestureCancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                val current = latestElement
                                onChange(
                                    current.copy(
                                        x = current.x + dragAmount.x / canvasWidthPx,
                                        y = current.y + dragAmount.y / canvasHeightPx
                                    ).normalized(),
                                    false
                                )
                            }
                        )
                    }
                else Modifier
            )
            .padding(if (editable && selected) 3.dp else 0.dp)
    ) {
        StudioElementContent(
            element = element,
            document = document,
            appMap = appMap,
            now = now,
            weatherTempC = weatherTempC,
            weatherDescription = weatherDescription,
            editable = editable,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onOpenSearch = onOpenSearch,
            modifier = Modifier.fillMaxSize()
        )

        if (editable && selected && !document.layoutLocked) {
            // The offset pushes the handle partly outside the bottom-end corner.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(8.dp, 8.dp)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(document.accent.light)
                    .border(2.dp, Color.White, CircleShape)
                    .pointerInput(element.id) {
                        // The resize handle changes width and height by the same pixel-to-fraction
                        // scaling. Its change is consumed so the gesture is not also handled as a
                        // move.
                        detectDragGestures(
                            onDragStart = { onGestureStart() },
                            onDragEnd = { onGestureEnd() },
                            onDragCancel = { onGestureCancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                val current = latestElement
                                onChange(
                                    current.copy(
                                        width = current.width + dragAmount.x / canvasWidthPx,
                                        height = current.height + dragAmount.y / canvasHeightPx
                                    ).normalized(),
                                    false
                                )
                            }
                        )
                    }
            )
        }
    }
}
