/*
 * Shows a card of editable notes backed by a SharedPreferences file, keeping a working copy of
 * them in a Compose state list. The list is loaded once when the widget enters composition.
 * Typing, adding and deleting change only that in-memory list, through the small helper functions
 * at the end. Nothing reaches storage until the OK button runs onConfirmClick, which writes the
 * whole list back as one string, a note a line. Any change made since the last OK exists only in
 * that in-memory list.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Trash

///////////////////////////////////////////////////////////////////////////////
// Notes
///////////////////////////////////////////////////////////////////////////////

// The store the home's notes widget (NativeNotesWidget(modifier)) reads: one string, a note a line.
private const val PREF_NOTES = "native_widget_notes"
private const val NOTES_KEY = "note"

/**
 * The stored note's lines, blank ones left out as the home's notes widget shows them; a key never
 * written gives an empty list. toMutableList gives the caller its own list.
 */
private fun SharedPreferences.getNotesList(): MutableList<String> =
    getString(NOTES_KEY, "").orEmpty().split("\n").filter { it.isNotBlank() }.toMutableList()

/** Replaces the stored note wholesale with the notes in order, one line each. */
private fun SharedPreferences.saveNotesList(notes: List<String>) {
    edit { putString(NOTES_KEY, notes.joinToString("\n")) }
}

/**
 * The prefs and colors defaults come from the current context and theme, so callers normally pass
 * only dimens; passing another SharedPreferences makes the widget read and write there instead.
 */
@Composable
fun NativeNotesWidget(
    dimens: KoreDimens,
    prefs: SharedPreferences = LocalContext.current.getSharedPreferences(
        PREF_NOTES,
        MODE_PRIVATE
    ),
    colors: KoreColors = KoreTheme.colors
) {
    val editMode = remember { mutableStateOf(false) }
    val removeMode = remember { mutableStateOf(false) }
    // remember keeps the list across recompositions, so preferences are read only the first time;
    // a later write to the stored note is not reflected here until the widget leaves and re-enters
    // composition.
    val items = remember { prefs.getNotesList().toMutableStateList() }
    val shape = RoundedCornerShape(dimens.radiusXl)
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(shape)
            .koreGlass(shape = shape, tintAlpha = 0.5f)
            .padding(dimens.spaceLg),
    ) {
        Text(
            text = stringResource(R.string.nw_notes),
            style = KoreTheme.typography.titleLarge,
            modifier = Modifier.padding(bottom = dimens.spaceMd),
            color = colors.onSurface,
        )
        // Cap visible area; scrolling inside prevents runaway height.
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp).verticalScroll(
                rememberScrollState(),
            ),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        ) {
            // Each row carries its position i, which the edit and delete handlers use to address
            // the state list, so a row's handlers always act on whatever note currently sits at
            // that index.
            items.forEachIndexed { i, note ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A faintly filled block (no outline) for each note. The hint sits at
                    // the same size/position as the typed text.
                    Box(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(dimens.radiusMd))
                            .background(colors.surfaceVariant.copy(alpha = 0.4f)).padding(dimens.spaceMd),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BasicTextField(
                            value = note,
                            onValueChange = { onNoteChanged(items, i, it)  },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(
                                color = colors.onBackground,
                                fontSize = 16.sp,
                            ),
                            cursorBrush = SolidColor(colors.accent),
                        )
                        // The hint is drawn in the same Box over the field only while the note is
                        // empty, so it disappears with the first typed character and returns if
                        // the text is cleared.
                        if (note.isEmpty()) {
                            Text(
                                text = stringResource(R.string.nw_notes_hint),
                                color = colors.onSurfaceMuted,
                                fontSize = 16.sp,
                            )
                        }
                    }
                    Icon(
                        imageVector = TablerIcons.Trash,
                        contentDescription = null,
                        modifier = Modifier.padding(start = dimens.spaceSm).clickable {
                            // Deletes this row at once from the in-memory list only; the stored
                            // notes still contain it until OK is pressed.
                            onNoteRemoved(items, i)
                        }.size(22.dp),
                        tint = colors.danger,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.size(dimens.spaceSm))

        // Always-visible, text-labeled add control.
        Row(
            modifier = Modifier.clip(RoundedCornerShape(dimens.radiusMd)).clickable {
                // Appends an empty note at the end, which shows the hint until something is typed
                // into it.
                onNoteAdded(items)
            }
                .padding(horizontal = dimens.spaceSm, vertical = dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = TablerIcons.Plus,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.accent,
            )
            Text(
                text = stringResource(R.string.nw_notes_add),
                modifier = Modifier.padding(start = dimens.spaceXs),
                color = colors.accent,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = dimens.spaceMd),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Only flips editMode; pressing OK sets it back to false.
            TextButton(onClick = {
                onEditClick(editMode)
            }) {
                Text(
                    text = stringResource(R.string.nw_edit),
                    color = colors.accent,
                )
            }
            // Persists the current list and resets both mode flags in one step.
            TextButton(onClick = {
                onConfirmClick(items, prefs, removeMode, editMode)
            }) {
                Text(
                    text = stringResource(R.string.nw_ok),
                    color = colors.accent,
                )
            }
        }
    }
}

private fun onNoteChanged(
    items: SnapshotStateList<String>,
    i: Int,
    note: String
) {
    items[i] = note
}

private fun onEditClick(editMode: MutableState<Boolean>) {
    editMode.value = !editMode.value
}

private fun onNoteRemoved(
    items: SnapshotStateList<String>,
    i: Int
) {
    // Notes after i move down one index; with three notes, removing index 0 makes the former index
    // 1 the new index 0, and recomposition rebinds the rows to their new positions.
    items.removeAt(i)
}

private fun onConfirmClick(
    items: SnapshotStateList<String>,
    prefs: SharedPreferences,
    removeMode: MutableState<Boolean>,
    editMode: MutableState<Boolean>
) {
    // Saves the list as it is shown; blank notes are stored but left out when read back.
    prefs.saveNotesList(items)
    editMode.value = false
    removeMode.value = false
}

private fun onNoteAdded(items: SnapshotStateList<String>) {
    // An empty string is a valid note here; it stays in the list and is saved like any other
    // unless it is deleted first.
    items.add("")
}
