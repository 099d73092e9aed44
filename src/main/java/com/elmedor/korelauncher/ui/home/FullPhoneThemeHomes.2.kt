package com.elmedor.korelauncher.ui.home

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import kotlin.ranges.coerceIn

// The paper notebook palette: the red margin line and the ink.
private val PaperMargin = Color(0xFFD94F3D)      // the red margin
private val Ink = Color(0xFF1F3A73)

/** A checklist row: a penned checkbox that ticks the app, followed by the
 *  app's icon and name, which carry the app's own click and long-click. */
@Composable
private fun ChecklistRow(
    app: AppInfo,
    ticked: Boolean,
    rowHeight: Dp,
    onTick: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    val view = LocalView.current
    // Set by the gesture modifier's callback; while true the whole row, checkbox included, is
    // shifted 4dp right.
    var panned by remember { mutableStateOf(false) }
    // A damping ratio of 0.55 is below 1, so the value bounces around its target in both
    // directions, 0 and 1.
    val tick by animateFloatAsState(
        if (ticked) 1f else 0f,
        spring(0.55f, 500f),
        label = "tick",
    )
    Row(
        Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .graphicsLayer { translationX = if (panned) 4.dp.toPx() else 0f },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 1) the checkbox — penned square with a stroked tick
        Box(
            Modifier
                .size(20.dp)
                .clip(RoundedCornerShape(3.dp))
                .clickable(onClick = {
                    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
                    onTick()
                })
                .drawBehind {
                    // Outline width is raw pixels, not dp, while the tick stroke is 3px.
                    val sw = 1.8f
                    drawRoundRect(Ink, style = Stroke(sw), cornerRadius = CornerRadius(3.dp.toPx()))
                    // Once unticking has settled at exactly 0 the path is skipped; a small
                    // overshoot below 0 is also skipped here.
                    if (tick > 0f) {
                        val p = Path().apply {
                            // Points are fractions of the box. A 20dp box at 40px gives (7.2,
                            // 20.8), then (16.8, 31.2), then (36, 4).
                            moveTo(size.width * 0.18f, size.height * 0.52f)
                            lineTo(size.width * 0.42f, size.height * 0.78f)
                            lineTo(size.width * 0.90f, size.height * 0.10f)
                        }
                        // The underdamped spring overshoots past 1 and below 0, so tick is clamped
                        // before it is used as alpha; the tick fades in rather than being drawn
                        // stroke by stroke.
                        drawPath(p, PaperMargin, tick.coerceIn(0f, 1f), Stroke(3f, cap = StrokeCap.Round))
                    }
                },
        )
        // 2) the app — icon + name
        Row(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .canvasAppGestures(app, onAppClick, onAppLongClick) { panned = it }
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(app, 22.dp)
            // A ticked app stays listed, shown faded and struck through.
            Text(
                text = app.label,
                modifier = Modifier.padding(start = 10.dp),
                color = if (ticked) Ink.copy(alpha = 0.45f) else Ink,
                fontSize = 20.sp,
                fontFamily = FontFamily.Serif,
                textDecoration = if (ticked) TextDecoration.LineThrough else null,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

    }
}
