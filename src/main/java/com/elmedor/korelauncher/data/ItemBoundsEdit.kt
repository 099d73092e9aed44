/*
 * Moves and resizes one home item inside a preferences edit: it decodes the stored layout, finds
 * the item by key, derives minimum spans, asks HomeGridEngine.setBounds for the new layout and
 * writes that back encoded.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal class ItemBoundsEdit(
    private val key: String,
    private val repository: HomeRepository,
    private val col: Int,
    private val row: Int,
    private val spanX: Int,
    private val spanY: Int,
    private val columns: Int,
    private val rows: Int,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // With no stored layout there is nothing to edit, so the preferences stay unchanged.
        val layout = preferences[HomeRepository.Keys.LAYOUT]
            ?.let(repository::decodeLayout)
            ?: return
        // An unknown key also leaves the layout untouched.
        val item = layout.pages.asSequence()
            .flatMap(HomePage::items)
            .firstOrNull { it.key == key }
            ?: return
        val stack = if (key.startsWith("stack:")) {
            repository.decodeStacks(preferences[HomeRepository.Keys.WIDGET_STACKS])
                .firstOrNull { it.id == key }
        } else {
            null
        }
        // The clock, alone or inside a stack, needs at least two cells in each direction.
        val containsClock = key == "native:clock" || stack?.members?.contains("native:clock") == true
        // A stack cannot shrink below its largest member in each direction; for example, members
        // spanning 3x1 and 1x1 plus a clock give minimums of 3 and 2.
        val contentMinX = stack?.memberSpans?.values?.maxOfOrNull { it.spanX }
        val contentMinY = stack?.memberSpans?.values?.maxOfOrNull { it.spanY }
        val minX = if (stack != null) {
            // When no member spans are recorded, the stack's current span serves as its minimum.
            maxOf(contentMinX ?: item.spanX, if (containsClock) 2 else 1)
        } else if (containsClock) {
            2
        } else {
            1
        }
        val minY = if (stack != null) {
            maxOf(contentMinY ?: item.spanY, if (containsClock) 2 else 1)
        } else if (containsClock) {
            2
        } else {
            1
        }
        // Spans are capped at four cells in each direction.
        val plan = HomeGridEngine.setBounds(
            layout = layout,
            key = key,
            targetCol = col,
            targetRow = row,
            spanX = spanX,
            spanY = spanY,
            spec = HomeGridEngine.GridSpec(columns, rows),
            minSpanX = minX,
            minSpanY = minY,
            maxSpanX = 4,
            maxSpanY = 4,
        )
        preferences[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(plan.layout)
    }
}
