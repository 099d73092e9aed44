/*
 * Draws one swatch as a tappable 34dp circle that applies its color to the slot at
 * editingColorIndex.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ThemeSwatchItemContent(
    private val items: List<Long>,
    private val state: ThemeStudioEditorState,
    private val editingColorIndex: Int,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Color(Long) reads the low 32 bits as ARGB, so 0xFF000000 is opaque black.
        val colorValue = items[index]
        // Clip comes before background so the fill is round, and before clickable so the ripple
        // stays inside the circle.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(Color(colorValue))
                .border(1.dp, Color.White.copy(alpha = 0.35f), CircleShape)
                .clickable(
                    onClick = remember(state, editingColorIndex, colorValue) {
                        // Because editingColorIndex is a remember key, the action is rebuilt when
                        // another slot is chosen, so taps target the current slot.
                        ApplyEditingColorAction(state, editingColorIndex, colorValue)
                    },
                ),
        )
    }
}
