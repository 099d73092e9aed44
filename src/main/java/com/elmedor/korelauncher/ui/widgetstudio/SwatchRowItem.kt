/*
 * Turns one Long color from a lazy list into a 32 dp clickable circle that hands its value to
 * onPick; the border follows the selected value passed in, so it moves only after the caller
 * rebuilds this item.
 */
package com.elmedor.korelauncher.ui.widgetstudio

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

import com.elmedor.korelauncher.ui.theme.KoreTheme

// One circular color swatch; the selected one gets an accent border.
internal class SwatchRowItem(
    private val items: List<Long>,
    private val selected: Long,
    private val onPick: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val colorValue = items[index]
        val isSelected = colorValue == selected
        // Color(Long) takes the low 32 bits as ARGB, so a value with a zero top byte draws
        // transparent.
        val base = Modifier.size(32.dp).clip(CircleShape).background(Color(colorValue))
        val withBorder = if (isSelected) base.border(3.dp, KoreTheme.colors.accent, CircleShape) else base
        // Keyed on both inputs, so a new onPick or color rebuilds the lambda.
        val onClick = remember(onPick, colorValue) { { onPick(colorValue) } }
        Box(withBorder.clickable(onClick = onClick))
    }
}
