/*
 * Supports an editable notes widget: the helpers change a caller-owned mutable list of lines in
 * place, and saving collapses that list into one string. The string goes to the caller's state
 * setter and to SharedPreferences under the key "note", and then editing mode is switched off.
 * Cancelling only switches editing off. Cancel and save labels are also rendered.
 */
package com.elmedor.korelauncher.ui.home

import android.content.SharedPreferences
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

// Helpers for editing and saving the notes widget's lines.
private fun setNoteLine(
    lines: MutableList<String>,
    index: Int,
    value: String,
) {
    lines[index] = value
}

// The last remaining line is cleared instead of removed.
private fun removeNoteLine(
    lines: MutableList<String>,
    index: Int,
) {
    // Keeps at least one line: removing from ["a"] gives [""], while removing index 0 of ["a","b"]
    // gives ["b"].
    if (lines.size > 1) lines.removeAt(index) else lines[index] = ""
}

private fun addEmptyNoteLine(lines: MutableList<String>) {
    lines.add("")
}

private fun cancelNoteEditing(
    editing: (Boolean) -> Unit,
) {
    // Lines and the stored note are left as they were, so unsaved edits are not written.
    editing(false)
}

@Composable
private fun RowScope.notesCancelLabel(colors: KoreColors) {
    Text(
        text = stringResource(R.string.action_cancel),
        color = colors.onSurfaceMuted,
    )
}

// Trims the lines, drops empty ones and stores the result as one newline-separated note.
private fun saveNotes(
    lines: List<String>,
    prefs: SharedPreferences,
    setText: (String) -> Unit,
    setEditing: (Boolean) -> Unit,
) {
    // Example: [" a ", "", "b"] becomes "a\nb".
    val text = lines.map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    setText(text)
    prefs.edit().putString("note", text).apply()
    setEditing(false)
}

@Composable
private fun RowScope.notesSaveLabel(colors: KoreColors) {
    Text(
        text = stringResource(R.string.widget_studio_save),
        color = colors.accent,
    )
}
