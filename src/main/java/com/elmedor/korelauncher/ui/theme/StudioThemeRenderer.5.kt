package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeDocument

// Dock renderer of the studio theme: picks the dock apps from the document's keys
// (falling back to the first four apps, at most six shown), then draws them in a
// framed, rounded row.
@Composable
private fun StudioDock(
    document: ThemeDocument,
    apps: List<AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier
) {
    // Rebuilt only when the app list changes. If two apps share a key, the last one wins.
    val byKey = remember(apps) { apps.associateBy { it.key } }
    // Keys with no matching app are dropped. If none match, the dock falls back to the first four
    // apps, and it never shows more than six.
    val docked = document.dockAppKeys.mapNotNull { byKey[it] }.ifEmpty { apps.take(4) }.take(6)
    // Example: dockCorner 0 gives 14dp and 0.5 gives 26dp. Values outside 0..1 are not clamped.
    val corner = (14 + document.dockCorner * 24).dp
    // Alpha for dockOpacity 0.5 is 0.41. The 0.08..0.78 clamp only bites when opacity is below
    // about -0.03 or above 1.1.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(corner))
            .background(Color.Black.copy((0.10f + document.dockOpacity * 0.62f).coerceIn(0.08f, 0.78f)))
            .border(1.dp, Color.White.copy(0.20f), RoundedCornerShape(corner))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dock icons are drawn at 82% of dockIconScale.
        docked.forEach { app ->
            StudioAppIcon(
                app,
                document.iconShape,
                document.dockIconScale * 0.82f,
                false,
                editable,
                onAppClick,
                onAppLongClick
            )
        }
    }
}
