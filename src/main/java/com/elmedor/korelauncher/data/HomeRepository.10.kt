package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

class HomeRepository(private val context: Context) {

    private companion object {
        const val MAX_LABEL_LEN = 40
    }

    /**
     * Each layout change goes through updateLayout, which rebounds the layout against the given
     * grid size.
     */
    suspend fun removeItem(key: String, columns: Int, rows: Int): Preferences =
        updateLayout { it.removeItem(key, columns, rows) }

    /**
     * All keys are removed in one update, so the layout is written once.
     */
    suspend fun removeItems(keys: Collection<String>, columns: Int, rows: Int): Preferences =
        updateLayout { it.removeItems(keys, columns, rows) }

    suspend fun removeKoreWidget(widgetId: String, columns: Int, rows: Int): Preferences =
        removeItem("kwidget:$widgetId", columns, rows)

    suspend fun removeNativeWidget(widgetType: String, columns: Int, rows: Int): Preferences =
        removeItem("native:$widgetType", columns, rows)

    suspend fun removePage(pageId: String): Preferences = updateLayout { it.removePage(pageId) }

    suspend fun removeWidget(appWidgetId: Int, columns: Int, rows: Int): Preferences =
        removeItem("widget:$appWidgetId", columns, rows)

    suspend fun renameDockFolder(id: String, name: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val folders = decodeDockFolders(prefs[Keys.DOCK_FOLDERS])
                .map { if (it.id == id) it.copy(name = name) else it }
            prefs[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
        }

    /** A blank [name] keeps the tab's current name. */
    suspend fun renameDrawerTab(id: String, name: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val tabs = decodeDrawerTabs(prefs[Keys.DRAWER_TABS])
                .map { tab -> if (tab.id == id) tab.copy(name = name.ifBlank { tab.name }) else tab }
            prefs[Keys.DRAWER_TABS] = encodeDrawerTabs(tabs)
        }

    suspend fun renameFolder(folderId: String, name: String): Preferences =
        updateLayout { it.renameFolder(folderId, name) }

    suspend fun repairLayout(columns: Int, rows: Int): Preferences =
        updateLayout { it.repair(columns, rows) }

    suspend fun reserveTopRows(pageIndices: Set<Int>, reservedRows: Int, columns: Int, rows: Int): Preferences =
        updateLayout { it.reserveTopRows(pageIndices, reservedRows, columns, rows) }

    suspend fun resetLayout(): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.LAYOUT] = encodeLayout(HomeLayout.empty())
        }

    suspend fun resizeFolder(
        folderId: String, spanX: Int, spanY: Int,
        columns: Int, rows: Int, firstPageRows: Int,
    ): Preferences = updateLayout { it.resizeFolder(folderId, spanX, spanY, columns, rows) }

    suspend fun resizeItem(key: String, spanX: Int, spanY: Int, columns: Int, rows: Int): Preferences =
        updateLayout { it.resizeItem(key, spanX, spanY, columns, rows) }

    /** Returns whether a layout was restored. */
    suspend fun restoreFromFluid(): Boolean {
        // Set inside the edit block and read only after edit returns, so it reports whether the
        // transaction actually wrote the saved layout.
        var restored = false
        context.homeDataStore.edit { prefs ->
            val saved = prefs[Keys.FLUID_LAYOUT]
            // A missing or blank saved layout leaves the current one untouched and returns false.
            if (!saved.isNullOrBlank()) {
                prefs[Keys.LAYOUT] = saved
                restored = true
            }
        }
        return restored
    }

    suspend fun setDockApps(keys: List<String>): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.DOCK_IDS] = keys.joinToString(",")
        }

    suspend fun setDrawerOrder(keys: List<String>): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.DRAWER_ORDER] = keys.joinToString(",")
        }

    suspend fun setDrawerTabApps(id: String, appKeys: List<String>): Preferences =
        context.homeDataStore.edit { prefs ->
            val tabs = decodeDrawerTabs(prefs[Keys.DRAWER_TABS])
                .map { if (it.id == id) it.copy(appKeys = appKeys) else it }
            prefs[Keys.DRAWER_TABS] = encodeDrawerTabs(tabs)
        }

    suspend fun setDrawerless(enabled: Boolean, allKeys: List<String>, columns: Int, rows: Int): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.DRAWERLESS_HOME] = enabled
            // Only enabling places the missing apps. Disabling keeps whatever layout items were
            // placed before.
            if (enabled) {
                // The layout is decoded and re-encoded inside the same edit, so the
                // read-modify-write cannot interleave with another edit.
                val layout = decodeLayout(prefs[Keys.LAYOUT])
                prefs[Keys.LAYOUT] = encodeLayout(layout.placeMissing(allKeys, columns, rows))
            }
        }

    suspend fun setFocusApps(keys: Set<String>): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.FOCUS_APPS] = keys.joinToString(",")
        }

    suspend fun setFolderColor(folderId: String, colorName: String): Preferences =
        updateLayout { it.setFolderColor(folderId, colorName) }

    suspend fun setFolderImage(folderId: String, uri: String): Preferences =
        updateLayout { it.setFolderImage(folderId, uri) }

    // ── Icon overrides ───────────────────────────────────────────────────
    /** A blank [path] removes the override for [key]. */
    suspend fun setIconOverride(key: String, path: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val map = decodeIconOverrides(prefs[Keys.ICON_OVERRIDES]).toMutableMap()
            // A blank path deletes the entry rather than storing an empty override.
            if (path.isBlank()) map.remove(key) else map[key] = path
            prefs[Keys.ICON_OVERRIDES] = encodeIconOverrides(map)
        }

    suspend fun setItemBounds(
        key: String, col: Int, row: Int, spanX: Int, spanY: Int,
        columns: Int, rows: Int,
    ): Preferences =
        context.homeDataStore.edit { prefs ->
            val layout = decodeLayout(prefs[Keys.LAYOUT])
            prefs[Keys.LAYOUT] = encodeLayout(layout.setItemBounds(key, col, row, spanX, spanY, columns, rows))
        }

    // ── Label overrides (user renames) ──────────────────────────────────
    /**
     * Stores a user label for [key]. Line breaks become spaces and the label is
     * trimmed and capped at [MAX_LABEL_LEN] characters; a blank [label] clears the override.
     */
    suspend fun setLabelOverride(key: String, label: String?): Preferences =
        context.homeDataStore.edit { prefs ->
            val map = decodeLabelOverrides(prefs[Keys.LABEL_OVERRIDES]).toMutableMap()
            // Both line feed and carriage return become spaces, so "Mail\r\nBox" is stored as
            // "Mail  Box". The trim runs before the cap, so outer whitespace does not use up the
            // 40 characters.
            val clean = label?.replace('\n', ' ')?.replace('\u000d', ' ')
                ?.trim()?.take(MAX_LABEL_LEN).orEmpty()
            // A null label becomes empty through orEmpty, so passing null clears the override.
            if (clean.isBlank()) map.remove(key) else map[key] = clean
            prefs[Keys.LABEL_OVERRIDES] = encodeLabelOverrides(map)
        }

    suspend fun setMinimalApps(keys: Set<String>): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.MINIMAL_APPS] = keys.joinToString(",")
        }

    suspend fun setPageItems(pageId: String, items: List<HomeItemPosition>, columns: Int, rows: Int): Preferences =
        updateLayout { it.setPageItems(pageId, items, columns, rows) }

    // ─────────────────────────────────────────────────────────────────────────
    // Widget stacks
    // ─────────────────────────────────────────────────────────────────────────

    suspend fun setStackActive(stackId: String, index: Int): Preferences =
        updateStacks { stacks ->
            stacks.map { if (it.id == stackId) it.copy(activeIndex = index) else it }
        }
}
