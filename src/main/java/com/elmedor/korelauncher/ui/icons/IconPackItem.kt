/*
 * Renders one icon-pack list entry as a row, checked when the shared selection equals its package
 * name; tapping writes that name into the selection.
 */
package com.elmedor.korelauncher.ui.icons

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.icons.IconPackInfo

@Composable
private fun LazyItemScope.IconPackItem(
    index: Int,
    items: List<Any?>,
    selected: MutableState<String>
) {
    // Throws ClassCastException if the entry at this index is not an IconPackInfo.
    val pack = items[index] as IconPackInfo
    val isChecked = selected.value == pack.packageName
    IconPackRow(
        label = pack.label,
        packageName = pack.packageName,
        icon = pack.icon,
        isChecked = isChecked,
        onClick = remember(pack) { { selected.value = pack.packageName } }
    )
}
