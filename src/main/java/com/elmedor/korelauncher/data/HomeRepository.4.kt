package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.elmedor.korelauncher.data.HomeGridEngine.GridSpec

class HomeRepository(private val context: Context) {

    private companion object

    /**
     * Only appends empty pages; never removes any.
     */
    suspend fun ensureMinPages(count: Int) = update { layout ->
        if (layout.pages.size >= count) {
            layout
        } else {
            val extra = (0 until count - layout.pages.size).map { HomePage(HomeLayout.newPageId(), emptyList()) }
            HomeLayout(layout.pages + extra)
        }
    }

    fun fillAll(layout: HomeLayout, allKeys: List<String>, columns: Int, rows: Int): HomeLayout {
        val spec = GridSpec(columns, rows)
        var next = HomeGridEngine.repair(layout, spec)
        for (key in allKeys.distinct()) {
            if (key !in next.allKeys) {
                next = HomeGridEngine.insert(next, HomeItemPosition(key, 0, 0), spec).layout
            }
        }
        return next
    }

    suspend fun groupIntoNewFolder(keys: List<String>, columns: Int, rows: Int, folderName: String) =
        update { layout ->
            val ordered = keys.distinct().filter { it.isNotBlank() }
            // Keys that are all blank leave the layout untouched.
            if (ordered.isEmpty()) return@update layout
            val spec = GridSpec(columns, rows)
            val folder = HomeFolder(HomeLayout.newFolderId(), sanitizeName(folderName), ordered)
            HomeGridEngine.insert(
                HomeGridEngine.remove(layout, ordered.toSet(), spec),
                HomeItemPosition(folder.id, 0, 0), spec, folder = folder,
            ).layout
        }

    /**
     * Drops [sourceKey] onto [targetKey] on the page [pageId]. A folder target absorbs the
     * source; any other target is replaced by a new folder holding both, at the target's cell.
     */
    suspend fun mergeIntoFolder(
        sourceKey: String,
        targetKey: String,
        pageId: String,
        columns: Int,
        rows: Int,
        folderName: String,
    ) = update { layout ->
        if (sourceKey == targetKey) return@update layout
        val pageIndex = layout.pages.indexOfFirst { it.id == pageId }
        if (pageIndex < 0) return@update layout
        val page = layout.pages[pageIndex]
        // The target's cell is read before anything is removed, so the folder can land where the
        // drop happened.
        val target = page.items.firstOrNull { it.key == targetKey } ?: return@update layout
        val spec = GridSpec(columns, rows)
        if (targetKey.startsWith("folder:")) {
            val folder = page.folders.firstOrNull { it.id == targetKey } ?: return@update layout
            // Adds the source to the folder without creating a duplicate entry; a source already
            // inside the folder leaves its app list unchanged.
            val merged = HomeLayout(layout.pages.map { p ->
                p.copy(folders = p.folders.map { f ->
                    if (f.id == targetKey) f.copy(appKeys = (folder.appKeys + sourceKey).distinct()) else f
                })
            })
            val removed = HomeGridEngine.remove(merged, setOf(sourceKey), spec)
            // Puts the folder back on the target's original cell after the source leaves the grid.
            return@update HomeGridEngine.move(removed, targetKey, pageIndex, target.col, target.row, spec).layout
        }
        val folder = HomeFolder(HomeLayout.newFolderId(), sanitizeName(folderName), listOf(targetKey, sourceKey))
        // Both icons leave the grid before the new folder takes the target's cell.
        val removed = HomeGridEngine.remove(layout, setOf(sourceKey, targetKey), spec)
        val inserted = HomeGridEngine.insert(
            removed, HomeItemPosition(folder.id, target.col, target.row), spec, pageIndex, folder,
        ).layout
        // The move after the insert ends the folder on the target's page and cell.
        HomeGridEngine.move(inserted, folder.id, pageIndex, target.col, target.row, spec).layout
    }

    // Lays the old pinned list out on a single page, four per row.
    fun migrateFromPinned(keys: List<String>): HomeLayout {
        // Index 5 lands at column 1, row 1.
        val items = keys.mapIndexed { i, key -> HomeItemPosition(key, i % 4, i / 4) }
        return HomeLayout(listOf(HomePage(HomeLayout.newPageId(), items)))
    }

    suspend fun moveItem(
        key: String,
        pageIndex: Int,
        col: Int,
        row: Int,
        columns: Int,
        rows: Int,
        sourceRows: Int = rows,
        targetRows: Int = rows,
    ): Preferences = update { layout ->
        HomeGridEngine.move(layout, key, pageIndex, col, row, GridSpec(columns, rows), sourceRows, targetRows).layout
    }

    suspend fun moveItemToPage(key: String, pageIndex: Int, columns: Int, rows: Int) = update { layout ->
        HomeGridEngine.moveToPage(layout, key, pageIndex, GridSpec(columns, rows)).layout
    }

    suspend fun movePage(from: Int, to: Int) = update { layout ->
        val pages = layout.pages.toMutableList()
        // Out-of-range indices leave the order unchanged. Moving 0 to 2 turns A, B, C into B, C,
        // A.
        if (from >= 0 && from < pages.size && to >= 0 && to < pages.size) {
            pages.add(to, pages.removeAt(from))
        }
        HomeLayout(pages)
    }

    /**
     * Rebuilds the home screen in one transaction: keeps only widgets, then places
     * [looseKeys] and afterwards each group of [folderGroups] (as a folder when it has at
     * least two apps). Pages left empty are dropped.
     */
    suspend fun organizeIntoFolders(
        folderGroups: List<Pair<String, List<String>>>,
        looseKeys: List<String>,
        columns: Int,
        rows: Int,
        firstPageRows: Int = rows,
    ): Preferences = update { layout ->
        val spec = GridSpec(columns, rows)
        // Keeps only widgets; existing folders are discarded and their apps are placed again only
        // if listed in the arguments.
        val widgetPages = layout.pages.map { p ->
            p.copy(items = p.items.filter { it.isAnyWidget }, folders = emptyList())
        }.ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) }
        var next = HomeGridEngine.repair(HomeLayout(widgetPages), spec)

        fun insert(key: String, folder: HomeFolder? = null) {
            next = HomeGridEngine.insert(next, HomeItemPosition(key, 0, 0), spec, 0, folder).layout
        }

        looseKeys.distinct().forEach { insert(it) }
        folderGroups.forEach { (name, keys) ->
            val distinct = keys.distinct()
            // A group with one distinct app is placed as a loose icon instead of a folder.
            if (distinct.size >= 2) {
                val folder = HomeFolder(HomeLayout.newFolderId(), sanitizeName(name), distinct)
                insert(folder.id, folder)
            } else {
                distinct.forEach { insert(it) }
            }
        }
        // Pages left empty are dropped, but at least one page always remains.
        HomeLayout(next.pages.filter { !it.items.isEmpty() || it.folders.isNotEmpty() }
            .ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) })
    }

    suspend fun pin(itemKey: String, columns: Int, rows: Int) = update { layout ->
        if (itemKey in layout.allKeys) return@update layout
        HomeGridEngine.insert(layout, HomeItemPosition(itemKey, 0, 0), GridSpec(columns, rows)).layout
    }

    // Returns the key when the widget was placed, null when it was already on the home screen.
    private suspend fun placeWidgetItem(
        key: String,
        spanX: Int,
        spanY: Int,
        columns: Int,
        rows: Int,
        preferredPageIndex: Int = 0,
        firstPageRows: Int = rows,
    ): String? {
        var created: String? = null
        context.homeDataStore.edit { prefs ->
            val layout = readLayout(prefs)
            // Returning here leaves the stored preferences unchanged, so created stays null.
            if (key in layout.allKeys) return@edit
            val result = HomeGridEngine.insert(
                layout, HomeItemPosition(key, 0, 0, spanX, spanY), GridSpec(columns, rows), preferredPageIndex, null,
            )
            writeLayout(prefs, result.layout)
            created = key
        }
        return created
    }

    /**
     * Lays [appKeys] out page by page in [columns] x [rows]; the first [reservedPageCount]
     * pages keep their top [reservedRows] rows free and carry the widgets of [widgetsByPage].
     */
    suspend fun populateAllApps(
        appKeys: List<String>,
        reservedPageCount: Int,
        reservedRows: Int,
        columns: Int,
        rows: Int,
        widgetsByPage: Map<Int, List<HomeItemPosition>> = emptyMap(),
    ): Preferences = update { _ ->
        val cols = columns.coerceAtLeast(1)
        val pages = mutableListOf<HomePage>()
        val keys = appKeys.distinct()
        var offset = 0
        var pageIndex = 0
        // Keeps adding pages while keys remain or fewer than reservedPageCount pages exist, so
        // reserved pages are created even with no apps.
        while (offset < keys.size || pages.size < reservedPageCount) {
            val topRows = if (pageIndex < reservedPageCount) reservedRows else 0
            // At least one row per page, so every pass places at least one key and the loop always
            // advances. With rows 6, reservedRows 2 and 4 columns, a reserved page holds 16 apps
            // and a later page 24.
            val capacity = (rows - topRows).coerceAtLeast(1) * cols
            val chunk = keys.drop(offset).take(capacity)
            val apps = chunk.mapIndexed { i, key -> HomeItemPosition(key, i % cols, topRows + i / cols) }
            val widgets = (widgetsByPage[pageIndex] ?: emptyList()).map { widget ->
                val spanX = widget.spanX.coerceIn(1, cols)
                HomeItemPosition(
                    widget.key,
                    widget.col.coerceIn(0, cols - spanX),
                    widget.row,
                    spanX,
                    widget.spanY.coerceAtLeast(1),
                )
            }
            pages += HomePage(HomeLayout.newPageId(), widgets + apps)
            offset += chunk.size
            pageIndex++
            // Hard cap on the number of pages.
            if (offset >= keys.size && pages.size >= reservedPageCount || pages.size > 30) break
        }
        // Only reached with no keys and no reserved pages; the layout always keeps one page.
        if (pages.isEmpty()) {
            pages += HomePage(HomeLayout.newPageId(), emptyList())
        }
        HomeLayout(pages)
    }
}
