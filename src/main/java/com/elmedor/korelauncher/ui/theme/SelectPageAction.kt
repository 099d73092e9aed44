/*
 * Selects the page at the stored index in the editor state when invoked.
 */
package com.elmedor.korelauncher.ui.theme

internal class SelectPageAction(
    private val state: ThemeStudioEditorState,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        state.selectPage(index)
    }
}
