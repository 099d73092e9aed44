package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

@Composable
private fun TapeChannel(
    track: Int,
    app: AppInfo,
    oxide: androidx.compose.ui.graphics.Color,
    cream: androidx.compose.ui.graphics.Color,
    panel: androidx.compose.ui.graphics.Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(panel)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 22dp width keeps icons aligned across rows; track 3 renders "A3".
        Text(
            "A$track",
            modifier = Modifier.width(22.dp),
            color = oxide,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Black,
        )
        // Keyed on app and onAppClick, so the same lambda instance reaches AppGridItem across
        // recompositions until either changes.
        val clickHandler = remember(app, onAppClick) { { onAppClick(app) } }
        // Same keying as the click handler; the Offset from AppGridItem is forwarded unchanged
        // alongside app.
        val longHandler = remember(onAppLongClick, app) { { centre: Offset -> onAppLongClick(app, centre) } }
        AppGridItem(
            app = app,
            isHidden = false,
            onClick = clickHandler,
            onLongClick = longHandler,
            modifier = Modifier.size(32.dp),
            iconSize = 32.dp,
            padding = 0.dp,
        )
        // weight(1f) gives the label whatever width the fixed track tag, icon and meter leave, and
        // long names ellipsize on one line.
        Text(
            app.label,
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
            color = cream,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Bar heights run 6, 9, 12, 15 and 18dp, so the tallest fits the 48dp row. The meter is
        // 5×3dp plus 4×2dp gaps, 23dp wide, and never reflects any app state.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Level meter: five rising bars, the first three lit in the oxide colour.
            repeat(5) { i ->
                Box(
                    Modifier
                        .width(3.dp)
                        .height((6 + i * 3).dp)
                        .background(if (i < 3) oxide.copy(alpha = 0.85f) else cream.copy(alpha = 0.35f)),
                )
            }
        }
    }
}
