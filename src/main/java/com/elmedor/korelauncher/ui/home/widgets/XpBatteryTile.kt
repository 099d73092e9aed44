/*
 * Draws a battery tile: the charge percentage as a large numeral with a smaller percent sign, a
 * charging-or-battery caption, and a rail filled to the charge fraction, with sizes multiplied by
 * a scale derived from the tile width.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import java.util.Locale

/** Kore XP battery — a hero charge percentage with an accent fill rail. */
internal val xpBatteryTile: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
    val s = unitScale(size.width, REF_TILE)
    val pct = rememberBatteryPercent()
    val charging = rememberCharging()
    val numeral = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)

    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.Start) {
        // Bottom alignment seats the percent sign and caption on the foot of the large numeral.
        Row(verticalAlignment = Alignment.Bottom) {
            TileNumeral("$pct", s, numeral, size = 46f)
            // At scale 1 this is 18sp text padded 6dp above the row's bottom.
            Text("%", style = TextStyle(numeral, fontSize = (18f * s).sp, fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(bottom = (6f * s).dp))
            // The weighted spacer takes the leftover width, pushing the caption to the right end.
            Spacer(Modifier.weight(1f))
            TileLabel(
                stringResource(if (charging) R.string.nwx_xp_charging else R.string.nwx_xp_battery)
                    .uppercase(Locale.getDefault()),
                s, muted,
            )
        }
        Spacer(Modifier.height((10f * s).dp))
        // The fraction is the percent over 100, so 73 fills 0.73 of the rail; the track is ink at
        // 14 percent alpha.
        TileRail(pct / 100f, s, ink.copy(alpha = 0.14f), numeral, Modifier.fillMaxWidth())
    }
}
