package com.elmedor.korelauncher.data

class HomeRepository {

    // Page under construction while reflowing: fixed items stay in place, loose items are appended.
    private class ReflowBuild(val id: String) {
        val items = mutableListOf<HomeItemPosition>()
        val folderIds = mutableSetOf<String>()
    }

    private fun reflowToVisibleRows(
        cols: Int,
        firstRows: Int,
        restRows: Int,
        layout: HomeLayout,
    ): HomeLayout {
        // Columns are at least 1 and rows are clamped to 1..64, so every page has at least one
        // cell and a fresh empty page always accepts the next item. That keeps the placement loop
        // finite.
        val maxCols = cols.coerceAtLeast(1)
        val firstMaxRows = firstRows.coerceIn(1, 64)
        val restMaxRows = restRows.coerceIn(1, 64)
        val sourcePages = layout.pages
        if (sourcePages.isEmpty()) return layout

        // With duplicate folder ids, the folder from the later page wins.
        val foldersById = sourcePages.flatMap { it.folders }.associateBy { it.id }
        // Loose items keep page order and then row-major order within each page, so the reflow
        // keeps their reading order.
        val looseItems = sourcePages.flatMap { page ->
            page.items.sortedWith(compareBy({ it.row }, { it.col }))
                .filterNot { it.isFixed }
        }
        val builds = sourcePages.map { page ->
            ReflowBuild(page.id).apply {
                items += page.items.filter { it.isFixed }
            }
        }.toMutableList()

        // Pages are filled in order; placement never goes back to an earlier page.
        var pageIndex = 0
        for (item in looseItems) {
            var placed = false
            while (!placed) {
                if (pageIndex >= builds.size) {
                    // New pages exist only while loose items are still waiting, so each one
                    // receives at least one item.
                    builds.add(ReflowBuild(HomeLayout.newPageId()))
                }
                val build = builds[pageIndex]
                val occupied = occupiedCells(build)
                // Page 0 gets its own row limit; every later page uses restRows.
                val limitRows = if (pageIndex == 0) firstMaxRows else restMaxRows
                var targetCol = 0
                var targetRow = 0
                var found = false
                // This is a row-major scan for the first cell not covered by any item's span. On
                // exit, targetCol and targetRow hold that cell.
                run search@ {
                    while (targetRow < limitRows) {
                        while (targetCol < maxCols) {
                            if (cellKey(targetCol, targetRow) !in occupied) {
                                found = true
                                return@search
                            }
                            targetCol++
                        }
                        targetCol = 0
                        targetRow++
                    }
                }
                if (found) {
                    build.items += item.copy(col = targetCol, row = targetRow)
                    if (item.isFolder) build.folderIds += item.key
                    placed = true
                } else {
                    pageIndex++
                }
            }
        }

        val pages = builds.map { build ->
            val itemFolderIds = build.items.filter { it.isFolder }.map { it.key }
            // Folders placed as loose items and those kept as fixed items are both gathered here.
            // The set union removes any duplicates.
            val folderIds = build.folderIds + itemFolderIds
            HomePage(
                id = build.id,
                items = build.items.toList(),
                folders = folderIds.mapNotNull(foldersById::get)
            )
        }.toMutableList()
        // Only trailing empty pages are trimmed, and one page always remains. Empty pages in the
        // middle stay.
        while (pages.size > 1 && pages.last().items.isEmpty() && pages.last().folders.isEmpty()) {
            pages.removeAt(pages.lastIndex)
        }
        return HomeLayout(pages)
    }

    private fun occupiedCells(build: ReflowBuild): HashSet<Long> {
        val occupied = HashSet<Long>()
        build.items.forEach { item ->
            repeat(item.spanX.coerceAtLeast(1)) { dx ->
                repeat(item.spanY.coerceAtLeast(1)) { dy ->
                    occupied += cellKey(item.col + dx, item.row + dy)
                }
            }
        }
        return occupied
    }

    // Packs the column into the high 32 bits and the row into the low 32 bits.
    private fun cellKey(col: Int, row: Int): Long =
        (col.toLong() shl 32) or row.toLong().and(0xffffffffL)

    /**
     * Widgets and multi-cell items keep their position during a reflow. Only 1x1 items are moved.
     */
    private val HomeItemPosition.isFixed: Boolean
        get() = isAnyWidget || spanX > 1 || spanY > 1

    private fun removeFromFolder(cols: Int, rows: Int, appKey: String, folderId: String, layout: HomeLayout): HomeLayout {
        val pageIndex = layout.pages.indexOfFirst { page -> page.folders.any { it.id == folderId } }
        if (pageIndex < 0) return layout
        val page = layout.pages[pageIndex]
        val folder = page.folders.first { it.id == folderId }
        // Without a grid item for the folder there is no cell to hand over, so the layout is
        // returned unchanged.
        val folderPos = page.items.firstOrNull { it.key == folderId } ?: return layout
        // For example, keys [a, b, b, c] with a removed become [b, c], which keeps the folder.
        val remaining = folder.appKeys.filter { it != appKey }.distinct()
        val spec = HomeGridEngine.GridSpec(cols, rows)

        if (remaining.size >= 2) {
            val updated = HomeLayout(
                layout.pages.map { p ->
                    p.copy(
                        items = p.items.filterNot { it.key == appKey && !it.isFolder },
                        folders = p.folders.map { f ->
                            if (f.id == folderId) f.copy(appKeys = remaining) else f
                        }
                    )
                }
            )
            return HomeGridEngine.insert(
                HomeGridEngine.repair(updated, spec),
                HomeItemPosition(appKey, 0, 0),
                spec,
                pageIndex
            ).layout
        }

        // A folder with fewer than two apps is dissolved; its last app takes the folder's cell.
        val lastApp = remaining.singleOrNull()
        val stripped = HomeLayout(
            layout.pages.map { page ->
                page.copy(
                    items = page.items.filterNot {
                        it.key == folderId || it.key == appKey || (lastApp != null && it.key == lastApp)
                    },
                    folders = page.folders.filterNot { it.id == folderId }
                )
            }
        )
        val repaired = HomeGridEngine.repair(stripped, spec)
        val withLast = if (lastApp != null) {
            // The insert and the move both aim for the folder's old cell on the folder's page.
            val justAdded = HomeGridEngine.insert(
                repaired,
                HomeItemPosition(lastApp, folderPos.col, folderPos.row),
                spec,
                pageIndex
            ).layout
            HomeGridEngine.move(justAdded, lastApp, pageIndex, folderPos.col, folderPos.row, spec).layout
        } else {
            repaired
        }
        // The removed app is always reinserted on the page that held the folder.
        return HomeGridEngine.insert(withLast, HomeItemPosition(appKey, 0, 0), spec, pageIndex).layout
    }

    private fun removeItem(key: String, cols: Int, rows: Int, layout: HomeLayout): HomeLayout =
        HomeGridEngine.remove(layout, setOf(key), HomeGridEngine.GridSpec(cols, rows))

    private fun removeItems(keys: Collection<String>, cols: Int, rows: Int, layout: HomeLayout): HomeLayout =
        HomeGridEngine.remove(layout, keys.toSet(), HomeGridEngine.GridSpec(cols, rows))

    private fun removePage(pageId: String, layout: HomeLayout): HomeLayout {
        // A layout never ends up with zero pages.
        val remaining = layout.pages.filterNot { it.id == pageId }
            .ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) }
        return HomeLayout(remaining)
    }

    private fun renameFolder(folderId: String, repository: HomeRepository, name: String, layout: HomeLayout): HomeLayout {
        return HomeLayout(
            layout.pages.map { page ->
                val newFolders = page.folders.map {
                    if (it.id == folderId) it.copy(name = repository.sanitizeName(name)) else it
                }
                page.copy(folders = newFolders)
            }
        )
    }

    private fun repairLayout(cols: Int, rows: Int, layout: HomeLayout): HomeLayout =
        HomeGridEngine.repair(layout, HomeGridEngine.GridSpec(cols, rows))

    private companion object
}
