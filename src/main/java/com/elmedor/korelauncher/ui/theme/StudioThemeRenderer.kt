package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.theme.ThemeElement

/*
 * Lays out the app icons of a theme element in a grid of rows and columns.
 */
@Composable
private fun StudioAppGrid(
    element: ThemeElement,
    shape: IconShape,
    appMap: Map<String, AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier,
) {
    // Keys with no entry in appMap are dropped, so later apps move up to fill their cells.
    val icons = element.appKeys.mapNotNull { appMap[it] }
    // chunked throws IllegalArgumentException unless columns is at least 1. The last chunk may
    // hold fewer apps than columns.
    val rows = icons.chunked(element.columns)
    // Gap grows linearly with spacing, e.g. spacing 0 gives 2dp and spacing 1 gives 16dp.
    val space = (2f + element.spacing * 14f).dp
    Column(modifier = modifier.padding((element.spacing * 8f).dp), verticalArrangement = Arrangement.spacedBy(space)) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(space),
                verticalAlignment = Alignment.Top,
            ) {
                // Empty cells still take their share of the row so columns stay aligned.
                repeat(element.columns) { column ->
                    Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                        // getOrNull leaves the trailing cells of a short last row empty.
                        row.getOrNull(column)?.let { app ->
                            StudioAppIcon(app, shape, element.iconScale, element.showLabels, editable, onAppClick, onAppLongClick)
                        }
                    }
                }
            }
        }
    }
}
