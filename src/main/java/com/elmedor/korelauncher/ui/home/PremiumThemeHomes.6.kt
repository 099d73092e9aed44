package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

private fun DrawScope.OrbitIndexHomeCanvasHalo(color: Color) {
    val haloColor = color.copy(alpha = 0.06f)
    // The radius exceeds half the width, so the halo spills past both side edges; a 400 px width
    // gives 288 px.
    val haloRadius = size.width * 0.72f
    val centerX = size.width * 0.5f
    val centerY = size.height * 0.29f
    drawCircle(
        color = haloColor,
        radius = haloRadius,
        center = androidx.compose.ui.geometry.Offset(centerX, centerY)
    )
}

private fun DrawScope.OrbitIndexHomeCanvasRings(color: Color) {
    // Outer orbital rings
    val center = androidx.compose.ui.geometry.Offset(size.width / 2f, size.height / 2f)
    // Radii scale with the shorter side so both rings fit on a non-square canvas; a 300 by 400 px
    // canvas gives 141 and 111 px.
    drawCircle(
        color = color.copy(alpha = 0.2f),
        radius = size.minDimension * 0.47f,
        center = center,
        style = Stroke(width = 2.dp.toPx())
    )
    drawCircle(
        color = color.copy(alpha = 0.1f),
        radius = size.minDimension * 0.37f,
        center = center,
        style = Stroke(width = 1.dp.toPx())
    )

    // Orbit dots
    drawCircle(
        color = color,
        radius = 5.dp.toPx(),
        center = androidx.compose.ui.geometry.Offset(size.width * 0.5f, size.height * 0.03f)
    )
    // Dot positions are fractions of width and height, not of the ring radius, so they sit on the
    // outer ring only on a square canvas. There the first dot is 0.47 from center and this one
    // about 0.46, from sqrt(0.46² + 0.06²).
    drawCircle(
        color = color.copy(alpha = 0.5f),
        radius = 3.dp.toPx(),
        center = androidx.compose.ui.geometry.Offset(size.width * 0.96f, size.height * 0.56f)
    )
}

@Composable
private fun PremiumAppTile(
    info: AppInfo?,
    tileColor: Color,
    labelColor: Color,
    shape: Shape,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit
) {
    // The fixed height holds the 56 dp tile, the 3 dp gap and one 9 sp label line.
    Column(
        modifier = Modifier
            .widthIn(min = 70.dp, max = 74.dp)
            .height(82.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(shape)
                .background(tileColor),
            contentAlignment = Alignment.Center
        ) {
            // A null app still draws the tile background and an empty label, so the slot keeps its
            // size.
            if (info != null) {
                AppGridItem(
                    app = info,
                    isSelected = false,
                    onClick = { onAppClick(info) },
                    onLongClick = { offset -> onAppLongClick(info, offset) },
                    modifier = Modifier.fillMaxSize(),
                    iconSize = 48.dp,
                    itemPadding = 0.dp
                )
            }
        }

        // One line with ellipsis keeps long labels from growing the tile.
        Text(
            text = info?.label.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 3.dp),
            color = labelColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
