/*
 * Click action that applies a palette by passing a SetPalette transform to mutate.
 */
package com.elmedor.korelauncher.ui.theme

internal class ApplyPalette(
    private val state: ThemeStudioEditorState,
    private val palette: StudioPalette,
) : () -> Unit {
    override fun invoke() {
        state.mutate(SetPalette(palette))
    }
}
