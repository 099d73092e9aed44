package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo

private val NeonPink = Color(0xFFFF3EA5)

private val NeonCyan = Color(0xFF2DE2E6)

/** App tile with a pink and a cyan glowing outline that brighten while pressed. */
@Composable
private fun NeonTile(
  info: AppInfo,
  onClick: (AppInfo) -> Unit,
  onLongClick: (AppInfo, Offset) -> Unit,
  modifier: Modifier = Modifier,
) {
  var pressed by remember { mutableStateOf(false) }
  val pressScale = pressScale(pressed)
  // Glow rests at 0.55 and animates to 1 over 160ms while pressed, so the fill alpha moves from
  // about 0.10 to 0.18.
  val glow by
    animateFloatAsState(
      targetValue = if (pressed) 1f else 0.55f,
      animationSpec = tween(160),
      label = "neonGlow",
    )
  Column(
    modifier =
      canvasAppGestures(
          modifier.graphicsLayer {
            // Scaling in the graphics layer leaves the measured size unchanged, so neighbouring
            // tiles do not shift.
            scaleX = pressScale
            scaleY = pressScale
          },
          info,
          onClick,
          onLongClick,
        ) {
          // The gesture callback sets this flag, which drives both the scale and the glow.
          pressed = it
        },
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Box(
      modifier =
        Modifier.size(62.dp).drawBehind {
          val corner = CornerRadius(18.dp.toPx())
          drawRoundRect(
            color = NeonPink.copy(alpha = glow * 0.18f),
            size = size,
            cornerRadius = corner,
          )
          drawRoundRect(
            color = NeonPink.copy(alpha = glow),
            cornerRadius = corner,
            style = Stroke(width = 2.dp.toPx()),
          )
          // The cyan ring is inset 3dp on every side, so it loses 6dp in each dimension (62dp box
          // gives a 56dp ring). Its 15dp radius is 18 minus 3, which keeps it concentric with the
          // pink outline.
          drawRoundRect(
            color = NeonCyan.copy(alpha = glow * 0.7f),
            topLeft = Offset(3.dp.toPx(), 3.dp.toPx()),
            size = Size(size.width - 6.dp.toPx(), size.height - 6.dp.toPx()),
            cornerRadius = CornerRadius(15.dp.toPx()),
            style = Stroke(width = 1.dp.toPx()),
          )
        },
      contentAlignment = Alignment.Center,
    ) {
      AppIcon(info, 38.dp)
    }
    Text(
      text = info.label,
      modifier = Modifier.padding(top = 6.dp),
      color = NeonCyan,
      fontSize = 10.sp,
      fontFamily = FontFamily.Monospace,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}
