/*
 * Sets the document's theme mode by passing a SetThemeMode transform to the editor state's mutate.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.ThemeMode

internal class SetThemeModeAction(
    private val state: ThemeStudioEditorState,
    private val mode: ThemeMode,
) : () -> Unit {
    override fun invoke() {
        state.mutate(SetThemeMode(mode))
    }
}
