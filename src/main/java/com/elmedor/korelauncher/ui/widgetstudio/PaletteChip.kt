/*
 * Draws one palette option as a rounded, clickable text chip whose fill and text colours swap with
 * its selected flag.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A choice chip of the editor's palettes; [selected] draws it inverted, white with dark text. */
@Composable
internal fun PaletteChip(title: String, selected: Boolean = false, onClick: () -> Unit) {
    // Clip comes before background and clickable, so the fill and the touch ripple both keep the
    // 14dp corners. Padding comes after clickable, so the padded area can be tapped too.
    Text(
        title,
        color = if (selected) Color.Black else Color.White,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color.White else Color.White.copy(alpha = 0.1f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
