/*
 * Renders a weather card inside a home widget tile, picking a one-line bar layout or a stacked
 * column layout from the tile size. The caller supplies the fill and ink colours, and the muted
 * text colour is derived from both by koreWidgetMuted. When weather is null the card shows "--"
 * and the no-weather string. It also shows the sun icon then, because isRaining is only treated as
 * raining when it is exactly true.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Sun

/**
 * Weather content tile. Shows the current temperature, a sun or rain-cloud icon
 * (amber for sun, theme accent when raining) and a description; tiles with at
 * least two rows also show the humidity. Weather comes from [rememberWeather].
 */
internal val cardWidgetContent: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
    val weather = rememberWeather()
    val mute = koreWidgetMuted(fill, ink)
    val raining = weather?.isRaining == true
    val accent = KoreTheme.colors.accent
    val icon = if (raining) TablerIcons.CloudRain else TablerIcons.Sun
    val iconTint = if (raining) accent else Color(0xFFFFB300)

    if (size.isBar) {
        // Bar tiles lay out the icon, temperature and description left to right at fixed sizes,
        // unlike the column layout, which scales with the tile.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = iconTint)
            Spacer(Modifier.width(10.dp))
            CardValue(text = weather?.let { "${it.temperatureC}°" } ?: "--", color = ink, sizeSp = 20f)
            Spacer(Modifier.width(10.dp))
            CardTitle(text = weather?.description ?: stringResource(R.string.nwx_no_weather), color = mute)
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Wide tiles get a larger icon, 26dp instead of 20dp.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(if (size.isWide) 26.dp else 20.dp), tint = iconTint)
            // The weighted spacer takes all free height of the full-size column, so the icon stays
            // at the top and the temperature and description sit at the bottom.
            Spacer(Modifier.weight(1f))
            // The temperature starts at 30sp and is multiplied by the tile scale, called with
            // bounds 0.8 and 1.6; for example, a scale of 1.2 gives 36sp.
            CardValue(text = weather?.let { "${it.temperatureC}°" } ?: "--", color = ink, sizeSp = 30f * size.scale(min = 0.8f, max = 1.6f))
            CardTitle(text = weather?.description ?: stringResource(R.string.nwx_no_weather), color = mute)
            // Humidity needs both a second row of height and loaded weather, and the null check
            // lets weather.humidity be read directly below.
            if (size.rows >= 2 && weather != null) {
                Spacer(Modifier.height(6.dp))
                // The humidity number is passed as a format argument to the string resource rather
                // than joined into the text.
                Text(
                    text = stringResource(R.string.nwx_humidity_value, weather.humidity),
                    style = androidx.compose.ui.text.TextStyle(fontSize = 11.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium),
                    color = mute,
                )
            }
        }
    }
}
