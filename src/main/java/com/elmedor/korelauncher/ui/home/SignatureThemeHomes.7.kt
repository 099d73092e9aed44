package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

// One station on the transit line: a stop marker, the app icon, its label and a STOP/TERMINUS tag.
@Composable
private fun TransitStation(
    info: AppInfo,
    last: Boolean,
    line: Color,
    bg: Color,
    rail: Color,
    ink: Color,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit
) {
    Row(
        Modifier.fillMaxWidth().height(54.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A fixed 52dp column keeps markers aligned from station to station.
        Box(
            Modifier.width(52.dp).fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // The last station gets a larger solid disc in the rail colour. Every other station
            // gets a bg-coloured ring with a rail dot inside.
            Box(
                Modifier.size(if (last) 22.dp else 18.dp).clip(CircleShape)
                    .background(if (last) rail else bg),
                contentAlignment = Alignment.Center
            ) {
                if (!last) Box(Modifier.size(9.dp).clip(CircleShape).background(rail))
            }
        }
        // The 4dp vertical padding comes before clip and background, so each pill is inset and
        // leaves a gap between stacked stations. The horizontal padding comes after, so it pads
        // the content instead. Corners are tight on the marker side and round on the far end.
        Row(
            Modifier.weight(1f).fillMaxHeight().padding(vertical = 4.dp)
                .clip(RoundedCornerShape(4.dp, 22.dp, 22.dp, 4.dp))
                .background(ink)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 34dp icon fits the 46dp left after 54dp minus 2×4dp padding.
            AppGridItem(
                info,
                false,
                { onClick(info) },
                { offset -> onLongClick(info, offset) },
                Modifier.size(34.dp),
                iconSize = 34.dp,
                itemPadding = 0.dp
            )
            // weight(1f) with one-line ellipsis pushes the STOP/TERMINUS tag to the far end and
            // keeps it visible for long labels.
            Text(
                info.label,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
                color = rail,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.4.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                if (last) "TERMINUS" else "STOP",
                color = line,
                fontSize = 8.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.2.sp
            )
        }
    }
}
