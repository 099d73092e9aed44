/*
 * Plans home-screen grid layouts in which each item has an origin cell and a span, and every
 * result is a new HomeLayout. Each public operation first normalizes items to the grid, using
 * effectiveItem so that folder items grow to their folder's recorded size. It then rebuilds one
 * page with reorderPage, which marks cells in a fresh Occupancy bitmap, pins an optional anchor,
 * keeps other items where their cells are still free and moves the rest to the nearest vacancy.
 * Whatever still does not fit goes through cascadeOverflow into later pages or onto appended
 * pages. Last, rebuild removes duplicate items and keeps only the folders that items reference.
 */
package com.elmedor.korelauncher.data

object HomeGridEngine {
    /**
     * Число колонок и строк одной страницы сетки.
     */
    data class GridSpec(val columns: Int, val rows: Int) {
        /**
         * Clamped to at least 1 so Occupancy never gets an empty array and the coerceIn ranges
         * built from it stay valid; columns = 0 gives safeColumns = 1.
         */
        val safeColumns = columns.coerceAtLeast(1)
        val safeRows = rows.coerceAtLeast(1)
    }

    data class PagePlan(
        val items: List<HomeItemPosition>,
        val overflow: List<HomeItemPosition>
    )

    /**
     * A bitmap of taken cells indexed as [row][col], built fresh for each computation and never
     * shared between calls.
     */
    private class Occupancy(private val columns: Int, private val rows: Int) {
        private val cells = Array(rows) { BooleanArray(columns) }

        fun canPlace(col: Int, row: Int, spanX: Int, spanY: Int): Boolean {
            // The bounds test runs before the loops so they never index outside the arrays; in 4
            // columns, col 3 with spanX 2 gives 5 > 4 and returns false.
            if (col < 0 || row < 0 || col + spanX > columns || row + spanY > rows) return false
            for (r in row until row + spanY) {
                for (c in col until col + spanX) {
                    if (cells[r][c]) return false
                }
            }
            return true
        }

        fun mark(item: HomeItemPosition, value: Boolean) {
            for (row in item.row until item.row + item.spanY) {
                for (col in item.col until item.col + item.spanX) {
                    // Cells outside the grid are skipped rather than rejected, and overlap is not
                    // checked, so callers test canPlace before marking whenever overlap matters.
                    if (row in 0 until rows && col in 0 until columns) cells[row][col] = value
                }
            }
        }

        fun firstVacant(spanX: Int, spanY: Int): Pair<Int, Int>? {
            if (spanX > columns || spanY > rows) return null
            for (row in 0..(rows - spanY)) {
                for (col in 0..(columns - spanX)) {
                    if (canPlace(col, row, spanX, spanY)) return col to row
                }
            }
            return null
        }

        /** Ближайшая свободная ячейка по манхэттенскому расстоянию. */
        fun nearestVacant(spanX: Int, spanY: Int, nearCol: Int, nearRow: Int): Pair<Int, Int>? {
            if (spanX > columns || spanY > rows) return null
            var best: Pair<Int, Int>? = null
            var bestDist = Int.MAX_VALUE
            for (row in 0..(rows - spanY)) {
                for (col in 0..(columns - spanX)) {
                    if (!canPlace(col, row, spanX, spanY)) continue
                    val dist = kotlin.math.abs(col - nearCol) + kotlin.math.abs(row - nearRow)
                    // The strict comparison keeps the earliest candidate in row-major order on a
                    // tie: near (1,1), the cell (1,0) at distance 1 beats (0,1) and (2,1).
                    if (dist < bestDist) {
                        bestDist = dist
                        best = col to row
                    }
                }
            }
            return best
        }
    }

    data class LayoutPlan(
        val layout: HomeLayout,
        /** Страница, на которой в итоге оказался элемент. */
        val targetPageId: String? = null
    )

    /** Карта папок всех страниц по id. */
    private fun HomeLayout.folderMap(): Map<String, HomeFolder> =
        pages.flatMap { it.folders }.associateBy { it.id }

    /**
     * Folder sizes come only from this page's own folders, whereas insert and the other layout
     * operations look folders up across all pages.
     */
    fun materializePage(page: HomePage, spec: GridSpec): HomePage {
        val folders = page.folders.associateBy { it.id }
        return page.copy(items = page.items.map { it.effectiveItem(folders[it.key], spec) })
    }

    /**
     * Первая свободная ячейка по порядку строка -> колонка.
     */
    fun firstVacant(items: List<HomeItemPosition>, spanX: Int, spanY: Int, spec: GridSpec, ignoreKey: String? = null): Pair<Int, Int>? =
        occupancyOf(items, spec, ignoreKey).firstVacant(spanX.coerceIn(1, spec.safeColumns), spanY.coerceIn(1, spec.safeRows))

    /**
     * Свободная ячейка, ближайшая к (nearCol, nearRow) по манхэттенскому расстоянию.
     */
    fun nearestVacant(items: List<HomeItemPosition>, spanX: Int, spanY: Int, nearCol: Int, nearRow: Int, spec: GridSpec, ignoreKey: String? = null): Pair<Int, Int>? =
        occupancyOf(items, spec, ignoreKey).nearestVacant(spanX.coerceIn(1, spec.safeColumns), spanY.coerceIn(1, spec.safeRows), nearCol, nearRow)

    /**
     * Добавляет элемент на предпочтительную страницу, иначе на первую, где он помещается,
     * иначе на новую страницу. Если элемент уже есть, раскладка не меняется.
     */
    fun insert(
        layout: HomeLayout,
        item: HomeItemPosition,
        spec: GridSpec,
        preferredPageIndex: Int = 0,
        folder: HomeFolder? = null
    ): LayoutPlan {
        // An item whose key is already present anywhere returns the layout untouched, without
        // normalization, and names the page that holds it.
        val existing = layout.pages.firstOrNull { page -> page.items.any { it.key == item.key } }
        if (existing != null) return LayoutPlan(layout, existing.id)
        val folders = layout.folderMap().toMutableMap()
        // The supplied folder overrides any stored one, so effectiveItem sizes the new item from
        // it and rebuild keeps it on the page.
        if (folder != null) folders[folder.id] = folder
        val pages = normalizedPages(layout, folders, spec).toMutableList()
        // Ensures that the page loop below has at least one page to try.
        if (pages.isEmpty()) pages += HomePage(HomeLayout.newPageId(), emptyList())
        val placed = item.effectiveItem(folders[item.key], spec)
        // The preferred page is tried first, then every page in order; an out-of-range preference
        // is dropped and distinct removes the repeat. With 4 pages and preference 2, the order is
        // 2, 0, 1, 3.
        for (index in (listOf(preferredPageIndex) + pages.indices).filter { it in pages.indices }.distinct()) {
            val page = pages[index]
            val (col, row) = firstVacant(page.items, placed.spanX, placed.spanY, spec) ?: continue
            // Normalized pages can still hold overlapping items, so anchoring the new item at a
            // free cell may displace others; a page is accepted only when nothing overflows.
            val plan = reorderPage(page.items + placed, placed.key, col, row, spec)
            if (plan.overflow.isEmpty()) {
                pages[index] = page.copy(items = plan.items)
                return LayoutPlan(rebuild(pages, folders), page.id)
            }
        }
        // No existing page could take the item, so it starts a new page at the origin, clamped to
        // fit.
        val tail = HomePage(HomeLayout.newPageId(), listOf(placed.clampOrigin(0, 0, spec)))
        pages += tail
        return LayoutPlan(rebuild(pages, folders), tail.id)
    }

    /**
     * True only if every item is already in normalized form (spans of at most 4 and the grid,
     * origin inside) and no two items overlap; an empty list is valid.
     */
    fun isValid(items: List<HomeItemPosition>, spec: GridSpec): Boolean {
        val occ = Occupancy(spec.safeColumns, spec.safeRows)
        return items.all { item ->
            val n = item.normalize(spec)
            // Because && short-circuits, an item's cells are marked only after its shape check
            // passes and canPlace succeeds, so the earlier item in the list owns a contested cell.
            item.col == n.col && item.row == n.row && item.spanX == n.spanX && item.spanY == n.spanY &&
                occ.canPlace(n.col, n.row, n.spanX, n.spanY).also { if (it) occ.mark(n, true) }
        }
    }

    /**
     * Раскладывает страницу без якоря.
     * Элементы, не поместившиеся в сетку, возвращаются как overflow.
     */
    fun packPage(items: List<HomeItemPosition>, spec: GridSpec): PagePlan =
        reorderPage(items, null, 0, 0, spec)

    /**
     * Ставит элемент anchorKey в (targetCol, targetRow), остальные оставляет на своих местах,
     * если они свободны, иначе переносит в ближайшие свободные ячейки. Не поместившиеся
     * элементы возвращаются как overflow.
     */
    fun reorderPage(items: List<HomeItemPosition>, anchorKey: String?, targetCol: Int, targetRow: Int, spec: GridSpec): PagePlan {
        // associateBy keeps the last item for a repeated key, so duplicates collapse to one before
        // each item is normalized.
        val moving = items.associateBy { it.key }.mapValues { it.value.normalize(spec) }.values.toList()
        val occ = Occupancy(spec.safeColumns, spec.safeRows)
        val packed = mutableListOf<HomeItemPosition>()
        val overflow = mutableListOf<HomeItemPosition>()
        val conflicts = mutableListOf<HomeItemPosition>()
        // The anchor is clamped so that it fits, then marked before anything else, so it always
        // gets its target cell and the other items yield to it; a null or absent anchorKey means
        // no anchor.
        val anchor = moving.firstOrNull { it.key == anchorKey }?.let { it.clampOrigin(targetCol, targetRow, spec) }
        if (anchor != null) {
            occ.mark(anchor, true)
            packed += anchor
        }
        val remaining = moving.filterNot { it.key == anchor?.key }
        // Items are visited in reading order, with the key as the tie-breaker, so the result is
        // deterministic and the earlier item keeps a cell that two items claim.
        remaining.sortedWith(compareBy<HomeItemPosition>({ it.row }, { it.col }, { it.key })).forEach { item ->
            val fixed = item.clampOrigin(item.col, item.row, spec)
            if (occ.canPlace(fixed.col, fixed.row, fixed.spanX, fixed.spanY)) {
                occ.mark(fixed, true)
                packed += fixed
            } else conflicts += fixed
        }
        // Сначала крупные элементы, при равной площади — по строке, колонке и ключу.
        conflicts.sortedWith(compareByDescending<HomeItemPosition> { it.spanX * it.spanY }.thenBy { it.row }.thenBy { it.col }.thenBy { it.key }).forEach { item ->
            val (col, row) = occ.nearestVacant(item.spanX, item.spanY, item.col, item.row) ?: run {
                // An item with no free area of its size anywhere on the page is returned as
                // overflow with its coordinates unchanged.
                overflow += item
                return@forEach
            }
            // The cell is marked straight away so that later conflicts cannot take it.
            val placed = item.copy(col = col, row = row).also { occ.mark(it, true) }
            packed += placed
        }
        // Both lists are sorted the same way, so equal inputs give equal plans.
        return PagePlan(
            items = packed.sortedWith(compareBy({ it.row }, { it.col }, { it.key })),
            overflow = overflow.sortedWith(compareBy({ it.row }, { it.col }, { it.key }))
        )
    }

    /**
     * Only the origin moves and the span is kept: with 4 columns and spanX 2, target col 3 becomes
     * col 2. coerceAtLeast(0) keeps the range valid when the span exceeds the grid, which pins the
     * origin to 0.
     */
    private fun HomeItemPosition.clampOrigin(targetCol: Int, targetRow: Int, spec: GridSpec) =
        copy(col = targetCol.coerceIn(0, (spec.safeColumns - spanX).coerceAtLeast(0)),
            row = targetRow.coerceIn(0, (spec.safeRows - spanY).coerceAtLeast(0)))

    /** Нормализует и переупаковывает все страницы, перенося лишнее на следующие. */
    fun repair(layout: HomeLayout, spec: GridSpec): HomeLayout {
        // Folder sizes are read once, before repacking, and are passed to rebuild unchanged.
        val folders = layout.folderMap()
        val pages = normalizedPages(layout, folders, spec).toMutableList()
        var index = 0
        while (index < pages.size) {
            val plan = packPage(pages[index].items, spec)
            pages[index] = pages[index].copy(items = plan.items)
            // The index advances before the cascade, so overflow lands only on later pages, and
            // because pages.size is read again on each pass, pages that the cascade appends are
            // packed too.
            index++
            cascadeOverflow(pages, plan.overflow, index, spec)
        }
        return rebuild(pages, folders)
    }

    /**
     * Перемещает один выбранный элемент, сохраняя остальные. На целевой странице
     * элемент встаёт в её (col,row); исходная и каждая затронутая вталкиванием
     * страница перепаковываются отдельно. Если страница или элемент не найдены,
     * раскладка возвращается без изменений.
     */
    fun move(
        layout: HomeLayout, key: String, targetPageIndex: Int, targetCol: Int,
        targetRow: Int, spec: GridSpec, sourceRows: Int = spec.rows,
        targetRows: Int = spec.rows
    ): LayoutPlan {
        if (targetPageIndex !in layout.pages.indices) return LayoutPlan(layout)
        val sourceIndex = layout.pages.indexOfFirst { page -> page.items.any { it.key == key } }
        if (sourceIndex !in layout.pages.indices) return LayoutPlan(layout)
        val folders = layout.folderMap()
        // Source and target pages may be given different row counts; the target value wins when
        // both indices are the same, and every other page uses spec.
        fun specForPage(pageIndex: Int): GridSpec = when {
            pageIndex == targetPageIndex -> GridSpec(spec.safeColumns, targetRows)
            pageIndex == sourceIndex -> GridSpec(spec.safeColumns, sourceRows)
            else -> GridSpec(spec.safeColumns, spec.safeRows)
        }
        // Each page is normalized with its own spec so that items fit the row count used for that
        // page.
        val pages = layout.pages.mapIndexed { index, page -> page.copy(items = page.items.map { it.effectiveItem(folders[it.key], specForPage(index)) }) }.toMutableList()
        val item = pages[sourceIndex].items.first { it.key == key }
        // A move within one page is a single anchored reorder of that page.
        if (sourceIndex == targetPageIndex) {
            val plan = reorderPage(pages[sourceIndex].items, key, targetCol, targetRow, specForPage(sourceIndex))
            pages[sourceIndex] = pages[sourceIndex].copy(items = plan.items)
            cascadeOverflow(pages, plan.overflow, sourceIndex + 1, ::specForPage)
            return LayoutPlan(rebuild(pages, folders), pages[sourceIndex].id)
        }

        // The item leaves the source page first, and the source is repacked and its overflow
        // cascaded before the target page is read.
        val withoutSource = pages[sourceIndex].items.filterNot { it.key == key }
        val sourcePlan = packPage(withoutSource, specForPage(sourceIndex))
        pages[sourceIndex] = pages[sourceIndex].copy(items = sourcePlan.items)
        cascadeOverflow(pages, sourcePlan.overflow, sourceIndex + 1, ::specForPage)

        // Removing the key from the target keeps the moved item from appearing twice in its plan.
        val targetWithoutExisting = pages[targetPageIndex].items.filterNot { it.key == key }
        val targetPlan = reorderPage(
            targetWithoutExisting + item,
            key,
            targetCol,
            targetRow,
            specForPage(targetPageIndex)
        )
        pages[targetPageIndex] = pages[targetPageIndex].copy(items = targetPlan.items)
        cascadeOverflow(pages, targetPlan.overflow, targetPageIndex + 1, ::specForPage)
        return LayoutPlan(rebuild(pages, folders), pages[targetPageIndex].id)
    }

    /** Перенос на страницу: первая свободная ячейка в её текущей раскладке. */
    fun moveToPage(layout: HomeLayout, key: String, targetPageIndex: Int, spec: GridSpec): LayoutPlan {
        val folders = layout.folderMap()
        val pages = normalizedPages(layout, folders, spec)
        if (targetPageIndex !in pages.indices) return LayoutPlan(layout)
        val item = pages.asSequence().flatMap { it.items.asSequence() }.firstOrNull { it.key == key } ?: return LayoutPlan(layout)
        // With no vacancy, the origin is used as the anchor, and move relocates or cascades
        // whatever is displaced.
        val (col, row) = firstVacant(pages[targetPageIndex].items.filterNot { it.key == key }, item.spanX, item.spanY, spec) ?: (0 to 0)
        return move(layout, key, targetPageIndex, col, row, spec)
    }

    /** Меняет размер элемента и ставит его в (targetCol, targetRow); не поместившиеся элементы уходят на следующие страницы. */
    fun setBounds(
        layout: HomeLayout,
        key: String,
        targetCol: Int,
        targetRow: Int,
        spanX: Int,
        spanY: Int,
        spec: GridSpec,
        minSpanX: Int = 1,
        minSpanY: Int = 1,
        maxSpanX: Int = 4,
        maxSpanY: Int = 4
    ): LayoutPlan {
        val folders = layout.folderMap().toMutableMap()
        val pages = normalizedPages(layout, folders, spec).toMutableList()
        val sourceIndex = pages.indexOfFirst { page -> page.items.any { it.key == key } }
        if (sourceIndex !in pages.indices) return LayoutPlan(layout)
        val item = pages[sourceIndex].items.first { it.key == key }
        // Every bound is clamped into [1, grid] first, so coerceIn always gets a valid range. With
        // 4 columns, maxSpanX 6, minSpanX 5 and spanX 7, this gives capX 4, safeMinX 4 and
        // safeSpanX 4.
        val capX = maxSpanX.coerceAtLeast(1).coerceAtMost(spec.safeColumns)
        val capY = maxSpanY.coerceAtLeast(1).coerceAtMost(spec.safeRows)
        val safeMinX = minSpanX.coerceAtLeast(1).coerceAtMost(capX)
        val safeMinY = minSpanY.coerceAtLeast(1).coerceAtMost(capY)
        val safeSpanX = spanX.coerceIn(safeMinX, capX)
        val safeSpanY = spanY.coerceIn(safeMinY, capY)
        val resized = item.copy(spanX = safeSpanX, spanY = safeSpanY)
        // The folder record is updated to the new size so that it stays in step with the resized
        // item.
        if (resized.isFolder) folders[resized.key]?.let { folders[resized.key] = it.copy(spanX = safeSpanX, spanY = safeSpanY) }
        val plan = reorderPage(pages[sourceIndex].items.filterNot { it.key == key } + resized, key, targetCol, targetRow, spec)
        pages[sourceIndex] = pages[sourceIndex].copy(items = plan.items)
        // Overflow is cascaded with the plain spec from the page after the source.
        cascadeOverflow(pages, plan.overflow, sourceIndex + 1, spec)
        return LayoutPlan(rebuild(pages, folders), pages[sourceIndex].id)
    }

    /** Удаляет ярлыки/папки из всей модели и заново раскладывает страницы. */
    fun remove(layout: HomeLayout, keys: Set<String>, spec: GridSpec): HomeLayout {
        if (keys.isEmpty()) return layout
        // Folder ids are the keys of folder items, so removing a key drops both the item and its
        // folder.
        val folders = layout.folderMap().toMutableMap().also { map -> keys.forEach(map::remove) }
        // Pages are normalized with the full folder map, so the remaining folder items keep their
        // sizes; repair then repacks and cascades.
        val pages = normalizedPages(layout, layout.folderMap(), spec).map { page -> page.copy(items = page.items.filterNot { it.key in keys }) }
        return repair(rebuild(pages, folders), spec)
    }

    private fun HomeItemPosition.normalize(spec: GridSpec): HomeItemPosition {
        // Spans are capped at 4 as well as at the grid. On a 5×5 grid, spanX 6 becomes 4, and col
        // 3 then clamps to 1.
        val safeSpanX = spanX.coerceIn(1, spec.safeColumns.coerceAtMost(4))
        val safeSpanY = spanY.coerceIn(1, spec.safeRows.coerceAtMost(4))
        return copy(
            spanX = safeSpanX,
            spanY = safeSpanY,
            col = col.coerceIn(0, (spec.safeColumns - safeSpanX).coerceAtLeast(0)),
            row = row.coerceIn(0, (spec.safeRows - safeSpanY).coerceAtLeast(0))
        )
    }

    /**
     * A folder item takes the larger of its own span and its folder's span, and a missing folder
     * counts as 1; other items are only normalized.
     */
    private fun HomeItemPosition.effectiveItem(folder: HomeFolder?, spec: GridSpec): HomeItemPosition =
        copy(
            spanX = if (isFolder) maxOf(spanX, folder?.spanX ?: 1) else spanX,
            spanY = if (isFolder) maxOf(spanY, folder?.spanY ?: 1) else spanY
        ).normalize(spec)

    private fun normalizedPages(layout: HomeLayout, folders: Map<String, HomeFolder>, spec: GridSpec): List<HomePage> =
        layout.pages.map { page -> page.copy(items = page.items.map { it.effectiveItem(folders[it.key], spec) }) }

    /**
     * Items are normalized before marking, and ignoreKey removes the item being placed so that it
     * does not block itself.
     */
    private fun occupancyOf(items: List<HomeItemPosition>, spec: GridSpec, ignoreKey: String?): Occupancy =
        Occupancy(spec.safeColumns, spec.safeRows).also { occ ->
            items.asSequence().filterNot { it.key == ignoreKey }.forEach { occ.mark(it.normalize(spec), true) }
        }

    /**
     * Adapts a single spec to the per-page form of cascadeOverflow.
     */
    private fun cascadeOverflow(
        pages: MutableList<HomePage>,
        overflow: List<HomeItemPosition>,
        startPageIndex: Int,
        spec: GridSpec
    ) = cascadeOverflow(pages, overflow, startPageIndex) { spec }

    /** Встраивает overflow в следующие существующие страницы, создавая только необходимый хвост. */
    private fun cascadeOverflow(
        pages: MutableList<HomePage>,
        overflow: List<HomeItemPosition>,
        startPageIndex: Int,
        specForPage: (Int) -> GridSpec
    ) {
        // Overflow items are placed one at a time in the given order, so each later item sees the
        // pages as changed by the earlier ones.
        overflow.forEach { source ->
            var pushed = 0
            for (pageIndex in startPageIndex.coerceAtLeast(0) until pages.size) {
                // pushed acts as a flag, so the search stops at the first page that accepts the
                // item.
                if (pushed != 0) break
                val spec = specForPage(pageIndex)
                val item = source.normalize(spec)
                val page = pages[pageIndex]
                val (col, row) = firstVacant(page.items, item.spanX, item.spanY, spec) ?: continue
                // As in insert, anchoring at a free cell can still displace overlapping items, so
                // the page is used only if nothing spills out.
                val plan = reorderPage(page.items + item, item.key, col, row, spec)
                if (plan.overflow.isEmpty()) {
                    pages[pageIndex] = page.copy(items = plan.items)
                    pushed = 1
                }
            }
            if (pushed == 0) {
                // The spec is asked for the index that the new page will have.
                val tailSpec = specForPage(pages.size)
                val tailItem = source.normalize(tailSpec)
                pages += HomePage(HomeLayout.newPageId(), listOf(tailItem.clampOrigin(0, 0, tailSpec)))
            }
        }
    }

    private fun rebuild(pages: List<HomePage>, folders: Map<String, HomeFolder>): HomeLayout {
        // First occurrences win in distinctBy, and each folder takes its item's current span, so
        // the folder records match the placed sizes.
        val cleaned = pages.map { page ->
            val itemMap = page.items.associateBy { it.key }
            val usedFolders = page.items.mapNotNull { item ->
                if (!item.isFolder) null else folders[item.key]?.copy(spanX = item.spanX, spanY = item.spanY)
            }.distinctBy { it.id }
            page.copy(
                items = page.items.distinctBy { it.key },
                // Остаются только папки, на которые ссылаются элементы страницы.
                folders = usedFolders.filter { folder -> itemMap.containsKey(folder.id) }
            )
        }
        // A layout always keeps at least one page, even after every item is removed.
        return HomeLayout(cleaned.ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) })
    }
}
