/*
 * Builds the Theme Studio screen: a top bar, a phone-shaped canvas showing the current page of the
 * edited document, a strip of tool tabs, and a fixed-height panel for the chosen tool. All edits
 * go through one ThemeStudioEditorState. The canvas reports selection, element changes and gesture
 * start, end and cancel to it, and the panels call its add, mutate and page actions. Each part
 * reads state.document during composition, so every change recomposes the screen with the new
 * document. Only Apply hands a document outward, and the back button only calls onBack.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.StudioClockPreset
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.StudioWidgetKind
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import com.elmedor.korelauncher.data.theme.ThemePresets

/**
 * Theme Studio: [initial] is edited on a live canvas (elements are tapped to select, dragged to
 * move, resized by their handle), with undo/redo and the [StudioTool] panels below it. "Apply"
 * hands the edited document to [onSaveAndApply], which saves it and makes it the active theme.
 */
@Composable
fun ThemeStudioScreen(
    initial: ThemeDocument,
    apps: List<AppInfo>,
    onSaveAndApply: (ThemeDocument) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The editor is rebuilt only when the document id changes; a new initial with the same id
    // keeps the existing editor and its edits.
    val state = remember(initial.id) { ThemeStudioEditorState(initial) }
    // The chosen tool survives configuration changes and recreation through saved state, and it
    // starts on ASSETS.
    var tool by rememberSaveable { mutableStateOf(StudioTool.ASSETS) }
    val document = state.document
    Column(
        modifier
            .fillMaxSize()
            .background(Color(0xFF0E1014))
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ThemeStudioScreenSingletons.BackIcon)
            Text(document.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            StudioTextButton(stringResource(R.string.theme_studio_undo), enabled = state.canUndo, onClick = state::undo)
            StudioTextButton(stringResource(R.string.theme_studio_redo), enabled = state.canRedo, onClick = state::redo)
            // The delete button exists only while an element is selected, so this bar never calls
            // removeSelected with nothing selected.
            if (state.selectedElementId != null) {
                IconButton(onClick = state::removeSelected, content = ThemeStudioScreenSingletons.TrashIcon)
            }
            // The lambda reads state.document when tapped rather than the document captured above,
            // so Apply sends the edits as they stand at the tap.
            StudioTextButton(stringResource(R.string.theme_studio_apply), enabled = true, onClick = { onSaveAndApply(state.document) })
        }
        // The canvas keeps a phone's proportions, so element fractions land where the home draws them.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The canvas signals deselection with an empty id, which becomes null before select;
            // the checkpoint flag and the three gesture hooks pass through unchanged. With
            // matchHeightConstraintsFirst the canvas takes the available height first and sets
            // width to height × 9 / 19.5, so a height of 780dp gives a width of 360dp.
            StudioThemeCanvas(
                document = document,
                pageIndex = document.currentPage,
                apps = apps,
                editable = true,
                selectedElementId = state.selectedElementId,
                onSelectElement = { id -> state.select(id.ifEmpty { null }) },
                onElementChange = { element, checkpoint -> state.updateElement(element, checkpoint) },
                onGestureStart = state::beginGesture,
                onGestureEnd = state::endGesture,
                onGestureCancel = state::cancelGesture,
                modifier = Modifier
                    .aspectRatio(9f / 19.5f, matchHeightConstraintsFirst = true)
                    .clip(RoundedCornerShape(24.dp)),
            )
        }
        LazyRow(
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each tab is labelled with its tool's compact text, and a tap only swaps the panel
            // shown, without changing the document.
            items(StudioTool.entries) { entry ->
                StudioAssetCard(entry.compact, selected = entry == tool, onClick = { tool = entry })
            }
        }
        // The panel's fixed height keeps the canvas the same size when tools with different
        // content are switched.
        Box(Modifier.height(132.dp)) { StudioToolPanel(tool, state, apps) }
    }
}

/** The active tool's choices; each one edits [state] as a single undoable step. */
@Composable
private fun StudioToolPanel(tool: StudioTool, state: ThemeStudioEditorState, apps: List<AppInfo>) {
    val document = state.document
    val context = LocalContext.current
    // The theme presets' colour sets, each with its accent, are the palettes and swatches offered.
    val palettes = remember {
        // Presets without forceAccent are dropped, and the names are read from resources once,
        // when the panel first enters composition, because remember has no keys.
        ThemePresets.all.mapNotNull { preset ->
            preset.forceAccent?.let { StudioPalette(context.getString(preset.nameRes), preset.swatches, it) }
        }
    }
    // distinct removes colours shared by several presets and keeps the order in which each first
    // appears.
    val swatches = remember { ThemePresets.all.flatMap { it.swatches }.distinct() }
    // Holds 0 or 1, the background colour being edited; the two slot cards set it and each swatch
    // card receives it.
    var editingColorIndex by rememberSaveable { mutableStateOf(0) }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        when (tool) {
            StudioTool.ASSETS -> {
                item {
                    StudioAssetCard(stringResource(R.string.we_text), onClick = {
                        state.addElement(ThemeElement(kind = StudioElementKind.TEXT, text = context.getString(R.string.theme_studio_sample_text)))
                    })
                }
                // For these index-based items, a content object is built for each item from the
                // full entry list and then invoked with the LazyItemScope and the index.
                items(StudioClockPreset.entries.size) { StudioToolPanelItem(StudioClockPreset.entries, state).invoke(this, it) }
                items(StudioWidgetKind.entries.size) { WidgetItemsContent(StudioWidgetKind.entries, state).invoke(this, it) }
                items(StudioShapeKind.entries.size) { ShapeItemsContent(StudioShapeKind.entries, state, document).invoke(this, it) }
            }
            StudioTool.APPS -> {
                item {
                    // A new app grid holds the keys of the first six apps, or of all apps when the
                    // list is shorter, with a height fraction of 0.3.
                    StudioAssetCard(stringResource(R.string.theme_studio_app_grid), onClick = {
                        state.addElement(ThemeElement(kind = StudioElementKind.APP_GRID, height = 0.3f, appKeys = apps.take(6).map { it.key }))
                    })
                }
                // App keys must be unique here, because LazyRow throws on duplicate keys; the keys
                // also keep each card's state with its app when the list changes.
                items(apps, key = { it.key }) { app ->
                    Box(Modifier.width(180.dp)) {
                        StudioAppPickerItem(app) {
                            // A single app element is added at 0.2 by 0.12 of the canvas and
                            // refers to the tapped app's key.
                            state.addElement(ThemeElement(kind = StudioElementKind.APP, width = 0.2f, height = 0.12f, appKey = it.key))
                        }
                    }
                }
            }
            StudioTool.WALLPAPER -> {
                val kinds = StudioBackgroundKind.entries.filter { it != StudioBackgroundKind.IMAGE }
                items(kinds.size) { with(ThemeStudioBackgroundKindItemContent(kinds, document, state)) { Content(it) } }
                items(palettes.size) { with(ThemePaletteItemContent(palettes, state)) { Content(it) } }
                // The swatches below set the background colour this pair of cards picks.
                items(2) { slot ->
                    StudioAssetCard(stringResource(R.string.theme_studio_colour, slot + 1), selected = slot == editingColorIndex, onClick = { editingColorIndex = slot })
                }
                // Each swatch card is built with the slot chosen above, so a tap targets
                // background colour 1 or 2.
                items(swatches.size) { with(ThemeSwatchItemContent(swatches, state, editingColorIndex)) { Content(it) } }
            }
            StudioTool.STYLE -> {
                items(ThemeMode.entries.size) { ThemeModeItemContent(ThemeMode.entries, document, state).invoke(this, it) }
                items(IconShape.entries.size) { ShapeItemContent(IconShape.entries, document, state).invoke(this, it) }
                item {
                    // The card shows as selected while the dock is on, and a tap flips showDock on
                    // a copy of the document through mutate.
                    StudioAssetCard(stringResource(R.string.settings_dock), selected = document.showDock, onClick = { state.mutate { it.copy(showDock = !it.showDock) } })
                }
            }
            StudioTool.PAGES -> {
                // One card per page index; the whole index list is passed in and each item takes
                // its own entry.
                items(document.pages.size) { PageItemContent(document.pages.indices.toList(), document, state).invoke(this, it) }
                item { StudioAssetCard(stringResource(R.string.pages_add), onClick = AddPageAction(state)) }
                // Removal is offered only while more than one page exists, so this panel can never
                // delete the last page.
                if (document.pages.size > 1) item { StudioAssetCard(stringResource(R.string.pages_remove), onClick = RemoveCurrentPageAction(state)) }
                item(content = ThemeStudioScreenSingletons.PagesHint)
            }
        }
    }
}

/** A choice card of the studio's panels; [selected] marks the current value. */
@Composable
internal fun StudioAssetCard(title: String, selected: Boolean = false, onClick: () -> Unit) {
    // Selection changes only the background alpha, 0.24 against 0.08; clip comes before background
    // and clickable, so both the fill and the ripple follow the rounded shape.
    Text(
        title,
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color.White.copy(alpha = 0.24f) else Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

/** A palette choice: its name over a strip of its colours. */
@Composable
internal fun PaletteCard(palette: StudioPalette, onClick: () -> Unit) {
    Column(
        Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(palette.name, color = Color.White, fontSize = 13.sp)
        Row(Modifier.clip(RoundedCornerShape(6.dp))) {
            // One 22 by 14 dp block is drawn per palette colour, and the clip rounds only the two
            // ends of the strip.
            palette.colors.forEach { Box(Modifier.width(22.dp).height(14.dp).background(Color(it))) }
        }
    }
}

/**
 * A text-only button for the top bar; when disabled it drops to 35% alpha and clickable ignores
 * taps.
 */
@Composable
private fun StudioTextButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Text(
        text,
        color = Color.White.copy(alpha = if (enabled) 1f else 0.35f),
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    )
}
