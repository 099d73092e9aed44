package com.elmedor.korelauncher.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class HomeRepository(private val context: Context) {
    private companion object {
        const val SEP = "\n"
        const val FIELD_SEP = ","
        const val KV = "="
        const val ITEM_SEP = ";"
        const val FOLDER_SEP = "\u0001"
        const val ID_SEP = "~"
        const val FF_SEP = "\u0002"
        const val FK_SEP = "\u0003"
        const val PAGE_SEP = "|"
        const val MAX_RECENT = 20
        const val MAX_APP_LABEL_LENGTH = 40
    }

    /**
     * Every flow below decodes on each store emission, and an absent key decodes to an empty value
     * rather than null.
     */
    val layout: Flow<HomeLayout> = context.homeDataStore.safeData.map { prefs ->
        decodeLayout(prefs[LAYOUT_KEY])
    }
    val hiddenKeys: Flow<Set<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[HIDDEN_APPS_KEY].orEmpty()
    }
    val minimalApps: Flow<Set<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[MINIMAL_APPS_KEY].orEmpty()
    }
    val focusApps: Flow<Set<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[FOCUS_APPS_KEY].orEmpty()
    }
    val launchCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map { prefs ->
        decodeCounts(prefs[LAUNCH_COUNTS_KEY])
    }
    val lastOpened: Flow<Map<String, Long>> = context.homeDataStore.safeData.map { prefs ->
        prefs[LAST_OPENED_KEY]?.split(SEP)
            ?.mapNotNull { entry ->
                val parts = entry.split(KV)
                // Lines without a numeric second field are skipped, and fields after the second
                // are ignored, so "a=5=6" still gives a→5.
                parts.getOrNull(1)?.toLongOrNull()?.let { parts[0] to it }
            }?.toMap().orEmpty()
    }
    val hourlyCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map { prefs ->
        decodeCounts(prefs[HOURLY_COUNTS_KEY])
    }
    val recentApps: Flow<List<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[RECENT_APPS_KEY]?.split(SEP)?.filter { it.isNotBlank() }.orEmpty()
    }
    val drawerOrder: Flow<List<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[DRAWER_ORDER_KEY]?.split(SEP)?.filter { it.isNotBlank() }.orEmpty()
    }
    val drawerPinned: Flow<Set<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[DRAWER_PINNED_KEY].orEmpty()
    }
    val dockApps: Flow<List<String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[DOCK_APPS_KEY]?.split(SEP)?.filter { it.isNotBlank() }.orEmpty()
    }
    val dockFolders: Flow<List<HomeFolder>> = context.homeDataStore.safeData.map { prefs ->
        decodeDockFolders(prefs[DOCK_FOLDERS_KEY])
    }
    val labelOverrides: Flow<Map<String, String>> = context.homeDataStore.safeData.map { prefs ->
        decodeLabelOverrides(prefs[LABEL_OVERRIDES_KEY])
    }
    val iconOverrides: Flow<Map<String, String>> = context.homeDataStore.safeData.map { prefs ->
        prefs[ICON_OVERRIDES_KEY]?.split(SEP)
            ?.mapNotNull { entry ->
                val parts = entry.split(KV)
                // Exactly two fields are required, so a value that itself contains "=" drops the
                // whole entry.
                if (parts.size != 2) null else parts[0] to parts[1]
            }?.toMap().orEmpty()
    }
    val drawerTabs: Flow<List<DrawerTab>> = context.homeDataStore.safeData.map { prefs ->
        decodeDrawerTabs(prefs[DRAWER_TABS_KEY])
    }
    val widgetStacks: Flow<List<WidgetStack>> = context.homeDataStore.safeData.map { prefs ->
        decodeWidgetStacks(prefs[WIDGET_STACKS_KEY])
    }

    suspend fun addCategoryFolder(name: String, items: List<String>, columns: Int, rows: Int) {
        updateLayout { layout ->
            val validItems = items.distinct().filter { it.isNotBlank() }
            // An empty or all-blank item list adds no folder and returns the layout unchanged.
            if (validItems.isEmpty()) return@updateLayout layout
            val folder = HomeFolder(
                id = HomeLayout.newFolderId(),
                name = sanitizeName(name),
                items = validItems
            )
            HomeGridEngine.insert(
                layout,
                HomeItemPosition(folder.id, 0, 0),
                HomeGridEngine.GridSpec(columns, rows),
                folder = folder
            ).layout
        }
    }

    suspend fun addPage() {
        updateLayout { layout ->
            HomeLayout(layout.pages + HomePage(HomeLayout.newPageId(), emptyList()))
        }
    }

    // One "key=count" entry per line; malformed entries are skipped.
    internal fun decodeCounts(raw: String?): Map<String, Int> {
        return raw?.split(SEP)
            ?.mapNotNull { entry ->
                val parts = entry.split(KV)
                // A non-numeric count keeps its key with 0 instead of dropping the entry, so "a=x"
                // decodes to a→0. When a key repeats, the last line wins.
                if (parts.size != 2) null else parts[0] to (parts[1].toIntOrNull() ?: 0)
            }?.toMap().orEmpty()
    }

    internal fun decodeDockFolders(raw: String?): List<HomeFolder> {
        return raw?.split(SEP)
            ?.filter { it.isNotBlank() }
            ?.mapNotNull { entry ->
                val parts = entry.split(ID_SEP)
                // Both id and name are required. The item list is optional, so "id~name" decodes
                // to a folder with no items.
                if (parts.size < 2) return@mapNotNull null
                HomeFolder(
                    id = parts[0],
                    name = parts[1],
                    items = parts.getOrNull(2)?.split(FIELD_SEP)?.filter { it.isNotBlank() }.orEmpty()
                )
            }.orEmpty()
    }

    internal fun decodeDrawerTabs(raw: String?): List<DrawerTab> {
        return raw?.split(SEP)
            ?.filter { it.isNotBlank() }
            ?.mapNotNull { entry ->
                val parts = entry.split(ID_SEP)
                if (parts.size < 2) return@mapNotNull null
                DrawerTab(
                    id = parts[0],
                    name = parts[1],
                    items = parts.getOrNull(2)?.split(FIELD_SEP)?.filter { it.isNotBlank() }.orEmpty()
                )
            }.orEmpty()
    }

    internal fun decodeLabelOverrides(raw: String?): Map<String, String> {
        if (raw.isNullOrBlank()) return emptyMap()
        // Malformed JSON yields an empty map rather than throwing into the flow.
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return emptyMap()
        return buildMap {
            val keys = json.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                // optString gives "" for a missing or null value, so after trim such keys fail the
                // blank check and are left out.
                val label = json.optString(key).trim()

                if (key.isNotBlank() && label.isNotBlank()) {
                    put(key, label)
                }
            }
        }
    }

}
