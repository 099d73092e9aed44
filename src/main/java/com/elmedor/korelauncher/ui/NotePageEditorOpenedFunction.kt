/*
 * Zero-argument callback that tells the view model the note page editor opened.
 */
package com.elmedor.korelauncher.ui

internal class NotePageEditorOpenedFunction(private val viewModel: LauncherViewModel) : () -> Unit {
    override fun invoke() { viewModel.notePageEditorOpened() }
}
