/*
 * Renders a text-only home screen that lists the given apps and lets the user filter and launch
 * them by typing. One piece of state, the typed query, drives the screen. It is reduced to a
 * lowercase search term, that term recomputes the visible list, and the list and the keyboard
 * action both hand apps to the caller's callbacks. A launch from the keyboard clears the query so
 * the full list returns. All colours come from the theme accent, plus a dimmed copy for secondary
 * text.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.util.Locale

/**
 * "Terminal" home screen.
 *
 * An accent-bordered console with the block KORE logo, a dim
 * `kore@launcher:~$ ls /apps` prompt and every app as a `> name` row.
 * Tap a row to launch it; long-press reports the app and the press position.
 *
 * The input is also a command line:
 *   - type `/name` to launch the first match
 *   - a dim `[cfg]` button opens settings
 *
 * Icons are replaced by `>` markers so the terminal stays text-only and monospace.
 */
// Block-style KORE wordmark for the header.
private val KORE_ASCII = listOf(
    " _  _____  ____  _____ ",
    "| |/ / _ \\|  _ \\| ____|",
    "| ' / | | | |_) |  _|  ",
    "| . \\ |_| |  _ <| |___ ",
    "|_|\\_\\___/|_| \\_\\_____|",
).joinToString("\n")

@Composable
fun TerminalHome(
    apps: List<AppInfo>,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit = { _, _ -> },
    onOpenSettings: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The palette is read on every recomposition, so a theme change restyles the whole console.
    val palette = KoreTheme.colors
    val accent = palette.accent
    // This 55% alpha copy of the accent marks secondary text: meta line, prompt, row markers, cfg
    // button and placeholder.
    val dim = accent.copy(alpha = 0.55f)
    val mono = FontFamily.Monospace

    // Holds the raw typed text, including any leading slash. The remember call keeps it across
    // recompositions only.
    var query by remember { mutableStateOf("") }
    // A leading "/" marks the input as a command palette; everything after it filters apps.
    val search = query.removePrefix("/").trim().lowercase(Locale.getDefault())
    // Recomputed only when the apps or the search term change. Matching is a case-insensitive
    // substring test, not a prefix test: typing "/Cam " gives the search "cam", which keeps every
    // label containing "cam" anywhere.
    val visible = remember(apps, search) {
        // A blank search, such as "/" alone or only spaces, passes the original list through
        // unfiltered.
        if (search.isEmpty()) apps
        else apps.filter { it.label.lowercase(Locale.getDefault()).contains(search) }
    }
    // This is rebuilt on each recomposition, so it always sees the current search and visible
    // list.
    val launchFirst = {
        if (search.isNotEmpty()) {
            // Launches the first match in the incoming apps order, not the closest match. With no
            // matches nothing happens, and the query stays so the user can edit it.
            visible.firstOrNull()?.let {
                onAppClick(it)
                // Clearing the query resets the filter after a successful launch.
                query = ""
            }
        }
    }

    // Background and border are applied before imePadding, so they cover the full screen. The
    // content inset happens after them, so the command line sits above the keyboard and inside the
    // border.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            // Accent border around the whole console.
            .border(1.5.dp, accent, RoundedCornerShape(6.dp))
            .imePadding()
            .padding(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // ----- Header: block KORE logo + meta, with a tap-target cfg button ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight makes the logo and meta column take all leftover width, which pushes
                // the cfg button to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // The monospace font and fixed 10sp line height keep the newline-joined logo
                    // rows aligned character for character.
                    Text(
                        text = KORE_ASCII,
                        color = accent,
                        fontFamily = mono,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 10.sp,
                    )
                    // The count shows the size of the whole list, not of the filtered one.
                    Text(
                        text = "kore@launcher · type /name to launch · ${apps.size} apps",
                        color = dim,
                        fontFamily = mono,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Settings opens on a tap or a long-press.
                Text(
                    text = "[cfg]",
                    color = dim,
                    fontFamily = mono,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .pointerInput(Unit) {
                            // The gesture detector handles only the long-press; plain taps reach
                            // settings through the clickable modifier below.
                            detectTapGestures(onLongPress = { onOpenSettings() })
                        }
                        .clickable { onOpenSettings() }
                        .padding(4.dp),
                )
            }

            // Gap between the header and the prompt line.
            Spacer(modifier = Modifier.size(10.dp))

            // ----- `ls /apps` prompt line -----------------------------------------
            Text(
                text = "kore@launcher:~\$ ls /apps",
                color = dim,
                fontFamily = mono,
                fontSize = 12.sp,
            )
            Spacer(modifier = Modifier.size(6.dp))

            // ----- App list (filtered by the command line) -------------------------
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Keying rows by app.key keeps each row's identity tied to its app as filtering
                // changes the list. Keys must be unique within the visible list, or the lazy list
                // rejects them.
                items(visible, key = { it.key }) { app ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .pointerInput(app.key) {
                                // This is keyed on app.key, so the detector restarts when a row is
                                // reused for a different app. The long-press position is in the
                                // row's local coordinates.
                                detectTapGestures(
                                    onLongPress = { pos -> onAppLongClick(app, pos) },
                                    onTap = { onAppClick(app) },
                                )
                            }
                            .padding(vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A fixed marker stands in for the icon.
                        Text(
                            text = "> ",
                            color = dim,
                            fontFamily = mono,
                            fontSize = 14.sp,
                        )
                        // Only the displayed label is lowercased; the callbacks receive the
                        // unchanged AppInfo.
                        Text(
                            text = app.label.lowercase(Locale.getDefault()),
                            color = accent,
                            fontFamily = mono,
                            fontSize = 14.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }

            // Gap between the list and the command line.
            Spacer(modifier = Modifier.size(6.dp))

            // ----- Real command line (docked above the keyboard) -------------------
            // "$" prompt + an editable field that filters the list as you type.
            // Enter (or "Go" on the IME) launches the first match.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The prompt sits in the same row as the field, and the field takes the remaining
                // width.
                Text(
                    text = "$ ",
                    color = accent,
                    fontFamily = mono,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Every edit is stored straight into the query, so the list refilters on each
                // keystroke.
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = TextStyle(
                        color = accent,
                        fontFamily = mono,
                        fontSize = 15.sp,
                    ),
                    cursorBrush = SolidColor(accent),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(
                        onGo = { launchFirst() },
                        onDone = { launchFirst() },
                    ),
                    decorationBox = { inner ->
                        Box {
                            // The placeholder is drawn only while the query is empty. It shares
                            // the Box with the field, so it sits exactly where typed text will
                            // appear.
                            if (query.isEmpty()) {
                                Text(
                                    text = "/open an app…",
                                    color = dim,
                                    fontFamily = mono,
                                    fontSize = 15.sp,
                                )
                            }
                            // The inner text field must be called for the input to render and
                            // accept edits.
                            inner()
                        }
                    },
                )
            }
        }
    }
}
