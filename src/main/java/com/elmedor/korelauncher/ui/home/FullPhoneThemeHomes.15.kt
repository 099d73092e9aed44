package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val PocketButton = Color(0xFF9A2257)

// Slightly tilted note card with italic serif text, up to three lines.
@Composable
private fun StickyNote(text: String, modifier: Modifier = Modifier) {
    // The rotation sits ahead of shadow so the shadow tilts with the card rather than staying
    // upright.
    Box(
        modifier
            .graphicsLayer { rotationZ = -4f }
 .shadow(6.dp, RoundedCornerShape(2.dp)).background(Color(0xFFFFE680)).padding(horizontal = 14.dp, vertical = 16.dp),
    ) {
        // Text past three lines is cut off rather than growing the note.
        Text(text, color = Color(0xFF3B3200), fontSize = 17.sp, fontStyle = FontStyle.Italic, fontFamily = FontFamily.Serif, maxLines = 3)
    }
}

// Circular button that shrinks and flattens its shadow while pressed, with a label below.
@Composable
private fun RoundButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One interaction source is shared with clickable below, so its press state drives both the
    // scale and the shadow depth. indication = null turns off the ripple, leaving only that
    // feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val scale = pressScale(pressed, 0.88f)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // graphicsLayer comes before shadow and background, so the circle and its shadow shrink
        // together instead of leaving a full-size shadow behind.
        Box(
            Modifier
                .size(54.dp)
                .graphicsLayer { scaleX = scale; scaleY = scale }
 .shadow(if (pressed) 1.dp else 5.dp, CircleShape).background(PocketButton, CircleShape).clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        )
        Text(label, Modifier.padding(top = 4.dp), color = Color(0xFF2C2B7A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
