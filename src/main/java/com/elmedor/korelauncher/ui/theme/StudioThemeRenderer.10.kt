package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import java.util.Date
import kotlinx.coroutines.delay

// Lays out the chosen theme page, keeps the clock state ticking, and wires the editing callbacks.
@Composable
fun StudioThemeCanvas(
    document: ThemeDocument,
    pageIndex: Int,
    apps: List<AppInfo>,
    weatherTempC: Int? = null,
    weatherDescription: String? = null,
    editable: Boolean = false,
    selectedElementId: String? = null,
    onSelectElement: (String) -> Unit = {},
    onElementChange: (ThemeElement, Boolean) -> Unit = { _, _ -> },
    onGestureStart: () -> Unit = {},
    onGestureEnd: () -> Unit = {},
    onGestureCancel: () -> Unit = {},
    onAppClick: (AppInfo) -> Unit = {},
    onAppLongClick: (AppInfo, Offset) -> Unit = { _, _ -> },
    onOpenSearch: () -> Unit = {},
    drawBackground: Boolean = true,
    drawDock: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // An out-of-range pageIndex falls back to the first page; an empty page list makes first()
    // throw.
    val page = document.pages.getOrNull(pageIndex) ?: document.pages.first()
    // Rebuilt only when the apps list changes; with duplicate keys the last app wins.
    val appByKey = remember(apps) { apps.associateBy { it.key } }
    val now = remember { mutableStateOf(Date()) }

    // Update the clock once per second.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the canvas leaves composition; delay
        // is the cancellation point.
        while (true) {
            setNow(now, Date())
            delay(1_000L)
        }
    }

    // The clip keeps elements dragged past the edge from drawing outside the canvas. The
    // background tap handler exists only in editable mode.
    BoxWithConstraints(
        modifier = modifier
            .clipToBounds()
            .then(if (editable) Modifier.clickable { clearSelection(onSelectElement) } else Modifier),
    ) {
        // Passing the box scope lets the content read the measured constraints.
        studioCanvasContent(
            drawBackground = drawBackground,
            document = document,
            page = page,
            drawDock = drawDock,
            apps = apps,
            editable = editable,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            appByKey = appByKey,
            weatherTempC = weatherTempC,
            weatherDescription = weatherDescription,
            selectedElementId = selectedElementId,
            onSelectElement = onSelectElement,
            onElementChange = onElementChange,
            onGestureStart = onGestureStart,
            onGestureEnd = onGestureEnd,
            onGestureCancel = onGestureCancel,
            onOpenSearch = onOpenSearch,
            now = now,
            scope = this,
        )
    }
}

private fun setNow(state: MutableState<Date>, now: Date) {
    state.value = now
}
