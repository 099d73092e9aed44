/*
 * Changes a background colour by passing an ApplyEditingColor transform to the editor state's
 * mutate.
 */
package com.elmedor.korelauncher.ui.theme

internal class ApplyEditingColorAction(
    private val state: ThemeStudioEditorState,
    private val editingColorIndex: Int,
    private val argb: Long
) : () -> Unit {
    override fun invoke() {
        state.mutate(ApplyEditingColor(editingColorIndex, argb))
    }
}
