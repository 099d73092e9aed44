/*
 * Draws a home-screen tile that shows used storage as a large number beside an uppercased label,
 * with a rail below filled to the free share of the total. Sizes scale with the tile width against
 * REF_TILE, and the colors derive from the fill and ink passed in.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview

import java.util.Locale

@Composable
internal fun ExpressiveTileStorage(size: KoreWidgetSize, fill: Color, ink: Color) {
  val s = unitScale(size.width, REF_TILE)
  val preview = LocalNativeWidgetPreview.current
  // The preview shows fixed sample figures instead of reading the device's storage.
  val (used, total) = remember(preview) { if (preview) 96_000_000_000L to 256_000_000_000L else readStorage() }
  // Clamped at zero so that a used figure above the total cannot give a negative free amount or a
  // negative rail fill.
  val free = (total - used).coerceAtLeast(0L)
  val numeral = numeralColor(fill)
  val muted = koreWidgetMuted(fill, ink)
  Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
    Row(verticalAlignment = Alignment.Bottom) {
      TileNumeral("${formatGb(used)}", s, numeral, size = 34f)
      // Taking all leftover width pushes the label to the row's right edge.
      Spacer(Modifier.weight(1f))
      TileLabel(stringResource(R.string.nwx_xp_storage).uppercase(Locale.getDefault()), s, muted)
    }
    Spacer(Modifier.height((10f * s).dp))
    // With the preview figures, free is 160 of 256 GB, so the rail fills 0.625; a zero total gives
    // an empty rail instead of dividing by zero.
    TileRail(
      if (total > 0) free.toFloat() / total else 0f, s,
      trackColor = ink.copy(alpha = 0.14f), fillColor = numeral, modifier = Modifier.fillMaxWidth(),
    )
  }
}
