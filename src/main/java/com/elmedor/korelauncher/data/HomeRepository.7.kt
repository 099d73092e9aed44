package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.edit

/**
 * Each write runs inside one DataStore edit, so the reads and writes of several keys in a method
 * are applied together or not at all.
 */
class HomeRepository(private val context: Context) {

    private companion object

    /** Adds an app to the dock folder [id] unless it is already there, and removes it from the
     *  dock top row so it is not duplicated. */
    suspend fun addAppToDockFolder(id: String, appKey: String) = context.homeDataStore.edit { p ->
        val folders = decodeDockFolders(p[Keys.DOCK_FOLDERS]).map { f ->
            if (f.id == id && appKey !in f.appKeys) f.copy(appKeys = f.appKeys + appKey) else f
        }
        // The folders are written back even when no folder matches [id].
        p[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
        val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        // Every copy of the app is removed from the top row, even if the folder was not found.
        p[Keys.DOCK_APPS] = topRow.filter { it != appKey }.joinToString("\n")
    }

    suspend fun addCategoryFolder(name: String, appKeys: List<String>, columns: Int, rows: Int) =
        updateLayout { layout ->
            addCategoryFolderLambda(appKeys, this, name, columns, rows, layout)
        }

    suspend fun addKoreWidget(
        widgetId: String, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("kwidget:$widgetId", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    suspend fun addNativeWidget(
        widgetType: String, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("native:$widgetType", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    suspend fun addPage() = updateLayout { layout -> addPageLambda(layout) }

    /** Appends [key] to the dock top row unless it is already there. */
    suspend fun addToDock(key: String) = context.homeDataStore.edit { p ->
        val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        if (key !in topRow) {
            p[Keys.DOCK_APPS] = (topRow + key).joinToString("\n")
        }
    }

    suspend fun addWidget(
        appWidgetId: Int, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("widget:$appWidgetId", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    suspend fun applyLauncherImport(plan: LauncherImportPlan) = context.homeDataStore.edit { p ->
        p[Keys.LAYOUT] = encodeLayout(plan.layout)
    }

    /**
     * Backs up the current layout to LAYOUT_PRE_FLUID, but only when that slot is empty, so the
     * original grid is kept. One-shot: after it is set, later calls won't overwrite it.
     */
    suspend fun backupForFluid() = context.homeDataStore.edit { p ->
        if (p[Keys.LAYOUT_PRE_FLUID] == null) {
            // With no stored layout, an empty layout is backed up, so the slot is filled and later
            // calls do nothing.
            p[Keys.LAYOUT_PRE_FLUID] = p[Keys.LAYOUT] ?: encodeLayout(HomeLayout.empty())
        }
    }

    suspend fun createDockFolder(name: String, appKeys: List<String>): String? {
        val keys = appKeys.distinct().filter { it.isNotBlank() }
        // Blank and repeated keys are dropped first; with nothing left, no folder is stored and
        // null is returned.
        if (keys.isEmpty()) return null
        val id = HomeLayout.newFolderId()
        context.homeDataStore.edit { p ->
            val folders = decodeDockFolders(p[Keys.DOCK_FOLDERS]).toMutableList()
            folders.add(HomeFolder(id, name, keys))
            p[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
            val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
            // The selected apps leave the dock top row and the folder id is appended at its end,
            // so each app shows only inside the folder.
            p[Keys.DOCK_APPS] = (topRow.filter { it !in keys } + id).joinToString("\n")
        }
        return id
    }

    suspend fun createDrawerTab(name: String, appKeys: List<String>): String {
        // The id is the clock in base 36 plus a random 0..999 in base 36; for example, 999 becomes
        // "rr".
        val id = "tab" + (System.currentTimeMillis().toString(36) + (0..999).random().toString(36))
        context.homeDataStore.edit { p ->
            val tabs = decodeDrawerTabs(p[Keys.DRAWER_TABS]).toMutableList()
            // A blank name becomes "Tab". Unlike dock folders, a tab with no apps is still stored.
            tabs.add(DrawerTab(id, name.ifBlank { "Tab" }, appKeys.distinct().filter { it.isNotBlank() }))
            p[Keys.DRAWER_TABS] = encodeDrawerTabs(tabs)
        }
        return id
    }

    /** Removes the drawer tab with the given [id]. */
    suspend fun deleteDrawerTab(id: String) = context.homeDataStore.edit { p ->
        val tabs = decodeDrawerTabs(p[Keys.DRAWER_TABS]).filter { it.id != id }
        p[Keys.DRAWER_TABS] = encodeDrawerTabs(tabs)
    }

    /** Removes the grid folder [folderId] from the layout. */
    suspend fun deleteFolder(folderId: String, columns: Int, rows: Int) = updateLayout { layout ->
        deleteFolderLambda(columns, rows, folderId, layout)
    }

}
