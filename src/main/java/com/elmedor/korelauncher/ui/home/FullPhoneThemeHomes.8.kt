package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

private val NeonSkyTop = Color(0xFF12051F)
private val NeonPink = Color(0xFFFF3EA5)
private val NeonCyan = Color(0xFF2DE2E6)

// Soft radial glow hanging from the top centre of the canvas.
private fun DrawScope.drawWallGlow() {
    // The gradient and the circle share one centre and radius, so the glow fades to transparent
    // exactly at the circle's edge. Centred on the top edge, only the lower half shows. A height
    // of 800 gives a radius of 600.
    drawCircle(
        brush = Brush.radialGradient(listOf(Color(0x33FFD9A0), Color.Transparent),
            center = Offset(size.width / 2f, 0f), radius = size.height * 0.75f),
        radius = size.height * 0.75f, center = Offset(size.width / 2f, 0f),
    )
}

@Composable
private fun wallCaption(title: String, description: String, tempC: Int?, tint: Color) {
    // The background runs from the tint mixed 35% toward white, through the pure tint, to the tint
    // mixed 55% toward black.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(lerp(tint, Color.White, 0.35f), tint, lerp(tint, Color.Black, 0.55f)))),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, fontSize = 64.sp, fontWeight = FontWeight.Light, letterSpacing = (-2).sp, color = Color.White)
            // When this returns null, the caption shows the title alone.
            weatherLine(description, tempC)?.let {
                Text(it, fontSize = 13.sp, color = Color.White.copy(alpha = 0.85f))
            }
        }
    }
}

@Composable
private fun NeonButton(label: String, onClick: () -> Unit) {
    // Remembered, so clickable and the press state keep one source across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Scaling in graphicsLayer shrinks only the drawn button, not its layout slot.
    val scale = pressScale(pressed, 0.95f)
    // Gradient ring: the padded inner background leaves a 2dp neon border.
    Box(
        modifier = Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(NeonPink, Color(0xFF8A2BE2), NeonCyan)))
            .padding(2.dp)
            .clip(RoundedCornerShape(50))
            .background(NeonSkyTop.copy(alpha = 0.9f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 30.dp, vertical = 12.dp),
    ) {
        // Uppercasing follows the device locale, so some letters map differently per language.
        Text(
            "$label  ▸".uppercase(Locale.getDefault()),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 3.sp,
        )
    }
}
