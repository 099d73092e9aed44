/*
 * Renders the notes widget body: a header row with an icon and label, then either a hint or the
 * note's lines separated by dashed dividers. The note text sits in a MutableState owned by the
 * caller, so reading its value here makes the widget recompose whenever that text changes. The
 * dismiss helper likewise writes only to a Boolean state held by the caller.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Note

// Content of the home screen's native notes widget and a small helper for it.
@Composable
internal fun NativeNotesWidgetContent(
    dimens: KoreDimens,
    colors: KoreColors,
    noteText: MutableState<String>,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = TablerIcons.Note,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(0xFFFFD60A),
            )
            Text(
                text = stringResource(R.string.nw_notes),
                modifier = Modifier.padding(start = dimens.spaceXs),
                style = KoreTheme.typography.label,
                color = colors.onSurfaceMuted,
            )
        }
        Spacer(Modifier.size(dimens.spaceSm))
        // isBlank counts whitespace-only text as empty, so a note such as "  \n " shows the hint
        // instead of an empty column.
        if (noteText.value.isBlank()) {
            Text(
                text = stringResource(R.string.nw_notes_hint),
                color = colors.onSurfaceMuted,
                fontWeight = FontWeight.Medium,
                fontSize = 15.sp,
            )
        } else {
            // Blank lines are dropped and each line is trimmed, so "a\n\n  b " becomes ["a", "b"]:
            // two rows with one divider between them. Trimming also strips a trailing carriage
            // return left by "\r\n" line endings.
            val lines = noteText.value
                .split("\n")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
            Column(modifier = Modifier.fillMaxWidth()) {
                // Each entry is capped at three lines with an ellipsis, so one long line cannot
                // push the rest out of the widget.
                lines.forEachIndexed { idx, line ->
                    Text(
                        text = line,
                        color = colors.onBackground,
                        fontWeight = FontWeight.Medium,
                        fontSize = 15.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(vertical = 4.dp),
                    )
                    // Divider between lines, none after the last one
                    if (idx != lines.lastIndex) {
                        DashedDivider(color = colors.onSurfaceMuted.copy(alpha = 0.5f))
                    }
                }
            }
        }
    }
}

// Closes the notes editor by clearing its visibility flag.
internal fun dismissNotesEditor(editing: MutableState<Boolean>) {
    // Only the flag is cleared; the note text is left unchanged, and composables that read this
    // state recompose to hide the editor.
    editing.value = false
}
