package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.IconShape
import kotlin.ranges.coerceIn

// Draws one app icon with an optional label; clicks are handled only when not editing.
@Composable
private fun StudioAppIcon(
    info: AppInfo,
    shape: IconShape,
    scale: Float,
    showLabel: Boolean,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    val iconShape = studioIconShape(shape)
    // Holds the latest layout coordinates so a long press can read the icon's current window
    // position; it stays null until the first layout pass.
    var bounds by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Width is 58 dp times scale, kept within 34..92 dp, so scale 2 gives 92 dp rather than 116
    // dp.
    Column(
        modifier = Modifier
            .width((58f * scale).coerceIn(34f, 92f).dp)
            .onGloballyPositioned { bounds = it }
            .then(
                if (editable) Modifier
                else Modifier.combinedClickable(
                    onClick = { onAppClick(info) },
                    onLongClick = {
                        // Report the icon's center in window coordinates, or zero if not yet laid out
                        val center = bounds?.boundsInWindow()?.center ?: Offset.Zero
                        onAppLongClick(info, center)
                    }
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon side is 42 dp times scale, kept within 25..74 dp, so scale 0.5 gives 25 dp rather
        // than 21 dp.
        val iconSize = (42f * scale).coerceIn(25f, 74f).dp
        val icon = info.icon
        if (icon != null) {
            // Keyed on the bitmap so the painter is rebuilt only when the icon changes.
            val painter = remember(icon) { BitmapPainter(icon) }
            Image(
                painter = painter,
                contentDescription = info.label,
                modifier = Modifier
                    .size(iconSize)
                    .clip(iconShape),
                contentScale = ContentScale.Fit
            )
        } else {
            // Placeholder keeps the same size and shape as a real icon, so an app without a bitmap
            // takes the same space.
            Box(
                modifier = Modifier
                    .size(iconSize)
                    .clip(iconShape)
                    .background(Color.White.copy(alpha = 0.24f))
            )
        }
        if (showLabel) {
            // Font is 9 sp times scale, kept within 7..14 sp, and held to one ellipsized line.
            Text(
                text = info.label,
                modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
                color = Color.White,
                fontSize = (9f * scale).coerceIn(7f, 14f).sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
