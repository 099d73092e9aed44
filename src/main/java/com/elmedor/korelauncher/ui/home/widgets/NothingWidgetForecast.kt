/*
 * Draws a weather widget showing a sun or rain icon and the temperature in dot-matrix text, using
 * a single row for tiny or bar sizes and a stacked column otherwise. The weather from
 * rememberWeather may be null, in which case the temperature reads "--" and the description falls
 * back to a string resource. Humidity appears only when the widget spans two or more rows and
 * weather is present.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import compose.icons.TablerIcons
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Sun

@Composable
internal fun NothingWidgetForecast(size: KoreWidgetSize, fill: Color, ink: Color) {
    // The weather may be null, so every later read uses a safe call and shows a placeholder
    // instead.
    val weather = rememberWeather()
    val muted = koreWidgetMuted(fill, ink)
    val temperature = weather?.temperatureC
    // Comparing to true turns a null weather into false, so the sun icon is the default.
    val rain = weather?.isRaining == true

    // Tiny and bar sizes get one row: icon, an 8 dp gap, then the temperature taking the rest of
    // the width.
    if (size.isTiny || size.isBar) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Rain is tinted with the ink colour, while sun uses NothingInk.red.
            Icon(
                imageVector = if (rain) TablerIcons.CloudRain else TablerIcons.Sun,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (rain) ink else NothingInk.red,
            )
            Spacer(Modifier.width(8.dp))
            // A temperatureC of 21 renders as "21°", and a null temperature gives "--".
            DotMatrixText(
                text = temperature?.let { "$it°" } ?: "--",
                color = ink,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = if (rain) TablerIcons.CloudRain else TablerIcons.Sun,
                    contentDescription = null,
                    modifier = Modifier.size(if (size.isWide) 22.dp else 18.dp),
                    tint = if (rain) ink else NothingInk.red,
                )
                Spacer(Modifier.width(8.dp))
                DotLabel(
                    weather?.description ?: stringResource(R.string.nwx_no_weather),
                    muted,
                    sizeSp = if (size.isWide) 12f else 10f,
                )
            }
            Spacer(Modifier.height(6.dp))
            // weight(1f) lets the temperature fill the column height left over after the icon row,
            // the spacers and any humidity label.
            DotMatrixText(
                text = temperature?.let { "$it°" } ?: "--",
                color = ink,
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
            // The null check also smart-casts the local weather, so humidity is read without a
            // safe call.
            if (size.rows >= 2 && weather != null) {
                Spacer(Modifier.height(4.dp))
                DotLabel(
                    stringResource(R.string.nwx_humidity_value, weather.humidity),
                    muted,
                    sizeSp = if (size.isWide) 12f else 10f,
                )
            }
        }
    }
}
