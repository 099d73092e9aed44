package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

// Draws a single app row: a rounded, tinted strip holding an app
// icon tile and its label, with tap and long-tap handlers for the app.
@Composable
private fun SignalAppRow(
    info: AppInfo?,
    background: Color,
    foreground: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(68.dp)
            .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 8.dp, bottomStart = 8.dp, bottomEnd = 26.dp))
            .background(background)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A null app draws a blank row with no tap or long-tap handling.
        if (info != null) {
            // Editing is always off here, so taps and long taps go straight to the handlers.
            AppGridItem(
                app = info,
                isEditing = false,
                onClick = { onAppClick(info) },
                onLongClick = { position -> onAppLongClick(info, position) },
                modifier = Modifier.size(52.dp),
                iconSize = 46.dp,
                iconCornerRadius = 0.dp,
            )
        } else {
            // The spacer matches the 52dp icon tile, so an empty row keeps its label column
            // aligned with filled rows.
            Spacer(Modifier.size(52.dp))
        }
        // The weight claims only the width left after the tile, so a long label is cut to one
        // ellipsized line instead of widening the row. A null app gives an empty label.
        Text(
            text = info?.label ?: "",
            modifier = Modifier.weight(1f).padding(start = 4.dp),
            color = foreground,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
