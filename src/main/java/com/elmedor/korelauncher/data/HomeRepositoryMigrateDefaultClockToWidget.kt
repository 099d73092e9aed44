/*
 * Runs two one-time migrations on the home layout, and each has its own done flag in prefs. The
 * layout comes from the stored encoding, or else from the legacy pinned list, or else is empty.
 * The shelf step places default keys only when neither a layout nor pinned keys existed. The clock
 * step inserts a clock widget through the grid engine and reports the page it lands on through
 * pageId.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

import kotlin.jvm.internal.Ref

internal fun MutablePreferences.migrateDefaultClockToWidget(
    defaultShelfKeys: List<String>,
    columns: Int,
    rows: Int,
    repository: HomeRepository,
    addClock: Boolean,
    pageId: Ref.ObjectRef<String>,
) {
    val legacyPinned = this[HomeRepository.Keys.LEGACY_PINNED]
        ?.split("\n")
        ?.filter { it.isNotBlank() }
    // This is computed first because the fallback chain below always yields a layout, even on a
    // fresh install.
    val hadLayout = this[HomeRepository.Keys.LAYOUT] != null ||
        !legacyPinned.isNullOrEmpty()
    var layout = this[HomeRepository.Keys.LAYOUT]
        ?.let(repository::decodeLayout)
        ?: legacyPinned?.let(repository::migrateFromPinned)
        ?: HomeLayout.empty()

    if (this[HomeRepository.Keys.DEFAULT_KORE_SHELF_MIGRATED] != true) {
        if (!hadLayout && defaultShelfKeys.isNotEmpty()) {
            // Default shelf fills the bottom-right corner of the first page.
            val shelfWidth = minOf(4, columns.coerceAtLeast(1))
            val shelfHeight = minOf(2, rows.coerceAtLeast(1))
            // With 5 columns and 6 rows, the shelf is 4 wide and 2 high and starts at (1,4). Up to
            // 8 keys fill row 4 and then row 5, so index 5 lands at col 2, row 5.
            val startX = (columns - shelfWidth).coerceAtLeast(0)
            val startY = (rows - shelfHeight).coerceAtLeast(0)
            val defaultItems = defaultShelfKeys.asSequence()
                .filter { it.isNotBlank() }
                .distinct()
                .take(shelfWidth * shelfHeight)
                .mapIndexed { index, key ->
                    HomeItemPosition(
                        key = key,
                        col = startX + (index % shelfWidth),
                        row = startY + (index / shelfWidth),
                    )
                }
                .toList()
            val firstPage = layout.pages.firstOrNull()
                ?: HomePage(id = HomeLayout.newPageId(), items = emptyList())
            // Only the first page changes, and later pages keep their order.
            layout = HomeLayout(
                listOf(firstPage.copy(items = firstPage.items + defaultItems)) +
                    layout.pages.drop(1),
            )
            this[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(layout)
        }
        // This is set even when nothing was placed, so later calls skip the shelf step.
        this[HomeRepository.Keys.DEFAULT_KORE_SHELF_MIGRATED] = true
    }

    if (this[HomeRepository.Keys.DEFAULT_CLOCK_WIDGET_MIGRATED] == true) return

    if (addClock) {
        // The width is the column count clamped to 2..4, so 1 column gives 2 and 6 columns give 4.
        val clock = HomeItemPosition(
            key = "native:clock",
            col = 0,
            row = 0,
            spanX = minOf(4, columns.coerceAtLeast(2)),
            spanY = 2,
        )
        val plan = HomeGridEngine.insert(
            layout = layout,
            item = clock,
            spec = HomeGridEngine.GridSpec(columns, rows),
            preferredPageIndex = 0,
        )
        layout = plan.layout
        this[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(layout)
        pageId.element = plan.targetPageId
    }
    // This is set even when addClock is false, so later calls return early above.
    this[HomeRepository.Keys.DEFAULT_CLOCK_WIDGET_MIGRATED] = true
}
