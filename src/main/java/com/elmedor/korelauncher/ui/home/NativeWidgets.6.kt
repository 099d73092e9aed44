/*
 * Draws a fixed weather preview for the home screen: a sun icon, a hard-coded temperature and a
 * localized label, plus a divider and two stat rows only when there is room. BoxWithConstraints
 * reads the incoming bounds once, and the icon size, text size and detail branch all follow from
 * that one check, so the compact and full layouts always change together.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Droplet
import compose.icons.tablericons.Sun

// Static weather preview content: temperature on the left, detail stats on the right
// when the available space is large enough.
@Composable
internal fun WeatherPreviewContent(dimens: KoreDimens, colors: KoreColors) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Both bounds must be strictly larger, so a 300 by 110 dp slot stays compact because its
        // height only equals the limit.
        val showDetails = maxWidth > 240.dp && maxHeight > 110.dp
        val iconSize = if (showDetails) 40.dp else 34.dp
        // The full layout uses a 40 dp icon with 44 sp text, and the compact one uses 34 dp with
        // 34 sp.
        val temperatureSize = if (showDetails) 44.sp else 34.sp

        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With details shown, this column and the stats column split the width left after the
            // divider equally, and without them this column fills the row.
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Icon(
                    imageVector = TablerIcons.Sun,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = Color(0xFFFFB300)
                )
                // The weighted spacer takes all spare height, pinning the icon to the top and the
                // temperature and label to the bottom.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "22°",
                    color = colors.onBackground,
                    fontSize = temperatureSize,
                    fontWeight = FontWeight.Bold
                )
                // A single line keeps the label from wrapping and pushing the temperature out of a
                // short compact slot.
                Text(
                    text = stringResource(R.string.nw_weather),
                    color = colors.onSurfaceMuted,
                    maxLines = 1,
                    style = KoreTheme.typography.label
                )
            }
            if (showDetails) {
                // Acts as a thin vertical rule covering 70 percent of the height, in the muted
                // color at low alpha.
                Box(
                    modifier = Modifier
                        .padding(horizontal = dimens.spaceMd)
                        .width(1.dp)
                        .fillMaxHeight(0.7f)
                        .background(colors.onSurfaceMuted.copy(alpha = 0.22f))
                )
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // These stats are fixed values, not live readings.
                    WeatherStat(TablerIcons.Droplet, "54%", stringResource(R.string.nw_humidity))
                    Spacer(Modifier.size(dimens.spaceMd))
                    WeatherStat(TablerIcons.Sun, stringResource(R.string.nw_no_rain), stringResource(R.string.nw_today))
                }
            }
        }
    }
}
