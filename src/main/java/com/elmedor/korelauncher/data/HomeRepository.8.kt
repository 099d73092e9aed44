package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * Each Flow below re-reads one key from the same preference snapshot. List-like values are stored
 * as newline-joined strings, so a key must never contain a newline or it would split into two
 * entries.
 */
class HomeRepository(private val context: Context) {

    val layout: Flow<HomeLayout> = context.homeDataStore.safeData.map { it.readLayout() }

    val hiddenKeys: Flow<Set<String>> = context.homeDataStore.safeData.map {
        // Blank lines are dropped, so a missing or empty value yields an empty set, and duplicate
        // lines collapse into one entry.
        it[Keys.HIDDEN_APPS]?.split("\n")?.filter { x -> x.isNotBlank() }?.toSet() ?: emptySet()
    }

    val minimalApps: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.MINIMAL_APPS]?.split("\n")?.filter { x -> x.isNotBlank() }?.toSet() ?: emptySet()
    }

    val focusApps: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.FOCUS_APPS]?.split("\n")?.filter { x -> x.isNotBlank() }?.toSet() ?: emptySet()
    }

    val launchCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map {
        decodeCounts(it[Keys.LAUNCH_COUNTS])
    }

    /** Last launch time per app key, stored as "key=millis" lines. */
    val lastOpened: Flow<Map<String, Long>> = context.homeDataStore.safeData.map { prefs ->
        prefs[Keys.LAST_OPENED]?.split("\n")
            ?.mapNotNull { line -> line.indexOf("=").takeIf { it > 0 }?.let { line.substring(0, it) to (line.substring(it + 1).toLongOrNull() ?: return@mapNotNull null) } }
            ?.toMap() ?: emptyMap()
    }

    val hourlyCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map {
        decodeCounts(it[Keys.HOURLY_COUNTS])
    }

    /** All-apps drawer ordering: app keys in custom positional order. */
    val drawerOrder: Flow<List<String>> = context.homeDataStore.safeData.map {
        // A List rather than a Set, so the stored order and any repeated keys are kept as written.
        it[Keys.DRAWER_ORDER]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }
    val drawerPinned: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.DRAWER_PINNED]?.split("\n")?.filter { x -> x.isNotBlank() }?.toSet() ?: emptySet()
    }
    val dockApps: Flow<List<String>> = context.homeDataStore.safeData.map {
        it[Keys.DOCK_APPS]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }
    val dockFolders: Flow<List<HomeFolder>> = context.homeDataStore.safeData.map {
        it.readFolders(Keys.DOCK_FOLDERS)
    }
    val labelOverrides: Flow<Map<String, String>> = context.homeDataStore.safeData.map { preferences ->
        preferences.readStringMap(Keys.LABEL_OVERRIDES)
    }
    val iconOverrides: Flow<Map<String, String>> = context.homeDataStore.safeData.map {
        it.readStringMap(
            Keys.ICON_OVERRIDES
        )
    }

    /** Named drawer tabs. */
    val drawerTabs: Flow<List<DrawerTab>> = context.homeDataStore.safeData.map { it.readDrawerTabs() }

    /** Stored widget stacks. */
    val widgetStacks: Flow<List<WidgetStack>> = context.homeDataStore.safeData.map {
        it.readWidgetStacks()
    }

    /** Remove the item from the home layout, then record the key as hidden. */
    suspend fun hide(key: String, columns: Int, rows: Int) {
        removeItem(key, columns, rows)
        // This is a second, separate edit, run only after removeItem has returned.
        context.homeDataStore.edit(hideEditor(key))
    }

    val recentApps: Flow<List<String>> = context.homeDataStore.safeData.map {
        it[Keys.RECENT_APPS]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }

    suspend fun ensureDock(candidates: List<String>, count: Int): Preferences =
        context.homeDataStore.edit(ensureDockEditor(candidates, count))

    suspend fun ensureMinPages(count: Int): Preferences =
        updateLayout { current -> current.ensureMinPagesLayout(count) }

    suspend fun movePage(fromIndex: Int, toIndex: Int): Preferences =
        updateLayout { current -> current.movePageLayout(fromIndex, toIndex) }

    suspend fun moveItemToPage(key: String, pageIndex: Int, columns: Int, rows: Int): Preferences =
        updateLayout { current -> current.moveItemToPageLayout(key, pageIndex, columns, rows) }

    suspend fun mergeIntoFolder(
        pageId: String,
        draggedKey: String,
        targetKey: String,
        defaultName: String,
        columns: Int,
        rows: Int
    ): Preferences = updateLayout { current ->
        current.mergeIntoFolderLayout(
            draggedKey = draggedKey,
            targetKey = targetKey,
            columns = columns,
            rows = rows,
            repository = this,
            defaultName = defaultName,
            pageId = pageId
        )
    }

    suspend fun groupIntoNewFolder(
        name: String,
        appKeys: List<String>,
        columns: Int,
        rows: Int
    ): Preferences = updateLayout { current ->
        current.groupIntoNewFolderLayout(
            appKeys = appKeys,
            columns = columns,
            rows = rows,
            repository = this,
            name = name
        )
    }

    suspend fun organizeIntoFolders(
        folderGroups: List<Pair<String, List<String>>>,
        looseKeys: List<String>,
        columns: Int,
        rows: Int,
        firstPageRows: Int
    ): Preferences = updateLayout { current ->
        current.organizeIntoFoldersLayout(
            columns = columns,
            rows = rows,
            firstPageRows = firstPageRows,
            looseKeys = looseKeys,
            folderGroups = folderGroups,
            repository = this
        )
    }

    suspend fun moveItem(
        key: String,
        pageIndex: Int,
        col: Int,
        row: Int,
        columns: Int,
        rows: Int,
        sourceRows: Int,
        targetRows: Int
    ): Preferences =
        updateLayout { current ->
            current.moveItemLayout(
                key,
                pageIndex,
                col,
                row,
                columns,
                rows,
                sourceRows,
                targetRows
            )
        }

    suspend fun pin(key: String, columns: Int, rows: Int): Preferences =
        updateLayout { current -> current.pinLayout(key, columns, rows) }

    /** Record a launch: bump its counts, pull it to the top of recents and stamp its open time. */
    suspend fun recordLaunch(key: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val counts = decodeCounts(prefs[Keys.LAUNCH_COUNTS]).toMutableMap()
            // A key seen for the first time starts at 1. For example, an existing "a=4" becomes
            // "a=5", and a new "b" is written as "b=1".
            counts[key] = (counts[key] ?: 0) + 1
            prefs[Keys.LAUNCH_COUNTS] = counts.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
            // Launch counts per time bucket, keyed "bucket|key".
            val bucketKey = currentHomeTimeBucket() + "|" + key
            val hourly = decodeCounts(prefs[Keys.HOURLY_COUNTS]).toMutableMap()
            // Counts are kept per bucket as well as in total, so the same app launched in two
            // buckets gets two separate entries.
            hourly[bucketKey] = (hourly[bucketKey] ?: 0) + 1
            prefs[Keys.HOURLY_COUNTS] = hourly.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
            val recent = prefs[Keys.RECENT_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
            // The key moves to the front and any earlier copy is removed, so each key appears
            // once. For example, recents [a, b, c] and key b give [b, a, c]. Only the 20 newest
            // are kept.
            prefs[Keys.RECENT_APPS] = (listOf(key) + recent.filter { it != key }).take(20).joinToString("\n")
            // Lines with no "=", or with "=" at position 0, or with a value that is not a number,
            // are silently dropped. A key containing "=" is split at the first one.
            val opened = prefs[Keys.LAST_OPENED]?.split("\n")
                ?.mapNotNull { line -> line.indexOf("=").takeIf { it > 0 }?.let { line.substring(0, it) to (line.substring(it + 1).toLongOrNull() ?: return@mapNotNull null) } }
                ?.toMap() ?: emptyMap<String, Long>()
            // Only this key's time is replaced. The time of every other app is carried over
            // unchanged.
            val openedMap = opened.toMutableMap().also { it[key] = System.currentTimeMillis() }
            prefs[Keys.LAST_OPENED] = openedMap.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
        }

    /**
     * Reads a single snapshot, so later changes are not included in the returned JSON.
     */
    suspend fun dumpPrefs(): JSONObject = prefsToJson(context.homeDataStore.safeData.first())
    suspend fun loadPrefs(json: JSONObject): Preferences = context.homeDataStore.edit(loadPrefsEditor(json))


    suspend fun migrateDefaultClockToWidget(
        addClock: Boolean,
        columns: Int,
        rows: Int,
        defaultShelfKeys: List<String>
    ): String? {
        // This is set from inside the edit transform through the callback. It stays null if the
        // editor never reports a replaced dock key.
        var replacedDockKey: String? = null
        context.homeDataStore.edit(
            migrateDefaultClockToWidgetEditor(
                defaultShelfKeys,
                columns,
                rows,
                this,
                addClock
            ) { replacedDockKey = it })
        // Read only after edit has completed, so it reflects the value the transform reported.
        return replacedDockKey
    }

    suspend fun populateAllApps(
        appKeys: List<String>,
        reservedPageCount: Int,
        reservedRows: Int,
        columns: Int,
        rows: Int,
        widgetsByPage: Map<Int, List<HomeItemPosition>>
    ): Preferences =
        updateLayout { current ->
            current.populateAllAppsLayout(
                columns = columns,
                appKeys = appKeys,
                reservedPageCount = reservedPageCount,
                reservedRows = reservedRows,
                rows = rows,
                widgetsByPage = widgetsByPage
            )
        }

    suspend fun reflowToVisibleRows(
        firstPageRows: Int,
        fullPageRows: Int,
        columns: Int
    ): Preferences = updateLayout { current ->
        current.reflowToVisibleRowsLayout(
            columns = columns,
            firstPageRows = firstPageRows,
            fullPageRows = fullPageRows
        )
    }

}
