/*
 * Removes the current page from the editor state when invoked.
 */
package com.elmedor.korelauncher.ui.theme

internal class RemoveCurrentPageAction(
    private val state: ThemeStudioEditorState,
) : () -> Unit {
    override fun invoke() {
        state.removeCurrentPage()
    }
}
