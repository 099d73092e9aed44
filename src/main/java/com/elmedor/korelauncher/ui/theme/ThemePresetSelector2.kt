/*
 * Click callback storing its preset into the detail state it shares with the screen; any reader of
 * that state then sees this preset.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.theme.ThemePreset

internal class ThemePresetSelector2(
    private val preset: ThemePreset,
    private val detailDelegate: MutableState<ThemePreset?>,
) : () -> kotlin.Unit {
    override fun invoke() {
        (detailDelegate).value = preset
    }
}
