/*
 * Renders the battery widget body from the values returned by rememberBatteryPercent,
 * rememberCharging and rememberDeviceName. The widget size chooses between a one-row bar layout
 * and a stacked column layout. Both layouts share an accent-filled icon circle and pass the same
 * fraction and colors to drawTrack. Secondary labels use a muted tone that koreWidgetMuted derives
 * from the caller's fill and ink.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.BatteryCharging

/**
 * Battery widget. Bar sizes show icon, percentage and a horizontal track in one row.
 * Other sizes show the icon (plus the device name when 2+ columns wide), a big
 * percentage and, when 2+ rows tall, a charging/level label with a progress track.
 */
@Composable
internal fun PixelBatteryContent(size: KoreWidgetSize, fill: Color, ink: Color) {
    val battery = rememberBatteryPercent()
    val charging = rememberCharging()
    val device = rememberDeviceName()
    val muted = koreWidgetMuted(fill, ink)
    val iconTint = KoreTheme.colors.accent
    // Converts the percent to a 0–1 share, so 73 becomes 0.73, and both layouts pass it to
    // drawTrack.
    val fraction = battery / 100f

    if (size.isBar) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The bar layout uses fixed sizes (a 22dp circle with a 13dp icon), unlike the column
            // layout, which switches sizes on isWide.
            Box(Modifier.size(22.dp).clip(CircleShape).background(iconTint), contentAlignment = Alignment.Center) {
                Icon(TablerIcons.BatteryCharging, null, Modifier.size(13.dp), tint = Color.White)
            }
            Spacer(Modifier.width(10.dp))
            Text(
                text = "$battery%",
                color = ink,
                style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the track all the row width left after the icon, spacers and text.
            // The track base is ink at 14% alpha, and the accent color is passed as the level
            // color.
            Canvas(
                modifier = Modifier.weight(1f).height(10.dp),
            ) { drawTrack(fraction, ink.copy(alpha = 0.14f), iconTint) }
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(if (size.isWide) 30.dp else 26.dp).clip(CircleShape).background(iconTint),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.BatteryCharging, null,
                        Modifier.size(if (size.isWide) 18.dp else 15.dp), tint = Color.White,
                    )
                }
                // The device name appears only from 2 columns up. Its weight(1f) keeps a long name
                // within the width left beside the icon.
                if (size.cols >= 2) {
                    Spacer(Modifier.width(8.dp))
                    ExpressiveLabel(
                        text = device,
                        color = muted,
                        sizeSp = if (size.isWide) 13f else 11f,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // This weighted spacer takes all spare height, pinning the icon row to the top and
            // pushing the percentage and status block to the bottom.
            Spacer(Modifier.weight(1f))
            Text(
                text = "$battery%",
                color = ink,
                style = TextStyle(fontSize = (30f * size.scale(min = 0.80f, max = 1.90f)).sp, fontWeight = FontWeight.SemiBold),
                maxLines = 1,
            )
            if (size.rows >= 2) {
                // The charging flag picks between the charging text and the battery-level text,
                // and the string is resolved only for sizes at least 2 rows tall.
                val status = stringResource(if (charging) R.string.nwx_charging else R.string.nwx_battery_level)
                ExpressiveLabel(
                    text = status,
                    color = muted,
                    sizeSp = if (size.isWide) 12f else 10f,
                )
                Spacer(Modifier.height(8.dp))
                // This track spans the full width and is taller on wide sizes (12dp against 9dp),
                // with the same colors as the bar track.
                Canvas(
                    modifier = Modifier.fillMaxWidth().height(if (size.isWide) 12.dp else 9.dp),
                ) { drawTrack(fraction, ink.copy(alpha = 0.14f), iconTint) }
            }
        }
    }
}
