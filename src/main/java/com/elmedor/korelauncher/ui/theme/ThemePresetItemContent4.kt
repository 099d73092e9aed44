/*
 * Renders the preset at a lazy-list index as a 140 dp card. The card counts as active when its id
 * equals activeThemeId, and tapping it writes the preset into detailState.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.AppInfo
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.theme.ThemePreset

internal class ThemePresetItemContent4(
    private val items: List<ThemePreset>,
    private val activeThemeId: String,
    private val previewApps: List<AppInfo>,
    private val detailState: MutableState<ThemePreset?>
) {
    @Composable
    public fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this lookup throws.
        val preset = items[index]
        val isActive = preset.id == activeThemeId
        // Keyed on preset, so the lambda survives recompositions until a different preset shows at
        // this index.
        val onSelect: () -> Unit = remember(preset) {
            { detailState.value = preset }
        }
        ThemeCard(
            preset = preset,
            isActive = isActive,
            onSelect = onSelect,
            previewApps = previewApps,
            modifier = Modifier.width(140.dp)
        )
    }
}
