package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import java.util.Random

// Paper palette: faded ruled lines, one red margin.
private val PaperRule = Color(0xFF9DB4D8)
private val PaperMargin = Color(0xFFD94F3D)

// Ruled notebook page: horizontal rules, a double red margin line,
// three punched holes and a fixed scatter of paper specks.
private fun DrawScope.drawPaperGrid(lineHeight: Dp) {
    val step = lineHeight.toPx()
    // Rules start 3.2 steps down to leave a header band; a 24px step puts the first rule at
    // 76.8px, and none is drawn at the bottom edge.
    var y = 3.2f * step
    while (y < size.height) {
        drawLine(
            color = PaperRule.copy(alpha = 0.55f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = 1.2f,
        )
        y += step
    }

    val marginX = 58.dp.toPx()
    drawLine(
        color = PaperMargin.copy(alpha = 0.7f),
        start = Offset(marginX, 0f),
        end = Offset(marginX, size.height),
        strokeWidth = 2f,
    )
    // The offset is in pixels, not dp.
    val secondMarginX = marginX + 4f
    drawLine(
        color = PaperMargin.copy(alpha = 0.35f),
        start = Offset(secondMarginX, 0f),
        end = Offset(secondMarginX, size.height),
        strokeWidth = 1f,
    )

    val holeRadius = 9.dp.toPx()
    for (fraction in listOf(0.18f, 0.5f, 0.82f)) {
        val center = Offset(24.dp.toPx(), size.height * fraction)
        // The pale disc is 2px wider and drawn first, leaving a rim around the dark hole.
        drawCircle(color = Color(0xFFD9D1BC), radius = 2f + holeRadius, center = center)
        drawCircle(color = Color(0xFF2A2620), radius = holeRadius, center = center)
    }

    // Fixed seed so the speckle pattern is identical on every frame.
    val random = Random(3L)
    // Each speck draws radius, then x, then y from the seeded stream, so reordering these calls or
    // changing the count changes the whole pattern.
    repeat(260) {
        drawCircle(
            color = Color(0xFF8C7B55).copy(alpha = 0.05f),
            radius = 0.8f + random.nextFloat() * 1.6f,
            center = Offset(random.nextFloat() * size.width, random.nextFloat() * size.height),
        )
    }
}

// Pencil ring around a label, overshooting its bounds a little.
private fun DrawScope.drawPencilRing() {
    val path = Path()
    path.addOval(Rect(-10f, -4f, size.width + 12f, size.height + 6f))
    drawPath(
        path = path,
        color = PaperMargin.copy(alpha = 0.6f),
        style = Stroke(width = 2.2f),
    )
}

private fun SnapshotStateMap<String, Boolean>.toggle(info: AppInfo) {
    // A missing key counts as false, so the first toggle stores true.
    this[info.key] = !(this[info.key] ?: false)
}

@Composable
fun FullPhoneThemePreview(
    id: String,
    apps: List<AppInfo>,
    modifier: Modifier = Modifier,
) {
    // Becomes true after the first frame so the preview content is deferred.
    val ready by produceState(initialValue = false) {
        // Suspends until the next frame, so the first composition shows nothing.
        withFrameNanos { }
        value = true
    }

    BoxWithConstraints(modifier.clip(RoundedCornerShape(0.dp))) {
        // A new id discards the home's remembered state instead of reusing it.
        key(id) {
            if (ready) {
                FieldNotesHome(
                    installedApps = apps,
                    selectedIndex = 1,
                    clockText = "09:10",
                    onAppClick = {},
                    onAppLongClick = { _, _ -> },
                    onLockClick = {},
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
