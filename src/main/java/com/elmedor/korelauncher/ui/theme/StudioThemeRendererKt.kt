package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeElement

// Draws a numbered column of up to 12 apps belonging to a theme element,
// clickable and long-clickable unless the element is being edited.
@Composable
private fun StudioAppList(
    element: ThemeElement,
    appMap: Map<String, AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier
) {
    // Keys with no entry in appMap are dropped before the cap of 12, so missing apps leave no gaps
    // and up to 12 resolved apps are shown in appKeys order.
    val apps = element.appKeys.mapNotNull { appMap[it] }.take(12)

    // A spacing of 1 gives 8 dp above and below the list.
    Column(
        modifier = modifier.padding(vertical = (element.spacing * 8f).dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        // The number is zero-padded to two digits, so index 0 shows "01." and index 11 shows
        // "12.". Label size is iconScale × 13 clamped to 9–24 sp: 1.5 gives 19.5 sp and 2.0 gives
        // 24 sp.
        apps.forEachIndexed { index, app ->
            // Track bounds for precise long-click
            var bounds by remember { mutableStateOf<LayoutCoordinates?>(null) }

            // weight(1f) gives every row an equal share of the column height. The long-click
            // reports the row's centre in window coordinates, falling back to Offset.Zero before
            // the first layout. When editable, no click handling is attached at all.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onGloballyPositioned { bounds = it }
                    .then(
                        if (!editable) Modifier.combinedClickable(
                            onClick = { onAppClick(app) },
                            onLongClick = {
                                val pos = bounds?.boundsInWindow()?.center ?: Offset.Zero
                                onAppLongClick(app, pos)
                            }
                        ) else Modifier
                    )
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Index number
                Text(
                    text = "${(index + 1).toString().padStart(2, '0')}.",
                    color = Color(element.color).copy(alpha = 0.45f),
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                // App name
                Text(
                    text = app.label,
                    modifier = Modifier.padding(start = 10.dp),
                    color = Color(element.color),
                    fontSize = (element.iconScale * 13f).coerceIn(9f, 24f).sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }
    }
}
