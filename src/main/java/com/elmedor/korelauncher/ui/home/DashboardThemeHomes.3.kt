package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.rememberAsyncImagePainter
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily

// ---- Shared primitives --------------------------------------------------------------------

// Circular avatar: the profile picture when one is set, otherwise the profile's initial.
@Composable
private fun ProfileAvatar(
    profile: ResolvedProfile,
    size: Dp,
    ringColor: Color,
    fallbackInk: Color,
    modifier: Modifier = Modifier,
) {
    // Clipping before the background keeps both the ring colour and the cropped image inside the
    // circle. The ring colour shows while the image loads, and stays if loading fails, since the
    // initial is not used as a fallback.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(ringColor),
        contentAlignment = Alignment.Center,
    ) {
        if (profile.avatarUri != null) {
            Image(
                painter = rememberAsyncImagePainter(profile.avatarUri),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The initial is sized at 40% of the diameter, so a 48.dp avatar gives 19.2.sp.
            // Because sp follows the user's font scale, the letter can outgrow the circle.
            Text(
                text = profile.initial,
                fontFamily = spaceGroteskFamily,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.4f).sp,
                color = fallbackInk,
            )
        }
    }
}

@Composable
private fun SkylineChip(text: String, ink: Color, filled: Boolean, accent: Color = Color.Transparent) {
    // Color.Transparent has zero RGB, so a filled chip without an accent renders near-black.
    val bg = if (filled) accent.copy(alpha = 0.9f) else ink.copy(alpha = 0.16f)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The text is always white, whatever ink is, and is cut to one line.
        Text(
            text = text,
            fontFamily = spaceGroteskFamily,
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp,
            color = Color.White,
            maxLines = 1,
        )
    }
}
