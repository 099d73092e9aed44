package com.elmedor.korelauncher.ui.drawer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

/**
 * One drawer cell: the app's icon with its label when [showLabel]. A tap opens the app; a long
 * press asks for its menu at the press position.
 */
@Composable
fun AppItem(
    app: AppInfo,
    showLabel: Boolean,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    AppGridItem(
        app = app,
        showLabel = showLabel,
        onClick = { onClick(app) },
        onLongClick = { onLongClick(app, it) },
        modifier = modifier,
    )
}
