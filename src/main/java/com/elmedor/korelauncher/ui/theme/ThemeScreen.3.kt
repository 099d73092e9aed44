package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    // Remembered so the source survives recomposition. The same instance goes to pressedScale and
    // clickable, so the presses that clickable reports drive the scale.
    val source = remember { MutableInteractionSource() }
    val scale = pressedScale(source, 0.88f)
    Box(
        modifier = Modifier
            .size(42.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape)
            .background(KoreTheme.colors.surface)
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(20.dp), tint = KoreTheme.colors.onSurface)
    }
}

@Composable
private fun StorePill(
    text: String,
    filled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    val source = remember { MutableInteractionSource() }
    val scale = pressedScale(source, 0.94f)
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape)
            .background(
                if (filled) KoreTheme.colors.accent
                else KoreTheme.colors.accent.copy(alpha = 0.14f),
            )
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = if (large) 24.dp else 16.dp,
                vertical = if (large) 15.dp else 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (filled) KoreTheme.colors.onAccent else KoreTheme.colors.accent,
            style = (if (large) KoreTheme.typography.title else KoreTheme.typography.label)
                .copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

@Composable
private fun StoreSectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = KoreTheme.dimens.spaceLg,
            end = KoreTheme.dimens.spaceLg,
            top = KoreTheme.dimens.spaceXl,
            bottom = KoreTheme.dimens.spaceMd),
        color = KoreTheme.colors.onBackground,
        style = KoreTheme.typography.title.copy(fontSize = 21.sp, fontWeight = FontWeight.Bold),
    )
}
