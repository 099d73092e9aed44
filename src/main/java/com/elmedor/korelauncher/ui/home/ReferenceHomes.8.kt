package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.koreGlass
import java.util.Locale

// The navigation button: a clipped, bordered, clickable row
// holding an icon and an uppercased label.
@Composable
private fun NavigationButton(
    label: String,
    icon: ImageVector,
    palette: ReferencePalette,
    outlined: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // A 24dp corner is half the 48dp height, which gives the default button fully rounded ends.
    // Outlined buttons get nearly square 2dp corners.
    val shape = RoundedCornerShape(if (outlined) 2.dp else 24.dp)
    val shellModifier = if (outlined) {
        Modifier
            .border(2.dp, palette.outline, shape)
    } else {
        Modifier.koreGlass(shape = shape, tintAlpha = 0.2f)
            .border(1.dp, palette.outline, shape)
    }
    // Clip comes before clickable so the press ripple stays inside the shape. Padding comes after
    // clickable, so the whole 48dp row, padding included, responds to touch.
    Row(
        modifier = modifier
            .height(48.dp)
            .clip(shape)
            .then(shellModifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label text already names the button.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.text)
        Spacer(Modifier.width(8.dp))
        // Uppercasing follows the device's default locale, so the same label can render
        // differently from one locale to another.
        Text(
            label.uppercase(Locale.getDefault()),
            color = palette.text,
            fontSize = 11.sp,
            fontFamily = if (outlined) FontFamily.Monospace else FontFamily.Default,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp
        )
    }
}
