package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HomeRepository(private val context: Context) {

    /**
     * Precedence is LAYOUT first, then the newline-separated legacy pinned list, then an empty
     * layout.
     */
    val layout: Flow<HomeLayout> =
        context.homeDataStore.data.map { prefs ->
            prefs[Keys.LAYOUT]?.let { decodeLayout(it) }
                ?: prefs[Keys.LEGACY_PINNED]
                    ?.split("\n")?.filter { it.isNotBlank() }
                    ?.let { migrateFromPinned(it) }
                ?: HomeLayout.empty()
        }

    /**
     * A legacy pinned list is migrated here, and writing LAYOUT makes it take precedence over
     * LEGACY_PINNED on later reads.
     */
    private suspend fun updateLayout(transform: (HomeLayout) -> HomeLayout) =
        context.homeDataStore.edit { prefs ->
            val stored = prefs[Keys.LAYOUT]?.let { decodeLayout(it) }
                ?: prefs[Keys.LEGACY_PINNED]
                    ?.split("\n")?.filter { it.isNotBlank() }
                    ?.let { migrateFromPinned(it) }
                ?: HomeLayout.empty()
            prefs[Keys.LAYOUT] = encodeLayout(transform(stored))
        }

    private suspend fun updateStacks(transform: (List<WidgetStack>) -> List<WidgetStack>) =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.WIDGET_STACKS] = encodeStacks(transform(decodeStacks(prefs[Keys.WIDGET_STACKS])))
        }

    private companion object

    // Shifts the items of the chosen pages below the reserved top rows; items that no
    // longer fit (and their folders) move to a new page appended at the end.
    internal fun reserveTopRows(
        reservedRows: Int,
        pageRows: Int,
        columns: Int,
        pageIndices: Set<Int>,
        layout: HomeLayout,
    ): HomeLayout {
        if (reservedRows <= 0) return layout
        val pages = layout.pages.toMutableList()
        // At least one row stays usable, so capacity never drops to zero when reservedRows is at
        // or above pageRows.
        val rowsPerPage = (pageRows - reservedRows).coerceAtLeast(1)
        val capacity = rowsPerPage * columns
        val overflow = mutableListOf<HomeItemPosition>()
        val overflowFolders = mutableListOf<HomeFolder>()
        pageIndices.sorted().forEach { index ->
            if (index !in pages.indices) return@forEach
            val page = pages[index]
            // Reading order (row, then column) decides which items stay and which spill. With
            // columns 4, reservedRows 1 and pageRows 5, capacity is 16, and the sixth item (i = 5)
            // lands at col 1, row 2.
            val ordered = page.items.sortedWith(compareBy({ it.row }, { it.col }))
            val kept = ordered.take(capacity).mapIndexed { i, item ->
                item.copy(col = i % columns, row = reservedRows + i / columns)
            }
            val spilled = ordered.drop(capacity)
            // Folders travel with their spilled "folder:" item keys, so a folder's data stays on
            // the same page as its icon.
            val spilledFolderIds = spilled.map { it.key }.filter { it.startsWith("folder:") }.toSet()
            val movedFolders = page.folders.filter { it.id in spilledFolderIds }
            overflowFolders += movedFolders
            overflow += spilled
            pages[index] = page.copy(
                items = kept,
                folders = page.folders.filterNot { it.id in spilledFolderIds },
            )
        }
        // One overflow page is appended after the loop, so the indices in pageIndices still refer
        // to the original pages.
        if (overflow.isNotEmpty()) {
            pages += HomePage(
                id = HomeLayout.newPageId(),
                items = overflow.mapIndexed { i, item -> item.copy(col = i % columns, row = i / columns) },
                folders = overflowFolders,
            )
        }
        return HomeLayout(pages)
    }

    private fun folderResizeTransform(
        folderId: String,
        cols: Int,
        rows: Int,
        gridCols: Int,
        gridRows: Int,
        layout: HomeLayout
    ): HomeLayout {
        val item = layout.pages.asSequence()
            .flatMap { it.items.asSequence() }
            .find { it.key == folderId } ?: return layout
        // The folder keeps its current origin, and its span is limited to 1..4 in each direction.
        return HomeGridEngine.setBounds(
            layout, folderId, item.col, item.row, cols, rows, HomeGridEngine.GridSpec(gridCols, gridRows),
            minSpanX = 1, minSpanY = 1, maxSpanX = 4, maxSpanY = 4
        ).layout
    }

    private fun itemResizeTransform(
        itemKey: String,
        cols: Int,
        rows: Int,
        gridCols: Int,
        gridRows: Int,
        layout: HomeLayout
    ): HomeLayout {
        val item = layout.pages.asSequence()
            .flatMap { it.items.asSequence() }
            .find { it.key == itemKey } ?: return layout
        return HomeGridEngine.setBounds(
            layout, itemKey, item.col, item.row, cols, rows, HomeGridEngine.GridSpec(gridCols, gridRows),
            maxSpanX = 4, maxSpanY = 4
        ).layout
    }

    private fun sanitizeName(name: String): String =
        name.filterNot { it == '|' || it == '~' || it == ';' || it == ',' || it == '\u0001' || it == '\u0002' || it == '\u0003' || it == '\n' }
            .trim()
            .ifBlank { "Folder" }
            .take(40)

    private fun folderColorTransform(folderId: String, color: String?, layout: HomeLayout): HomeLayout {
        return HomeLayout(layout.pages.map { page ->
            page.copy(folders = page.folders.map { folder ->
                if (folder.id == folderId) folder.copy(color = color) else folder
            })
        })
    }

    private fun folderImageTransform(folderId: String, image: String?, layout: HomeLayout): HomeLayout {
        // A blank image clears the folder's image.
        val value = image?.takeIf { it.isNotBlank() }
        return HomeLayout(layout.pages.map { page ->
            page.copy(folders = page.folders.map { folder ->
                if (folder.id == folderId) folder.copy(image = value) else folder
            })
        })
    }

    private fun setPageItemsTransform(
        pageId: String,
        items: List<HomeItemPosition>,
        gridCols: Int,
        gridRows: Int,
        layout: HomeLayout
    ): HomeLayout {
        val updated = HomeLayout(layout.pages.map { page ->
            if (page.id == pageId) page.copy(items = items) else page
        })
        // If no page matches pageId, the layout is unchanged but still goes through repair.
        return HomeGridEngine.repair(updated, HomeGridEngine.GridSpec(gridCols, gridRows))
    }

    private fun stackSetActiveTransform(stackId: String, index: Int, stacks: List<WidgetStack>): List<WidgetStack> =
        stacks.map {
            // members must not be empty: for an empty list lastIndex is -1, and coerceIn throws
            // when its maximum is below its minimum.
            if (it.id == stackId) it.copy(activeIndex = index.coerceIn(0, it.members.lastIndex))
            else it
        }

}
