/*
 * Renders one page of a theme document as a composable canvas, placing each element by scaling its
 * fractional geometry to the measured canvas size. A loop that runs once per second refreshes a
 * shared clock timestamp, which every element box receives along with an app lookup keyed by
 * package name. Selection, edit and navigation callbacks pass through to each element box and to
 * the optional dock. The background is drawn first and the dock last, so elements paint above the
 * background and beneath the dock.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import java.util.Date
import kotlinx.coroutines.delay

@Composable
internal fun StudioThemeCanvas(
    document: ThemeDocument,
    pageIndex: Int,
    installedApps: List<AppInfo>,
    notificationCount: Int?,
    nextAlarmLabel: String,
    showBackground: Boolean,
    selectedElementId: String?,
    onSelectElement: (String?) -> Unit = {},
    onElementChange: (ThemeElement, Boolean) -> Unit = { _, _ -> },
    onShowWallpaper: () -> Unit = {},
    onShowDiscover: () -> Unit = {},
    onShowDrawer: () -> Unit = {},
    onAppClick: (AppInfo) -> Unit = {},
    onAppDrag: (AppInfo, Offset) -> Unit = { _, _ -> },
    onOpenNotificationShade: () -> Unit = {},
    showDockOverlay: Boolean = true,
    editingEnabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // pageIndex must lie within document.pages, or the list lookup throws.
    val page = document.pages[pageIndex]
    // Rebuilt only when installedApps changes; if two apps share a package name, the later one
    // wins the key.
    val appsByPackage = remember(installedApps) { installedApps.associateBy { it.packageName } }
    var clockNow by remember { mutableStateOf(Date()) }
    // The Unit key starts the loop once when the canvas enters composition, and it is cancelled
    // when the canvas leaves composition. Each assignment recomposes every reader of clockNow.
    LaunchedEffect(Unit) {
        while (true) {
            clockNow = Date()
            delay(1_000)
        }
    }
    // Tapping the empty canvas clears the current selection.
    BoxWithConstraints(modifier = modifier.clickable { onSelectElement(null) }) {
        // This is composed before the elements, so they layer on top of it.
        if (showBackground) {
            StudioThemeBackground(document.background, Modifier.matchParentSize())
        }
        // These Dp sizes drive offset and size; for example, element.x = 0.25 on a 400dp-wide
        // canvas gives a 100dp offset.
        val canvasWidth = maxWidth
        val canvasHeight = maxHeight
        // These pixel sizes are floored at 1, so a zero-sized layout never hands a zero dimension
        // to the element boxes.
        val canvasWidthPx = constraints.maxWidth.toFloat().coerceAtLeast(1f)
        val canvasHeightPx = constraints.maxHeight.toFloat().coerceAtLeast(1f)
        // Element geometry is stored as fractions of the canvas size.
        page.elements.forEach { element ->
            StudioElementBox(
                element,
                document,
                appsByPackage,
                clockNow,
                notificationCount,
                nextAlarmLabel,
                editingEnabled,
                element.id == selectedElementId,
                canvasWidthPx,
                canvasHeightPx,
                { onSelectElement(element.id) },
                onElementChange,
                onShowWallpaper,
                onShowDiscover,
                onShowDrawer,
                onAppClick,
                onAppDrag,
                onOpenNotificationShade,
                Modifier
                    .offset(x = canvasWidth * element.x, y = canvasHeight * element.y)
                    .size(width = canvasWidth * element.width, height = canvasHeight * element.height)
            )
        }
        // The dock needs both the caller's overlay flag and the document's own showDock setting.
        if (showDockOverlay && document.showDock) {
            StudioDock(
                document,
                installedApps,
                editingEnabled,
                onAppClick,
                onAppDrag,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 14.dp)
            )
        }
    }
}
