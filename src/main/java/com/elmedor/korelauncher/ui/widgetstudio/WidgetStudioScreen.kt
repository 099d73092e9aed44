/*
 * Lists the saved widgets and opens an editor for one widget at a time. Two remembered values in
 * WidgetStudioScreen decide what shows: the AI chat comes first, then the editor, and either one
 * replaces the list. The editor keeps its own draft in state and rebuilds it with copy() on every
 * change. The draft leaves the editor only through onSave, and back drops it. Elements sit at
 * fractional x/y positions in a preview whose aspect ratio follows the span. A 48dp touch box over
 * each element feeds taps and drags back into that draft. SPANS and SWATCHES drive the size and
 * colour pickers, and ChipRow reports a pick by its index in the label list.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.data.widgetstudio.WidgetBindings
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement
import com.elmedor.korelauncher.data.widgetstudio.WidgetElementType
import com.elmedor.korelauncher.data.widgetstudio.WidgetTapAction
import com.elmedor.korelauncher.ui.theme.KoreTheme

/** The widget sizes the editor offers, in home cells. */
private val SPANS = listOf(2 to 1, 2 to 2, 4 to 1, 4 to 2)

/** Element and background colours the editor offers (ARGB). */
private val SWATCHES = listOf(0xFFFFFFFFL, 0xFF111111L, 0xFFFF6B6BL, 0xFFFFC857L, 0xFF4ECDC4L, 0xFF5564F0L, 0x33101018L)

/**
 * Widget Studio: the saved widgets, each to edit, place on home or delete, and "New widget".
 * The editor saves through [onSave] (the same id replaces the stored widget); [apps] are the
 * ones a widget's tap can open.
 */
@Composable
fun WidgetStudioScreen(
    widgets: List<KoreWidget>,
    apps: List<AppInfo>,
    onSave: (KoreWidget) -> Unit,
    onAddToHome: (KoreWidget) -> Unit,
    onDelete: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Null shows the list. A non-null value is the draft the editor opens with, either a fresh
    // widget or a saved one.
    var editing by remember { mutableStateOf<KoreWidget?>(null) }
    var chatting by remember { mutableStateOf(false) }
    // Copied to a local val so the null check below can smart-cast it. A delegated var can't be
    // smart-cast.
    val draft = editing
    // Checked before the editor, so the AI screen wins if both are set. Both its save and its back
    // clear chatting and return to the list.
    if (chatting) {
        AiWidgetScreen(onSave = { onSave(it); chatting = false }, onBack = { chatting = false })
        return
    }
    if (draft != null) {
        // Save forwards the draft and then clears editing, so the list shows again. Back clears
        // editing without calling onSave.
        WidgetEditor(draft, apps, onSave = { onSave(it); editing = null }, onBack = { editing = null })
        return
    }
    LazyColumn(
        Modifier.fillMaxSize().background(Color(0xFF0E1014)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                StudioChip("‹", onClick = onBack)
                Text(stringResource(R.string.hint_widget_studio_title), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
            }
        }
        item {
            // Read during composition because stringResource is composable and can't be called
            // inside the onClick lambda.
            val name = stringResource(R.string.widget_studio_default_name)
            // Each press builds a new widget with an id from KoreWidget.newId() and the localized
            // default name.
            StudioChip(stringResource(R.string.widget_studio_new), onClick = { editing = KoreWidget(id = KoreWidget.newId(), name = name) })
        }
        item { StudioChip(stringResource(R.string.ai_widget_make_title), onClick = { chatting = true }) }
        // Keyed by id, so each row keeps its identity when widgets are added, removed or
        // reordered.
        items(widgets, key = { it.id }) { widget ->
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White.copy(alpha = 0.06f)).padding(12.dp)) {
                Text(widget.name, color = Color.White, fontSize = 16.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                    // Opens the editor on the saved widget. Edits stay in the editor's own state
                    // until Save.
                    StudioChip(stringResource(R.string.nw_edit), onClick = { editing = widget })
                    StudioChip(stringResource(R.string.widget_add_to_home), onClick = { onAddToHome(widget) })
                    // Deletes at once by id, with no confirmation step.
                    StudioChip(stringResource(R.string.widget_action_delete), onClick = { onDelete(widget.id) })
                }
            }
        }
    }
}

/**
 * One widget being designed: its live preview, where elements are tapped to select and dragged to
 * move; the name, size, background and the app a tap opens; new elements; and the selected
 * element's data token, icon, fill source, colour and size.
 */
@Composable
private fun WidgetEditor(initial: KoreWidget, apps: List<AppInfo>, onSave: (KoreWidget) -> Unit, onBack: () -> Unit) {
    // Keyed by initial.id. A widget with a different id resets the draft, while a new initial with
    // the same id keeps the edits in progress. The State object itself, not its value, is passed
    // to AppChipItem below.
    val widgetState = remember(initial.id) { mutableStateOf(initial) }
    var widget by widgetState
    // Selection is held by element id, not by index, so it survives elements being added or
    // removed before it.
    var selectedId by remember(initial.id) { mutableStateOf<String?>(null) }
    // Null when nothing is selected or the selected element has been removed.
    val selected = widget.elements.firstOrNull { it.id == selectedId }
    // Applies an edit to the selected element only. With no selection, no element matches and the
    // list comes back as an unchanged copy.
    val change: ((WidgetElement) -> WidgetElement) -> Unit = { edit ->
        widget = widget.copy(elements = widget.elements.map { if (it.id == selectedId) edit(it) else it })
    }
    // Appends the element and selects it, so its property panels appear right away.
    fun add(element: WidgetElement) {
        widget = widget.copy(elements = widget.elements + element)
        selectedId = element.id
    }
    // Scrolls, so the panels below a tall preview stay reachable.
    Column(
        Modifier.fillMaxSize().background(Color(0xFF0E1014)).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StudioChip("‹", onClick = onBack)
            // Every keystroke replaces the widget with a renamed copy.
            TextField(widget.name, onValueChange = { widget = widget.copy(name = it) }, singleLine = true, modifier = Modifier.weight(1f))
            // Hands over the current draft. Closing the editor is left to the onSave passed in by
            // WidgetStudioScreen.
            StudioChip(stringResource(R.string.widget_studio_save), onClick = { onSave(widget) })
        }
        // The aspect ratio is spanX/spanY. A 4×2 widget gives 2.0, so a preview 360dp wide is
        // 180dp tall. Clip and border use the same corner radius, so the outline follows the
        // clipped edge.
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .aspectRatio(widget.spanX.toFloat() / widget.spanY)
                .clip(RoundedCornerShape(widget.bgCorner.dp))
                .background(Color(widget.bgColorArgb))
                .border(1.dp, Color.White.copy(alpha = 0.2f), RoundedCornerShape(widget.bgCorner.dp)),
        ) {
            // Drawn with live = false and placed before the touch boxes, so the boxes sit on top
            // of it.
            KoreWidgetView(widget, Modifier.fillMaxSize(), live = false)
            val density = LocalDensity.current
            // The preview size in pixels goes to the drag handler. Moves come back through onMove,
            // which adds dx and dy directly to the fractional x and y.
            val wPx = with(density) { maxWidth.toPx() }
            val hPx = with(density) { maxHeight.toPx() }
            // Clamps the new position to 0..1, so an element's point can't leave the preview. For
            // example, x 0.9 plus 0.2 stops at 1.0.
            val onMove: (String, Float, Float) -> Unit = { id, dx, dy ->
                widget = widget.copy(elements = widget.elements.map {
                    if (it.id == id) it.copy(x = (it.x + dx).coerceIn(0f, 1f), y = (it.y + dy).coerceIn(0f, 1f)) else it
                })
            }
            // A touch target over each element's centre selects it on tap and moves it on drag.
            for (el in widget.elements) {
                // Each box is offset by half its 48dp size so it centres on the element's point.
                // At x = 0.5 in a 300dp-wide preview, the box spans 126dp to 174dp. The drag
                // handler's key includes wPx and hPx, so it restarts when the preview resizes.
                Box(
                    Modifier
                        .offset(maxWidth * el.x - 24.dp, maxHeight * el.y - 24.dp)
                        .size(48.dp)
                        .then(if (el.id == selectedId) Modifier.border(1.5.dp, Color.White, CircleShape) else Modifier)
                        .pointerInput(el.id, TapSelectHandler({ selectedId = it }, el))
                        .pointerInput(el.id to Pair(wPx, hPx), DragMoveHandler({ selectedId = it }, el, onMove, wPx, hPx)),
                )
            }
        }
        // The labels and SPANS share indexes, so index i applies the pair shown. For example,
        // index 2 is 4×1.
        ChipRow(SPANS.map { (x, y) -> "$x×$y" }) { i -> widget = widget.copy(spanX = SPANS[i].first, spanY = SPANS[i].second) }
        SwatchRow(widget.bgColorArgb) { widget = widget.copy(bgColorArgb = it) }
        // Index 0 sets NONE, and any other index sets OPEN_APP.
        ChipRow(listOf(stringResource(R.string.wa_nothing), stringResource(R.string.wa_open_app))) { i ->
            widget = widget.copy(tapAction = if (i == 0) WidgetTapAction.NONE else WidgetTapAction.OPEN_APP)
        }
        // App chips show only while the tap action is OPEN_APP. Each chip gets widgetState itself
        // rather than a snapshot of the widget.
        if (widget.tapAction == WidgetTapAction.OPEN_APP) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(apps.size) { AppChipItem(apps, widgetState).invoke(this, it) }
            }
        }
        // The label order matches the when branches below. Shape is index 4 and falls through to
        // else; icon is index 5.
        val elementLabels = listOf(R.string.we_text, R.string.we_time, R.string.we_date, R.string.we_battery, R.string.we_shape, R.string.we_icon)
        ChipRow(elementLabels.map { stringResource(it) }) { i ->
            val id = KoreWidget.newElementId()
            add(
                when (i) {
                    0 -> WidgetElement(id, WidgetElementType.TEXT)
                    // Time and date start with their token both as the text and as the binding.
                    1 -> WidgetElement(id, WidgetElementType.TEXT, text = "{time}", binding = "{time}", fontSize = 34f, bold = true)
                    2 -> WidgetElement(id, WidgetElementType.TEXT, text = "{date}", binding = "{date}", fontSize = 14f)
                    3 -> WidgetElement(id, WidgetElementType.PROGRESS, fillBind = "battery", widthFrac = 0.7f, heightFrac = 0.12f)
                    // Starts with the catalog's first icon, so this branch needs a non-empty
                    // catalog, since first() throws on an empty list.
                    5 -> WidgetElement(id, WidgetElementType.ICON, iconName = WidgetIconCatalog.all.first().name, fontSize = 32f)
                    else -> WidgetElement(id, WidgetElementType.SHAPE, colorArgb = 0x33FFFFFFL)
                },
            )
        }
        if (selected != null) {
            if (selected.type == WidgetElementType.TEXT) {
                // Typing replaces the text and clears the binding. An element created bound to
                // {time} becomes plain text once edited.
                TextField(selected.text, onValueChange = { text -> change { it.copy(text = text, binding = null) } }, singleLine = true, modifier = Modifier.fillMaxWidth())
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(WidgetBindings.all.size) { i -> PaletteItemsContent(WidgetBindings.all, selected, change).run { invoke(i) } }
                }
            }
            if (selected.type == WidgetElementType.ICON) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(WidgetIconCatalog.all.size) {
                        ElementPropertiesItemContent(WidgetIconCatalog.all, selected, KoreTheme.dimens, KoreTheme.colors, change).invoke(this, it)
                    }
                }
            }
            if (selected.type == WidgetElementType.PROGRESS) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(WidgetFillSources.all.size) { FillSourceItemContent(WidgetFillSources.all, selected, change).invoke(this, it) }
                }
            }
            // The colour row applies to every element type, unlike the type-specific rows above.
            SwatchRow(selected.colorArgb) { c -> change { it.copy(colorArgb = c) } }
            ChipRow(listOf(stringResource(R.string.we_smaller), stringResource(R.string.we_larger), stringResource(R.string.multi_select_remove))) { i ->
                when (i) {
                    // Scale moves in steps of 0.1 and stays within 0.3..3. From 0.35, a smaller
                    // step gives 0.3, not 0.25.
                    0 -> change { it.copy(scale = (it.scale - 0.1f).coerceAtLeast(0.3f)) }
                    1 -> change { it.copy(scale = (it.scale + 0.1f).coerceAtMost(3f)) }
                    else -> {
                        // Removes the selected element and clears the selection, which hides the
                        // property panels.
                        widget = widget.copy(elements = widget.elements.filterNot { it.id == selectedId })
                        selectedId = null
                    }
                }
            }
        }
    }
}

/**
 * Pairs each label with a lambda that reports its index, so callers pick by position in the labels
 * list.
 */
@Composable
private fun ChipRow(labels: List<String>, onPick: (Int) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        val pairs = labels.mapIndexed { i, label -> label to { onPick(i) } }
        items(pairs.size) { PalettePairItem(pairs).invoke(this, it) }
    }
}

/**
 * Offers the fixed SWATCHES. Each item receives the whole list, the current colour and the pick
 * callback.
 */
@Composable
private fun SwatchRow(selected: Long, onPick: (Long) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(SWATCHES.size) { SwatchRowItem(SWATCHES, selected, onPick).invoke(this, it) }
    }
}

/**
 * Same look as PaletteChip, but without a selected state.
 */
@Composable
private fun StudioChip(text: String, onClick: () -> Unit) {
    Text(
        text,
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.1f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
