/*
 * Adds a clock element to the editor state when invoked, built from the chosen clock preset with
 * fixed geometry, opaque white colour and the date shown.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioClockPreset
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.ThemeElement

internal class AddClockElementAction(
    private val state: ThemeStudioEditorState,
    private val preset: StudioClockPreset
) : () -> Unit {
    override fun invoke() {
        // x plus width is 0.92, so the element leaves an equal 0.08 margin on both sides along
        // that axis.
        state.addElement(
            ThemeElement(
                kind = StudioElementKind.CLOCK,
                x = 0.08f,
                y = 0.10f,
                width = 0.84f,
                height = 0.20f,
                color = 0xFFFFFFFFL,
                clockPreset = preset,
                showDate = true,
            )
        )
    }
}
