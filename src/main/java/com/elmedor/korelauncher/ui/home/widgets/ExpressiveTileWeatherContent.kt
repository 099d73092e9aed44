/*
 * Shows the current weather as a vertically centred, left-aligned column: a condition icon, a
 * large temperature and an uppercase condition label, all sized by the factor u from unitScale. A
 * null result from rememberWeather is handled as no data.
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

/**
 * Weather — current temperature set large, condition label below;
 * shows "—" while no weather is available.
 */
@Composable
fun ExpressiveTileWeatherContent(
    size: KoreWidgetSize,
    fill: Color,
    ink: Color,
) {
    val u = unitScale(size.minEdge, 168f)
    val info = rememberWeather()
    val numeral = numeralColor(fill)
    val muted = koreWidgetMuted(fill, ink)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null info and a false isRaining both fall through to the sun icon.
        Icon(
            imageVector = if (info?.isRaining == true) TablerIcons.CloudRain else TablerIcons.Sun,
            contentDescription = null,
            modifier = Modifier.size((28f * u).dp),
            tint = numeral,
        )
        Spacer(Modifier.height((6f * u).dp))
        // With no info the numeral is a dash; otherwise temperatureC gets a degree sign, so 21
        // renders as "21°".
        TileNumeral(if (info == null) "—" else "${info.temperatureC}°", u, numeral, size = 42f)
        if (info != null) {
            // This is uppercased with the default locale, so the same description can render
            // differently depending on the device language.
            TileLabel(info.description.uppercase(Locale.getDefault()), u, muted, sizeSp = 9f)
        }
    }
}
