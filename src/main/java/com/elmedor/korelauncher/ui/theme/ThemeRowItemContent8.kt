/*
 * Renders one lazy-list row of theme cards from a prebuilt group of presets, with every card
 * weighted equally. A card is active when its id matches activeThemeId, and tapping it writes its
 * preset into detailState.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.AppInfo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.data.theme.ThemePreset

internal class ThemeRowItemContent8(
    private val items: List<List<ThemePreset>>,
    private val dimens: KoreDimens,
    private val activeThemeId: String,
    private val previewApps: List<AppInfo>,
    private val detailState: MutableState<ThemePreset?>
) {
    @Composable
    public fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items. An empty group yields a row with no cards and no
        // filler.
        val currentItem = items[index]
        // Side insets and a bottom gap of spaceLg frame each row, and spaceMd separates the cards.
        Row(
            modifier = Modifier.padding(horizontal = dimens.spaceLg)
                .fillMaxWidth()
                .padding(bottom = dimens.spaceLg),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top
        ) {
            for (col in currentItem) {
                val isActive = col.id == activeThemeId
                // Keyed on the card's preset, so each card keeps its own callback across
                // recompositions.
                val onSelect: () -> Unit = remember(col) {
                    { detailState.value = col }
                }
                // Equal weights split the width left after the spaceMd gaps evenly among the
                // cards.
                ThemeCard(
                    preset = col,
                    isActive = isActive,
                    onSelect = onSelect,
                    previewApps = previewApps,
                    modifier = Modifier.weight(1f)
                )
            }
            // A lone card keeps half the row width by filling the other half.
            if ((currentItem.size) == (1)) {
                Box(modifier = Modifier.weight(1f))
            }}
    }
}
