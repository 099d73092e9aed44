package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------
// D-pad.
// ---------------------------------------------------------------------

@Composable
private fun DPad(
    onUp: () -> Unit, onDown: () -> Unit,
    onLeft: () -> Unit, onRight: () -> Unit,
) {
    val gridSize = 38.dp
    // Three cells per side: 38 dp × 3 = 114 dp. The keys fill the four edge cells, and the center
    // cell shows only the crossed bars.
    val total = gridSize * 3f
    Box(modifier = Modifier.size(total)) {
        // Cross-frame background (horizontal bar + vertical bar)
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = total, height = gridSize)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF2B2B2E)),
        )
        // Vertical bar. It overlaps the horizontal one at the center to form the cross.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = gridSize, height = total)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF2B2B2E)),
        )

        DPadKey(Modifier.align(Alignment.TopCenter).size(gridSize), "\u25b2", onUp)
        DPadKey(Modifier.align(Alignment.BottomCenter).size(gridSize), "\u25bc", onDown)
        DPadKey(Modifier.align(Alignment.CenterStart).size(gridSize), "\u25c0", onLeft)
        DPadKey(Modifier.align(Alignment.CenterEnd).size(gridSize), "\u25b6", onRight)
    }
}

@Composable
private fun DPadKey(modifier: Modifier, glyph: String, onClick: () -> Unit) {
    // The same source is passed to clickable below, so pressed follows touches on this key;
    // remember keeps it across recompositions.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    Box(
        modifier = modifier
            .graphicsLayer {
                // Shrink slightly while pressed
                val s = if (pressed) 0.9f else 1f
                // Reading pressed inside the graphicsLayer block changes only the layer scale, so
                // a press does not relayout the key. With indication null, this 0.9 shrink is the
                // only press feedback.
                scaleX = s; scaleY = s
            }
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = glyph,
            color = Color(0xFF55555A),
            fontSize = 12.sp,
        )
    }
}
