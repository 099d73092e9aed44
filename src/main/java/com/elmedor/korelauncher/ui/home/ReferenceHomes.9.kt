package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo

/**
 * Part of the reference home screen: draws a single app tile with its icon,
 * label, and tap and long-press handling.
 */
@Composable
private fun ReferenceAppTile(
    app: AppInfo,
    palette: ReferencePalette,
    monochrome: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // Stays null until the first layout pass, so a long press before then falls back to the raw
    // press offset instead of the tile centre.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    Column(
        modifier = Modifier
            .width(64.dp)
            .onGloballyPositioned { coordinates = it }
            .pointerInput(app.key) {
                // Keyed on app.key, so the gesture detector restarts only when the tile shows a
                // different app.
                detectTapGestures(
                    onTap = { onAppClick(app) },
                    onLongPress = { offset ->
                        // Report the tile's centre in window space when its bounds are known.
                        val rect = coordinates?.boundsInWindow()
                        onAppLongClick(app, rect?.center ?: offset)
                    },
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes first so the filled background takes the rounded shape. The icon area
        // left inside the 42dp box is 26dp in monochrome (8dp padding per side) and 36dp otherwise
        // (3dp).
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(if (monochrome) CircleShape else RoundedCornerShape(13.dp))
                .then(
                    if (monochrome) Modifier.border(1.5.dp, palette.outline, CircleShape)
                    else Modifier.background(palette.cardAlt),
                )
                .padding(if (monochrome) 8.dp else 3.dp),
            contentAlignment = Alignment.Center,
        ) {
            val monochromeIcon = app.monochromeIcon
            val icon = app.icon
            // Monochrome mode falls back to the full-colour icon when no monochrome bitmap exists;
            // with neither bitmap the box stays empty.
            if (monochrome && monochromeIcon != null) {
                Image(
                    bitmap = monochromeIcon,
                    contentDescription = app.label,
                    modifier = Modifier.fillMaxSize(),
                    colorFilter = ColorFilter.tint(palette.text),
                )
            } else if (icon != null) {
                // Keyed on the bitmap so a new painter is built only when the icon instance
                // changes, not on every recomposition.
                val iconPainter = remember(icon) { BitmapPainter(icon) }
                Image(
                    painter = iconPainter,
                    contentDescription = app.label,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Limited to one ellipsized line so long labels cannot grow the tile beyond its fixed 64dp
        // width.
        Text(
            text = app.label,
            modifier = Modifier.fillMaxWidth(),
            color = palette.text,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = if (monochrome) FontFamily.Monospace else FontFamily.Default,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
