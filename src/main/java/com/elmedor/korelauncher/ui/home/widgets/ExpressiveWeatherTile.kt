/*
 * Renders a weather tile from rememberWeather(), and multiplies every icon size, spacing and text
 * size by a factor from unitScale(size.width, REF_BAR_W). When no weather result is available, the tile
 * shows a sun icon and a dash instead of a temperature, and it leaves out both the description and
 * the right-hand column. The numeral and muted colors are worked out from the fill color, while
 * ink goes straight to the stat rows.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.elmedor.korelauncher.R
import compose.icons.TablerIcons
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Sun
import java.util.Locale

// Weather tile: condition icon, temperature and description; tiles of three or more
// columns add a humidity and a rain row.
internal object ExpressiveWeatherTile {
    val INSTANCE: @Composable (KoreWidgetSize, Color, Color) -> Unit = { size, fill, ink ->
        val scale = unitScale(size.width, REF_BAR_W)
        val w = rememberWeather()
        val numeral = numeralColor(fill)
        val muted = koreWidgetMuted(fill, ink)
        Row(
            Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                Modifier.weight(1f)
            ) {
                // The rain icon needs both a loaded result and isRaining to be true. Anything
                // else, including having no data, falls back to the sun.
                val condIcon =
                    if (w != null && w.isRaining) TablerIcons.CloudRain else TablerIcons.Sun
                Icon(
                    condIcon,
                    null,
                    Modifier.size(Dp(44f * scale)),
                    numeral
                )
                Spacer(
                    Modifier.height(Dp(10f * scale))
                )
                // For example, a temperatureC of 21 reads "21°". With no data, an em dash keeps
                // the numeral slot filled.
                val temp =
                    if (w != null) "${w.temperatureC}\u00b0" else "\u2014"
                TileNumeral(
                    temp,
                    scale,
                    numeral,
                    82f
                )
                if (w != null) {
                    // The description is uppercased with the device's default locale, so casing
                    // follows the user's language rules.
                    TileLabel(w.description.uppercase(Locale.getDefault()), scale, muted, 14f)
                }
            }
            // Both columns have weight 1f, so when this column appears the left one shrinks to
            // half the row. On narrower tiles, or without data, the left column takes the whole
            // width.
            if (w != null && size.cols >= 3) {
                Column(
                    Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Center
                ) {
                    WeatherStatRow(
                        stringResource(R.string.nw_humidity),
                        "${w.humidity}%",
                        scale,
                        ink,
                        muted
                    )
                    // This gap scales with the tile like the other spacings, giving 16dp at a
                    // scale of 1.
                    Spacer(
                        Modifier.height(Dp(16f * scale))
                    )
                    // Rain is shown as a localized yes or no string chosen from isRaining, not as
                    // a measured amount.
                    val rainLabel = stringResource(R.string.nwx_xp_rain)
                    val rainValue = stringResource(
                        if (w.isRaining) R.string.nwx_xp_yes else R.string.nwx_xp_no
                    )
                    WeatherStatRow(
                        rainLabel,
                        rainValue,
                        scale,
                        ink,
                        muted
                    )
                }
            }
        }
    }
}
