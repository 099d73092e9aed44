/*
 * Keeps an editable theme document and the selected element id as Compose state, with linear undo
 * and redo history of up to 50 whole-document snapshots. Single edits go through mutate, which
 * normalizes the result, ignores edits that change nothing, records the prior snapshot and clears
 * redo. Continuous edits are bracketed by beginGesture and endGesture: changes in between are
 * applied without history, and endGesture records the pre-gesture snapshot once. Page and element
 * helpers build document transforms and pass them to mutate or mutateGesture, and every edit path
 * drops a selection whose element is no longer on the current page.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elmedor.korelauncher.data.theme.StudioClockPreset
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import com.elmedor.korelauncher.data.theme.ThemePage
import com.elmedor.korelauncher.data.theme.newId

class ThemeStudioEditorState(initial: ThemeDocument) {
    var document by mutableStateOf(initial.normalized())
        private set
    var selectedElementId by mutableStateOf<String?>(null)
        private set

    private val undoStack = ArrayDeque<ThemeDocument>()
    private val redoStack = ArrayDeque<ThemeDocument>()
    private var gestureStart: ThemeDocument? = null

    // Observable counter so readers of canUndo/canRedo are notified when the history changes.
    private var historyRevision by mutableStateOf(0)

    /**
     * The deques are not observable, so reading historyRevision makes Compose readers recompose
     * whenever checkpoint, undo or redo bumps it.
     */
    val canUndo: Boolean get() { historyRevision; return undoStack.isNotEmpty() }
    val canRedo: Boolean get() { historyRevision; return redoStack.isNotEmpty() }
    val currentPage: ThemePage get() = document.pages[document.currentPage]
    val selectedElement: ThemeElement? get() = currentPage.elements.find { it.id == selectedElementId }

    fun select(id: String?) { selectedElementId = id }
    fun selectPage(index: Int) {
        // An out-of-range index or the current page is ignored; switching pages is not recorded in
        // history and clears the selection, since elements belong to a page.
        if (index !in document.pages.indices || index == document.currentPage) return
        document = document.copy(currentPage = index); selectedElementId = null
    }
    fun mutate(transform: (ThemeDocument) -> ThemeDocument) {
        val next = transform(document).normalized()
        // An edit that normalizes back to an equal document adds no undo entry and keeps the redo
        // stack.
        if (next == document) return
        // Inside a gesture, the change is applied without a checkpoint, because endGesture records
        // the whole gesture as one step.
        if (gestureStart != null) { document = next; keepSelectionValid(); return }
        checkpoint(document)
        document = next; redoStack.clear(); keepSelectionValid()
    }
    fun mutateGesture(transform: (ThemeDocument) -> ThemeDocument) {
        document = transform(document).normalized()
        keepSelectionValid()
    }
    fun beginGesture() { if (gestureStart == null) gestureStart = document }
    fun endGesture() {
        val start = gestureStart ?: return
        gestureStart = null
        // For example, three drag moves between begin and end become one undo step that restores
        // the position before the first move; a gesture that ends where it began records nothing.
        if (start != document) { checkpoint(start); redoStack.clear() }
    }
    /**
     * Restores the pre-gesture document without touching either stack.
     */
    fun cancelGesture() { gestureStart?.let { document = it }; gestureStart = null }
    fun undo() {
        val previous = undoStack.removeLastOrNull() ?: return
        redoStack.addLast(document)
        historyRevision++
        document = previous
        keepSelectionValid()
    }
    fun redo() {
        val next = redoStack.removeLastOrNull() ?: return
        undoStack.addLast(document)
        historyRevision++
        document = next
        keepSelectionValid()
    }

    fun addPage() {
        val page = ThemePage(newId("page"), "Page ${document.pages.size + 1}")
        // The old page count is the new page's index: with two pages, the new page is index 2 and
        // named Page 3.
        mutate { it.copy(pages = it.pages + page, currentPage = it.pages.size) }
        selectedElementId = null
    }
    fun removeCurrentPage() {
        if (document.pages.size <= 1) return
        mutate {
            val pages = it.pages.toMutableList().apply { removeAt(it.currentPage) }
            // Removing the last of three pages (index 2) moves the current page to index 1.
            it.copy(pages = pages, currentPage = it.currentPage.coerceAtMost(pages.lastIndex))
        }; selectedElementId = null
    }
    fun addElement(element: ThemeElement) {
        updateCurrentPage({ it.copy(elements = it.elements + element.normalized()) }); selectedElementId = element.id
    }
    /**
     * Passing checkpoint false applies the edit through mutateGesture with no history entry, which
     * suits calls between beginGesture and endGesture.
     */
    fun updateElement(element: ThemeElement, checkpoint: Boolean = true) =
        updateCurrentPage({ it.copy(elements = it.elements.map { old -> if (old.id == element.id) element else old }) }, checkpoint)
    /**
     * Gives the selected clock [preset]'s layout as one undoable step; with no clock selected, a
     * new clock in that layout is added.
     */
    fun applyClockPreset(preset: StudioClockPreset) {
        val clock = selectedElement?.takeIf { it.kind == StudioElementKind.CLOCK }
        if (clock != null) updateElement(clock.copy(clockPreset = preset)) else AddClockElementAction(this, preset)()
    }
    fun removeSelected() {
        val id = selectedElementId ?: return
        updateCurrentPage({ it.copy(elements = it.elements.filterNot { element -> element.id == id }) }); selectedElementId = null
    }
    fun updateCurrentPage(transform: (ThemePage) -> ThemePage, checkpoint: Boolean = true) {
        val update: (ThemeDocument) -> ThemeDocument = { current ->
            val pages = current.pages.toMutableList().also { it[current.currentPage] = transform(it[current.currentPage]) }
            current.copy(pages = pages)
        }
        if (checkpoint) mutate(update) else mutateGesture(update)
    }
    private fun keepSelectionValid() {
        if (selectedElementId != null && selectedElement == null) selectedElementId = null
    }
    private fun checkpoint(snapshot: ThemeDocument) {
        // A snapshot equal to the newest entry is not stored twice.
        if (undoStack.lastOrNull() == snapshot) return
        undoStack.addLast(snapshot)
        // Once more than MAX_HISTORY snapshots are held, the oldest are dropped first.
        while (undoStack.size > MAX_HISTORY) undoStack.removeFirst()
        historyRevision++
    }

    companion object {
        private const val MAX_HISTORY = 50
    }
}
