package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.ui.theme.interFamily

/**
 * When filled, the pill uses the accent fill with white text; otherwise ink at 12% alpha keeps it
 * subdued.
 */
@Composable
private fun SkylinePill(label: String, onClick: () -> Unit, filled: Boolean, ink: Color, accent: Color, modifier: Modifier = Modifier) {
    // Order matters: clip comes before background and clickable so the fill and ripple stay inside
    // the pill, and padding comes after clickable so the padded area is also tappable.
    // RoundedCornerShape(50) means 50 percent, so the ends are fully round.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(if (filled) accent else ink.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFamily,
            color = if (filled) Color.White else ink.copy(alpha = 0.85f), maxLines = 1)
    }
}

@Composable
private fun SkylineStat(icon: ImageVector, value: String, ink: Color, muted: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The null description leaves the icon decorative; the value text carries the meaning.
        Icon(icon, null, modifier = Modifier.size(14.dp), tint = muted)
        Spacer(Modifier.width(7.dp))
        Text(value, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = interFamily, color = ink.copy(alpha = 0.9f), maxLines = 1)
    }
}

@Composable
private fun SkylineStatEnd(value: String, label: String, ink: Color, muted: Color) {
    // fillMaxWidth with Arrangement.End pins the pair to the right edge of the parent.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Text(value, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = interFamily, color = ink.copy(alpha = 0.9f), maxLines = 1)
        Spacer(Modifier.width(6.dp))
        Text(": $label", fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily, letterSpacing = 0.6.sp, color = muted, maxLines = 1)
    }
}
