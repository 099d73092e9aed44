/*
 * Draws one row of a lazy list of icon packs, picking the pack from the held list by index.
 * Tapping a row passes that pack's package name to onSelect. The row whose package name equals
 * selectedPackage gets a white background with black text; every other row gets a faint
 * translucent white background with white text.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.icons.IconPackInfo

class IconPackItemContent(
    private val items: List<IconPackInfo>,
    private val selectedPackage: String,
    private val onSelect: (String) -> Unit
) {
    /** Row for one icon pack; the selected pack is drawn inverted. */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val pack = items[index]
        // Keyed on the callback and the pack, so the click lambda is rebuilt only when either
        // changes, not on every recomposition.
        val onClick = remember(onSelect, pack) {
            ({ onSelect(pack.packageName) } as () -> Unit)
        }
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(if (selectedPackage == pack.packageName) Color.White else Color.White.copy(alpha = 0.08f))
                .clickable(onClick = onClick)
                .padding(horizontal = 11.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A pack with a null icon shows only its label.
            pack.icon?.let {
                Image(painter = BitmapPainter(it), contentDescription = null, modifier = Modifier.size(24.dp))
            }
            // The label is capped at one line, so long labels are cut short.
            Text(
                pack.label,
                color = if (selectedPackage == pack.packageName) Color.Black else Color.White,
                fontSize = 11.sp,
                maxLines = 1
            )
        }
    }
}
