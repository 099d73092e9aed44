/*
 * Adds a widget-sized item to the stored home layout through the grid engine, using the given
 * spans, grid size and preferred page. It saves the resulting layout and hands back the page the
 * engine chose through targetPageId.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

import kotlin.jvm.internal.Ref

internal fun MutablePreferences.placeWidgetItem(
    key: String,
    colSpan: Int,
    rowSpan: Int,
    columns: Int,
    rows: Int,
    preferredPageIndex: Int,
    repository: HomeRepository,
    targetPageId: Ref.ObjectRef<String>,
) {
    // A missing layout starts empty, and the legacy pinned list is not consulted here.
    val layout = this[HomeRepository.Keys.LAYOUT]
        ?.let(repository::decodeLayout)
        ?: HomeLayout.empty()
    val plan = HomeGridEngine.insert(
        layout = layout,
        item = HomeItemPosition(
            key = key,
            col = 0,
            row = 0,
            spanX = colSpan,
            spanY = rowSpan,
        ),
        spec = HomeGridEngine.GridSpec(columns, rows),
        preferredPageIndex = preferredPageIndex,
    )
    this[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(plan.layout)
    targetPageId.element = plan.targetPageId
}
