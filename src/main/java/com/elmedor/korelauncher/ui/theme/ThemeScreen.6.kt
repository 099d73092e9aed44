package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.ui.home.FullPhoneThemePreview
import com.elmedor.korelauncher.ui.home.fullPhoneThemeIds

import coil3.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Draws the preview of a theme: a full-phone preview, a preview image, or a
// gradient card with a clock, a grid of app icons and a small indicator bar.

@Composable
private fun ThemePreviewArt(
    preset: ThemePreset,
    previewApps: List<AppInfo>,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val previewResId = rememberThemePreviewRes(preset.id)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Full-phone presets take precedence, even when a preview resource also exists.
        if (preset.id in fullPhoneThemeIds) {
            FullPhoneThemePreview(
                presetId = preset.id,
                apps = previewApps,
                modifier = Modifier.matchParentSize(),
            )
            return@Box
        }
        // A resource id of 0 means there is no preview image, so the gradient card is drawn
        // instead.
        if (previewResId != 0) {
            AsyncImage(
                model = previewResId,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize(),
            )
            return@Box
        }

        // An empty swatch list falls back to a dark-gray-to-black gradient.
        val brush = Brush.linearGradient(
            colors = preset.swatches.map { Color(it) }.takeIf { it.isNotEmpty() }
                ?: listOf(Color.DarkGray, Color.Black),
        )
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(brush),
        ) {
            // The time is remembered with no key, so it is formatted once when this card enters
            // composition and does not advance afterwards. "h:mm" gives a 12-hour time with no
            // AM/PM marker, e.g. 9:05.
            val timeStr = remember { SimpleDateFormat("h:mm", Locale.getDefault()).format(Date()) }
            val clockStyle = KoreTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = if (compact) 18.sp else 32.sp,
            )
            Column(
                modifier = Modifier
                    .matchParentSize()
                    .padding(if (compact) 8.dp else 14.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = timeStr,
                    color = Color.White,
                    style = clockStyle,
                    modifier = Modifier.padding(top = if (compact) 6.dp else 18.dp),
                )
                val iconShape = RoundedCornerShape(if (compact) 5.dp else 8.dp)
                val iconSize = if (compact) 14.dp else 24.dp
                // At most eight apps are shown. The list is recomputed only when previewApps
                // changes.
                val shownApps = remember(previewApps) { previewApps.take(8) }
                Column(
                    verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The first row holds apps 0 to 3 and the second holds apps 4 to 7. With 5
                    // apps, the second row has one icon and three placeholders.
                    val rows = listOf(
                        shownApps.take(4),
                        shownApps.drop(4).take(4),
                    )
                    rows.forEach { rowApps ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each row always draws four slots, so the grid stays 4 by 2. A
                            // missing app or an app with a null icon gets a translucent
                            // placeholder of the same size.
                            repeat(4) { index ->
                                val icon = rowApps.getOrNull(index)?.icon
                                if (icon != null) {
                                    // Remembering the painter per icon keeps a new BitmapPainter
                                    // from being built on every recomposition.
                                    Image(
                                        painter = remember(icon) { BitmapPainter(icon) },
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(iconSize)
                                            .clip(iconShape),
                                    )
                                } else {
                                    Box(
                                        modifier = Modifier
                                            .size(iconSize)
                                            .clip(iconShape)
                                            .background(Color.White.copy(alpha = 0.75f)),
                                    )
                                }
                            }
                        }
                    }
                    // This is the bar below the grid: 90% of the width, with CircleShape giving it
                    // rounded pill ends.
                    Box(
                        modifier = Modifier
                            .padding(top = if (compact) 2.dp else 6.dp)
                            .fillMaxWidth(0.9f)
                            .height(if (compact) 18.dp else 34.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.22f)),
                    )
                }
            }
        }
    }
}
