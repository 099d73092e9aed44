/*
 * Provides two home-screen widgets drawn inside NativeWidgetCard. The clock widget reads its
 * options from a composition local, measures the space the card gives it and passes a derived
 * scale to ClockWidget. The notes widget keeps one text note in a private SharedPreferences file
 * and shows its non-blank lines. Tapping the card opens a dialog with one single-line field per
 * line. Saving joins the fields with newlines, writes them back and closes the dialog.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
fun NativeClockWidget(modifier: Modifier = Modifier) {
    val settings = LocalNativeClockSettings.current
    NativeWidgetCard(
        modifier = modifier,
        showBackground = !settings.removeBackground,
    ) {
        // The smaller of the two clamped ratios wins. A 200x84 dp card gives 0.8 and 0.8, so 0.8.
        // A 500x105 dp card gives width 2.0, clamped to 1.55, and height 1.0, so the height keeps
        // it at 1.0.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Scale the clock to the space the card gives it
            val cardScale = minOf(
                (maxWidth / 250.dp).coerceIn(0.58f, 1.55f),
                (maxHeight / 105.dp).coerceIn(0.58f, 1.85f),
            )
            // The user's contentScale is clamped to 0.6–1.8 separately from the card scale.
            // Because the trailing false and empty lambda are positional after named arguments,
            // the named ones must stay in ClockWidget's declared parameter order.
            ClockWidget(
                contentScaleMultiplierOverride = cardScale,
                alignment = settings.alignment,
                style = settings.style,
                showDate = settings.showDate,
                showBattery = settings.showBattery,
                contentScale = settings.contentScale.coerceIn(0.6f, 1.8f),
                false,
                {},
            )
        }
    }
}

@Composable
fun NativeNotesWidget(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    // Every notes widget uses the same file and key. Each one reads the note only once, into its
    // own state, so a save in one instance is not seen by another until that one re-enters
    // composition.
    val prefs = remember { context.getSharedPreferences("native_widget_notes", Context.MODE_PRIVATE) }
    // A missing key falls back to an empty string, which shows the placeholder below.
    var note by remember { mutableStateOf(prefs.getString("note", "") ?: "") }
    var editing by remember { mutableStateOf(false) }
    NativeWidgetCard(
        modifier = modifier,
        onClick = { editing = true },
    ) {
        // A blank note, including one with only newlines or spaces, shows the centred placeholder,
        // and the card stays tappable to open the editor.
        if (note.isBlank()) {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    stringResource(R.string.widget_notes_empty),
                    color = colors.onSurfaceMuted,
                    fontSize = KoreTheme.typography.body.fontSize,
                )
            }
        } else {
            // Only blank lines are dropped for display. Lines are not trimmed here, and each is
            // cut to one ellipsized row.
            val lines = remember(note) { note.split("\n").filter { it.isNotBlank() } }
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
            ) {
                lines.forEach { line ->
                    Text(
                        line,
                        color = colors.onSurface,
                        fontSize = KoreTheme.typography.body.fontSize,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
    if (editing) {
        // There are no remember keys, but the block leaves composition whenever editing is false.
        // Each opening therefore rebuilds the fields from the current note. For example, "a\n\n  b
        // " becomes the fields "a" and "b".
        val content = remember {
            mutableStateListOf<String>().apply {
                addAll(
                    note.split("\n")
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                )
                // An empty note still gets one empty field to type into.
                if (isEmpty()) add("")
            }
        }
        KoreDialogFrame(
            onDismiss = { editing = false },
        ) {
            Column(
                modifier = Modifier.padding(dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            ) {
                Text(
                    stringResource(R.string.widget_notes_title),
                    color = colors.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge,
                )
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                ) {
                    // Each field writes back into its own index of the state list, so the list
                    // size is fixed while the dialog is open.
                    content.forEachIndexed { index, line ->
                        TextField(
                            value = line,
                            onValueChange = { content[index] = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                        )
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Closing drops the edited list with the dialog, and the note is left
                    // unchanged.
                    TextButton(onClick = {
                        editing = false
                    }) {
                        Text(stringResource(R.string.common_cancel), color = colors.onSurfaceMuted)
                    }
                    Spacer(Modifier.width(dimens.spaceSm))
                    // Save is disabled only when every field is blank and the stored note is blank
                    // too. This still lets a user clear an existing note. Blank fields are kept in
                    // the saved text but hidden by the display filter.
                    FilledTonalButton(
                        onClick = {
                            note = content.joinToString("\n")
                            prefs.edit().putString("note", note).apply()
                            editing = false
                        },
                        enabled = content.any { it.isNotBlank() } || note.isNotBlank(),
                    ) {
                        Text(stringResource(R.string.common_save), color = colors.accent, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}
