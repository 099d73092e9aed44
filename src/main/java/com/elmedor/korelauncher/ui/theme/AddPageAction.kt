/*
 * Adds a new page to the editor state each time it is invoked.
 */
package com.elmedor.korelauncher.ui.theme

internal class AddPageAction(
    private val state: ThemeStudioEditorState,
) : () -> Unit {
    override fun invoke() {
        state.addPage()
    }
}
