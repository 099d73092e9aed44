/*
 * Renders a weather tile as three slots spread from top to bottom: a glyph, a large temperature
 * numeral and a label block, all scaled from the tile width. The weather value may be null. Then
 * the glyph falls back to the sun, the numeral shows a dash and the label block stays empty.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import compose.icons.TablerIcons
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Sun

import java.util.Locale

/** XP weather tile: condition glyph, numeral temperature, description + humidity. */
internal object WeatherTileContent {
    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val scale = unitScale(size.width, 168f)
        val w = rememberWeather()
        val num = numeralColor(fill)
        val muted = koreWidgetMuted(fill, ink)
        Column(Modifier.fillMaxSize(), Arrangement.SpaceBetween, Alignment.Start) {
            // Shows the rain icon only when data exists and says it is raining; null data also
            // gets the sun.
            Icon(
                imageVector = if (w?.isRaining == true) TablerIcons.CloudRain else TablerIcons.Sun,
                contentDescription = null,
                modifier = Modifier.size((30f * scale).dp),
                tint = num,
            )
            TileNumeral(
                if (w == null) "\u2014" else "${w.temperatureC}\u00B0",
                scale,
                num,
                size = 48f,
            )
            // This column is always added, even when empty, so SpaceBetween still lays out three
            // children.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (w != null) {
                    TileLabel(w.description.uppercase(Locale.getDefault()), scale, muted, sizeSp = 10f)
                    Spacer(Modifier.height((4f * scale).dp))
                    TileLabel("${w.humidity}%", scale, muted, sizeSp = 12f)
                }
            }
        }
    }
}
