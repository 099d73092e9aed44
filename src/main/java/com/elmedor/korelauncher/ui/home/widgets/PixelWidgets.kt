/*
 * The Pixel family of home widgets: date, clock, battery, note, search, media and quick tiles,
 * each drawn in the Pixel palette by KoreWidgetScaffold. The date, clock, battery and search
 * bodies are the compiler singletons of PixelWidgetSingletons.kt and the Pixel*Content
 * files; note, media and tiles hold state or taps and are written here.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetActions
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Music
import compose.icons.tablericons.Note
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import compose.icons.tablericons.PlayerTrackPrev

// The bodies PixelWidgetSingletons.kt hands out: the stacked clock, the battery and the search pill.
internal val PixelClockBody: KoreWidgetContent = { size, fill, ink -> PixelClockContent(size, fill, ink) }
internal val PixelBatteryBody: KoreWidgetContent = { size, fill, ink -> PixelBatteryContent(size, fill, ink) }
internal val PixelSearchBody: KoreWidgetContent = { size, fill, ink -> PixelWidgetSearchContent(size, fill, ink) }

/** Weekday, day and month, with today's events when the tile is tall enough. */
@Composable
fun PixelDateWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, content = PixelWidgetSingletons.DateContent)

/** Hour over minute in the tall display face, or both on one line in a wide bar. */
@Composable
fun PixelClockWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, content = PixelWidgetSingletons.ClockContent)

/** Battery percentage with the device name, charging state and a level track. */
@Composable
fun PixelBatteryWidget(modifier: Modifier = Modifier) =
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, content = PixelWidgetSingletons.BatteryContent)

/** The search pill; a tap opens the launcher's search. */
@Composable
fun PixelSearchWidget(modifier: Modifier = Modifier) {
    val actions = LocalNativeWidgetActions.current
    KoreWidgetScaffold(
        KoreWidgetFamily.PIXEL, modifier,
        onClick = actions.onOpenSearch,
        content = PixelWidgetSingletons.SearchContent,
    )
}

// ─── Note ───────────────────────────────────────────────────

/**
 * The note of the notes widget in the Pixel face: its first line large, the rest below. A tap
 * opens an editor that writes the same store, so both faces show one note.
 */
@Composable
fun PixelNoteWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("native_widget_notes", Context.MODE_PRIVATE) }
    var note by remember { mutableStateOf(prefs.getString("note", "") ?: "") }
    var editing by remember { mutableStateOf(false) }
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, onClick = { editing = true }) { size, fill, ink ->
        val muted = koreWidgetMuted(fill, ink)
        val lines = remember(note) { note.split("\n").filter { it.isNotBlank() } }
        Column(Modifier.fillMaxSize()) {
            Icon(TablerIcons.Note, null, Modifier.size(if (size.isWide) 22.dp else 18.dp), tint = KoreTheme.colors.accent)
            Spacer(Modifier.height(8.dp))
            if (lines.isEmpty()) {
                ExpressiveLabel(stringResource(R.string.nw_notes_hint), muted, 13f)
            }
            lines.forEachIndexed { index, line ->
                // The first line reads as the note's title; a bar shows only that one.
                if (index == 0) {
                    Text(
                        line,
                        color = ink,
                        maxLines = if (size.isBar) 1 else 2,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(fontSize = (18f * size.scale(min = 0.8f, max = 1.4f)).sp, fontWeight = FontWeight.SemiBold),
                    )
                } else if (!size.isBar) {
                    ExpressiveLabel(line, muted, 12f, Modifier.padding(top = 2.dp))
                }
            }
        }
    }
    if (editing) {
        PixelNoteEditor(
            note = note,
            onSave = { text ->
                note = text
                prefs.edit().putString("note", text).apply()
                editing = false
            },
            onDismiss = { editing = false },
        )
    }
}

/** The note in one multi-line field; Save hands the text back, Cancel drops it. */
@Composable
private fun PixelNoteEditor(note: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = KoreTheme.colors
    var text by remember { mutableStateOf(note) }
    KoreDialogFrame(onDismiss = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.widget_notes_title), color = colors.onSurface, fontWeight = FontWeight.Medium)
            TextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth(), minLines = 3)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel), color = colors.onSurfaceMuted) }
                Spacer(Modifier.width(8.dp))
                FilledTonalButton(onClick = { onSave(text.trim()) }) {
                    Text(stringResource(R.string.common_save), color = colors.accent)
                }
            }
        }
    }
}

// ─── Media ──────────────────────────────────────────────────

/** A round media control; clicks are dropped in previews. */
@Composable
private fun PixelMediaButton(icon: ImageVector, ink: Color, primary: Boolean, onClick: () -> Unit) {
    val preview = LocalNativeWidgetPreview.current
    val accent = KoreTheme.colors.accent
    Box(
        Modifier
            .size(if (primary) 40.dp else 32.dp)
            .clip(if (primary) RoundedCornerShape(14.dp) else CircleShape)
            .background(if (primary) accent else ink.copy(alpha = 0.10f))
            .then(if (preview) Modifier else Modifier.clickable(onClick = onClick)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, Modifier.size(if (primary) 20.dp else 16.dp), tint = if (primary) Color.White else ink)
    }
}

/**
 * What plays now: artwork, title and artist, a progress track and the controls. With nothing
 * playing or no notification access it says so, and a tap opens the music app or the access
 * settings.
 */
@Composable
fun PixelMediaWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val media = rememberKoreMediaState()
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier, onClick = { koreMediaTileTap(context, media) }) { size, fill, ink ->
        val np = media.nowPlaying
        val progress = rememberMediaProgress()
        val muted = koreWidgetMuted(fill, ink)
        val title = np?.title ?: stringResource(
            when {
                media.needsAccess -> R.string.nwx_media_no_access
                media.reconnecting -> R.string.nwx_media_reconnecting
                else -> R.string.nwx_no_media
            },
        )
        val subtitle = np?.artist?.takeIf { it.isNotBlank() } ?: stringResource(
            when {
                media.needsAccess -> R.string.nwx_media_grant
                media.reconnecting -> R.string.nwx_media_reconnect_hint
                else -> R.string.nwx_tap_to_open
            },
        )
        val play = if (np?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            // The artwork sits square on the left, at most 38% of the width; single-column tiles
            // leave it out.
            if (size.cols >= 2) {
                Box(
                    Modifier
                        .size(minOf(size.height * 0.8f, size.width * 0.38f))
                        .clip(RoundedCornerShape(18.dp))
                        .background(KoreTheme.colors.accent.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    val art = np?.art
                    if (art != null) {
                        Image(art.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Icon(TablerIcons.Music, null, Modifier.fillMaxSize(0.42f), tint = KoreTheme.colors.accent)
                    }
                }
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                ExpressiveLabel(title, ink, if (size.isWide) 16f else 13f)
                ExpressiveLabel(subtitle, muted, if (size.isWide) 13f else 11f)
                if (!size.isBar) {
                    if (progress != null) {
                        Spacer(Modifier.height(8.dp))
                        Canvas(Modifier.fillMaxWidth().height(4.dp)) {
                            drawTrack(progress, ink.copy(alpha = 0.14f), Color(0xFF8AB4F8))
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        PixelMediaButton(TablerIcons.PlayerTrackPrev, ink, false) { MediaNowPlaying.skipPrevious(context) }
                        PixelMediaButton(play, ink, true) { MediaNowPlaying.togglePlayPause(context) }
                        PixelMediaButton(TablerIcons.PlayerTrackNext, ink, false) { MediaNowPlaying.skipNext(context) }
                    }
                }
            }
            // A bar keeps only the play button beside the titles.
            if (size.isBar) PixelMediaButton(play, ink, true) { MediaNowPlaying.togglePlayPause(context) }
        }
    }
}

// ─── Quick tiles ────────────────────────────────────────────

/**
 * Torch, Wi-Fi, Bluetooth and camera as Pixel quick-settings tiles: two by two from two rows up,
 * one row in a bar. The torch switches in place and lights its tile; the others open their
 * settings or the camera. Previews are not clickable.
 */
@Composable
fun PixelQuickTilesWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    KoreWidgetScaffold(KoreWidgetFamily.PIXEL, modifier) { size, _, ink ->
        var torchOn by remember { mutableStateOf(false) }
        // The Nothing family's quick actions, as tiles.
        val tiles = quickActions
        val activate = { index: Int -> torchOn = runQuickAction(context, index, torchOn) }
        val perRow = if (size.isBar) 4 else 2
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            tiles.chunked(perRow).forEachIndexed { rowIndex, row ->
                Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEachIndexed { i, (icon, label) ->
                        val index = rowIndex * perRow + i
                        val active = index == 0 && torchOn
                        val accent = KoreTheme.colors.accent
                        Row(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(20.dp))
                                .background(if (active) accent else ink.copy(alpha = 0.10f))
                                .then(if (preview) Modifier else Modifier.clickable { activate(index) })
                                .padding(horizontal = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(icon, stringResource(label), Modifier.size(20.dp), tint = if (active) Color.White else ink)
                            // Labels only fit when the tiles are half the width of a wide widget.
                            if (size.isWide && !size.isBar) {
                                Spacer(Modifier.width(8.dp))
                                ExpressiveLabel(stringResource(label), if (active) Color.White else ink, 13f)
                            }
                        }
                    }
                }
            }
        }
    }
}
