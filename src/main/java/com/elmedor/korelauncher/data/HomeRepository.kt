/*
 * Persists the launcher's home screen state in one Preferences DataStore: the paged grid layout
 * with its folders, the dock row and dock folders, drawer order, tabs and pins, widget stacks,
 * user labels and per-app launch statistics. Reads are exposed as Flows that decode a single
 * stored string or string set. Every write runs inside one DataStore edit that decodes the current
 * value, transforms it and encodes it back. Grid edits go through updateLayout, which falls back
 * to the legacy pinned list when no layout is stored and leaves cell placement to HomeGridEngine.
 * The text codecs near the end fix the storage formats, and folder and tab names are stripped of
 * separator characters before they are stored.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.elmedor.korelauncher.data.HomeGridEngine.GridSpec
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import java.util.Calendar

/**
 * The delegate has to stay top-level so that only one DataStore exists for the "kore_home" file,
 * because DataStore does not allow two active instances on the same file. Changing the name leaves
 * all earlier data behind in the old file.
 */
internal val Context.homeDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_home")

/**
 * Calendar.getInstance uses the device's default time zone, so the bucket follows the clock the
 * user sees.
 */
fun currentHomeTimeBucket(): String =
    homeTimeBucketForHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))

/**
 * Splits an hour from 0 to 23 into four buckets: 5 and 11 give "morning", 12 gives "afternoon", 21
 * gives "evening", and 22 through 4 fall to "night". recordLaunch writes these strings into stored
 * keys, so renaming a bucket separates new counts from the existing ones.
 */
fun homeTimeBucketForHour(hour: Int): String =
    when (hour) {
        in 5..11 -> "morning"
        in 12..16 -> "afternoon"
        in 17..21 -> "evening"
        else -> "night"
    }

/**
 * Apart from the context, the class keeps no state of its own. Everything it reads or writes lives
 * in the DataStore, so the Flows reflect every edit made through any method here.
 */
class HomeRepository(private val context: Context) {

    /**
     * These are separators for the text codecs. decodeCounts, decodeDockFolders and
     * decodeDrawerTabs split on these names, while the encoders and decodeLayout write the same
     * characters inline, so any change must be made in both places.
     */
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
        const val MAX_LABEL_LEN = 40
    }

    // ── Flows ────────────────────────────────────────────────────────────
    // Each Flow below re-reads one key from the same preference snapshot. List-like values are
    // stored as newline-joined strings, so a key must never contain a newline or it would split
    // into two entries; sets are stored as string sets.

    val layout: Flow<HomeLayout> =
        context.homeDataStore.safeData.map { prefs ->
            prefs[Keys.LAYOUT]?.let { decodeLayout(it) }
                ?: prefs[Keys.LEGACY_PINNED]
                    ?.split("\n")?.filter { it.isNotBlank() }
                    ?.let { migrateFromPinned(it) }
                ?: HomeLayout.empty()
        }

    val hiddenKeys: Flow<Set<String>> = context.homeDataStore.safeData.map {
        // Stored as a string set, so a missing value yields an empty set.
        it[Keys.HIDDEN].orEmpty()
    }

    val minimalApps: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.MINIMAL_APPS].orEmpty()
    }

    val focusApps: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.FOCUS_APPS].orEmpty()
    }

    /**
     * Decoding goes through decodeCounts, so an entry whose count is not a number reads as 0 and
     * is not dropped.
     */
    val launchCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map {
        decodeCounts(it[Keys.LAUNCH_COUNTS])
    }

    /** Last launch time per app key, stored as "key=millis" lines. */
    val lastOpened: Flow<Map<String, Long>> = context.homeDataStore.safeData.map { prefs ->
        prefs[Keys.LAST_OPENED]?.split("\n")
            ?.mapNotNull { line -> line.indexOf("=").takeIf { it > 0 }?.let { line.substring(0, it) to (line.substring(it + 1).toLongOrNull() ?: return@mapNotNull null) } }
            ?.toMap() ?: emptyMap()
    }

    /**
     * Keys have the form "bucket|appKey", as written by recordLaunch. For example,
     * "evening|pkg/act=3" means three launches of that app in the evening bucket.
     */
    val hourlyCounts: Flow<Map<String, Int>> = context.homeDataStore.safeData.map {
        decodeCounts(it[Keys.HOURLY_COUNTS])
    }

    /** All-apps drawer ordering: app keys in custom positional order. */
    val drawerOrder: Flow<List<String>> = context.homeDataStore.safeData.map {
        // Blank lines are filtered out, so an empty stored string gives an empty list and not a
        // list holding one empty key.
        it[Keys.DRAWER_ORDER]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }
    val drawerPinned: Flow<Set<String>> = context.homeDataStore.safeData.map {
        it[Keys.DRAWER_PINNED].orEmpty()
    }
    /**
     * The entries are app keys or dock folder ids in display order. createDockFolder appends its
     * folder id here, and removeDockFolder takes the id out again.
     */
    val dockApps: Flow<List<String>> = context.homeDataStore.safeData.map {
        it[Keys.DOCK_APPS]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }
    /**
     * Each line is one "id~name~a,b" record. Lines with fewer than two fields are skipped by
     * decodeDockFolders.
     */
    val dockFolders: Flow<List<HomeFolder>> = context.homeDataStore.safeData.map {
        decodeDockFolders(it[Keys.DOCK_FOLDERS])
    }
    /**
     * Overrides are stored as a single JSON object, so labels may hold any character except the
     * line breaks that setLabelOverride replaces.
     */
    val labelOverrides: Flow<Map<String, String>> = context.homeDataStore.safeData.map { preferences ->
        decodeLabelOverrides(preferences[Keys.LABEL_OVERRIDES])
    }
    /** Icon path per app key, stored as "key=path" lines (see [setIconOverride]). */
    val iconOverrides: Flow<Map<String, String>> = IconOverridesFlow(context.homeDataStore.safeData)

    /** Named drawer tabs. */
    val drawerTabs: Flow<List<DrawerTab>> = context.homeDataStore.safeData.map { decodeDrawerTabs(it[Keys.DRAWER_TABS]) }

    /** Stored widget stacks. */
    val widgetStacks: Flow<List<WidgetStack>> = context.homeDataStore.safeData.map {
        // decodeStacks drops records that have no members and clamps each stored active index into
        // the range of the stack's members.
        decodeStacks(it[Keys.WIDGET_STACKS])
    }

    val recentApps: Flow<List<String>> = context.homeDataStore.safeData.map {
        // The list is newest first and holds at most 20 keys, because recordLaunch trims it on
        // every launch.
        it[Keys.RECENT_APPS]?.split("\n")?.filter { x -> x.isNotBlank() } ?: emptyList()
    }

    // ── Layout edits ─────────────────────────────────────────────────────
    private suspend fun updateLayout(transform: (HomeLayout) -> HomeLayout) =
        context.homeDataStore.edit { prefs ->
            val stored = prefs[Keys.LAYOUT]?.let { decodeLayout(it) }
                ?: prefs[Keys.LEGACY_PINNED]
                    ?.split("\n")?.filter { it.isNotBlank() }
                    ?.let { migrateFromPinned(it) }
                ?: HomeLayout.empty()
            // The read, the transform and the write all happen inside one edit, and DataStore runs
            // edits one after another, so two layout edits cannot overwrite each other. The first
            // edit also stores a layout migrated from the legacy pinned list; until then, the
            // layout Flow only recomputes that migration on each read.
            prefs[Keys.LAYOUT] = encodeLayout(transform(stored))
        }

    /**
     * Stacks are stored apart from the layout. A change that must update both keys together, as
     * removeFromStack and stackWidgets do, has to use a single edit and not this helper.
     */
    private suspend fun updateStacks(transform: (List<WidgetStack>) -> List<WidgetStack>) =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.WIDGET_STACKS] = encodeStacks(transform(decodeStacks(prefs[Keys.WIDGET_STACKS])))
        }

    /**
     * Duplicate and blank keys are dropped while the first-seen order is kept. The folder is
     * handed to HomeGridEngine.insert with (0, 0) as its requested cell.
     */
    suspend fun addCategoryFolder(name: String, items: List<String>, columns: Int, rows: Int) {
        updateLayout { layout ->
            val validItems = items.distinct().filter { it.isNotBlank() }
            // When no usable key is left, the stored layout is written back unchanged and no empty
            // folder is created.
            if (validItems.isEmpty()) return@updateLayout layout
            val folder = HomeFolder(
                id = HomeLayout.newFolderId(),
                name = sanitizeName(name),
                appKeys = validItems
            )
            HomeGridEngine.insert(
                layout,
                HomeItemPosition(folder.id, 0, 0),
                HomeGridEngine.GridSpec(columns, rows),
                folder = folder
            ).layout
        }
    }

    /**
     * The new page gets a fresh id and no items, and it is always appended after the last page.
     */
    suspend fun addPage() {
        updateLayout { layout ->
            HomeLayout(layout.pages + HomePage(HomeLayout.newPageId(), emptyList()))
        }
    }

    /**
     * Only appends pages and never removes any. For example, a layout with 1 page and a count of 3
     * gains 2 empty pages, while a count at or below the page count leaves the layout as it is.
     */
    suspend fun ensureMinPages(count: Int) = updateLayout { layout ->
        if (layout.pages.size >= count) {
            layout
        } else {
            val extra = (0 until count - layout.pages.size).map { HomePage(HomeLayout.newPageId(), emptyList()) }
            HomeLayout(layout.pages + extra)
        }
    }

    /**
     * This is a pure function that stores nothing, so the caller must persist the result. The
     * layout is repaired first so that every insert starts from a grid HomeGridEngine has
     * reconciled.
     */
    fun fillAll(layout: HomeLayout, allKeys: List<String>, columns: Int, rows: Int): HomeLayout {
        val spec = GridSpec(columns, rows)
        var next = HomeGridEngine.repair(layout, spec)
        for (key in allKeys.distinct()) {
            // next.allKeys is checked against the layout as it stands after the previous inserts,
            // so a key that is already on the grid is skipped and existing cells are never
            // disturbed.
            if (key !in next.allKeys) {
                next = HomeGridEngine.insert(next, HomeItemPosition(key, 0, 0), spec).layout
            }
        }
        return next
    }

    /**
     * The chosen keys are first removed from wherever they sit on the grid, and then the folder
     * holding them is inserted, so no app shows both loose and inside the folder.
     */
    suspend fun groupIntoNewFolder(
        folderName: String,
        keys: List<String>,
        columns: Int,
        rows: Int
    ): Preferences =
        updateLayout { layout ->
            val ordered = keys.distinct().filter { it.isNotBlank() }
            if (ordered.isEmpty()) return@updateLayout layout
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
    ) = updateLayout { layout ->
        if (sourceKey == targetKey) return@updateLayout layout
        val pageIndex = layout.pages.indexOfFirst { it.id == pageId }
        if (pageIndex < 0) return@updateLayout layout
        val page = layout.pages[pageIndex]
        // Both the target and the page must exist; a missing target or page id leaves the layout
        // unchanged.
        val target = page.items.firstOrNull { it.key == targetKey } ?: return@updateLayout layout
        val spec = GridSpec(columns, rows)
        // A target that is a folder keeps its id, so only its app list grows and no second folder
        // is created.
        if (targetKey.startsWith("folder:")) {
            val folder = page.folders.firstOrNull { it.id == targetKey } ?: return@updateLayout layout
            // Every page is mapped, but only the record whose id matches is changed. The source is
            // appended once, through distinct, even when the folder already holds it.
            val merged = HomeLayout(layout.pages.map { p ->
                p.copy(folders = p.folders.map { f ->
                    if (f.id == targetKey) f.copy(appKeys = (folder.appKeys + sourceKey).distinct()) else f
                })
            })
            val removed = HomeGridEngine.remove(merged, setOf(sourceKey), spec)
            // The folder is moved back to the target's recorded cell, so after the source is
            // removed it still sits where the source was dropped onto it.
            return@updateLayout HomeGridEngine.move(removed, targetKey, pageIndex, target.col, target.row, spec).layout
        }
        // The target comes first in the new folder's app list and the source second.
        val folder = HomeFolder(HomeLayout.newFolderId(), sanitizeName(folderName), listOf(targetKey, sourceKey))
        val removed = HomeGridEngine.remove(layout, setOf(sourceKey, targetKey), spec)
        val inserted = HomeGridEngine.insert(
            removed, HomeItemPosition(folder.id, target.col, target.row), spec, pageIndex, folder,
        ).layout
        // The move after the insert pins the new folder to the target's cell on that page.
        HomeGridEngine.move(inserted, folder.id, pageIndex, target.col, target.row, spec).layout
    }

    // Lays the old pinned list out on a single page, four per row.
    fun migrateFromPinned(keys: List<String>): HomeLayout {
        // Row-major with a fixed width of 4: index 5 lands at col 1, row 1, and index 8 at col 0,
        // row 2.
        val items = keys.mapIndexed { i, key -> HomeItemPosition(key, i % 4, i / 4) }
        return HomeLayout(listOf(HomePage(HomeLayout.newPageId(), items)))
    }

    /**
     * sourceRows and targetRows default to rows and are passed straight to HomeGridEngine.move. A
     * caller whose pages have different visible row counts passes each one separately.
     */
    suspend fun moveItem(
        key: String,
        pageIndex: Int,
        col: Int,
        row: Int,
        columns: Int,
        rows: Int,
        sourceRows: Int = rows,
        targetRows: Int = rows,
    ): Preferences = updateLayout { layout ->
        HomeGridEngine.move(layout, key, pageIndex, col, row, GridSpec(columns, rows), sourceRows, targetRows).layout
    }

    suspend fun moveItemToPage(key: String, pageIndex: Int, columns: Int, rows: Int) = updateLayout { layout ->
        HomeGridEngine.moveToPage(layout, key, pageIndex, GridSpec(columns, rows)).layout
    }

    suspend fun movePage(from: Int, to: Int) = updateLayout { layout ->
        val pages = layout.pages.toMutableList()
        // An index outside the page list leaves the order unchanged. For example, pages [A, B, C]
        // with from 0 and to 2 become [B, C, A].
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
    ): Preferences = updateLayout { layout ->
        val spec = GridSpec(columns, rows)
        // Every folder record is dropped here, and only the folders rebuilt from folderGroups come
        // back. A layout with no pages still gets one page to place items into.
        val widgetPages = layout.pages.map { p ->
            p.copy(items = p.items.filter { it.isAnyWidget }, folders = emptyList())
        }.ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) }
        var next = HomeGridEngine.repair(HomeLayout(widgetPages), spec)

        fun insert(key: String, folder: HomeFolder? = null) {
            // Every key, loose or folder, is inserted with 0 as the page argument and (0, 0) as
            // the requested cell.
            next = HomeGridEngine.insert(next, HomeItemPosition(key, 0, 0), spec, 0, folder).layout
        }

        // Loose keys are placed before any folder, so they take the earlier cells.
        looseKeys.distinct().forEach { insert(it) }
        folderGroups.forEach { (name, keys) ->
            val distinct = keys.distinct()
            // A group with a single app is placed as a loose item, and an empty group places
            // nothing.
            if (distinct.size >= 2) {
                val folder = HomeFolder(HomeLayout.newFolderId(), sanitizeName(name), distinct)
                insert(folder.id, folder)
            } else {
                distinct.forEach { insert(it) }
            }
        }
        // Pages left with neither items nor folders are dropped, but at least one page always
        // remains.
        HomeLayout(next.pages.filter { !it.items.isEmpty() || it.folders.isNotEmpty() }
            .ifEmpty { listOf(HomePage(HomeLayout.newPageId(), emptyList())) })
    }

    /**
     * A key that is already anywhere on the grid leaves the layout unchanged, so pinning twice
     * never adds a duplicate.
     */
    suspend fun pin(itemKey: String, columns: Int, rows: Int) = updateLayout { layout ->
        if (itemKey in layout.allKeys) return@updateLayout layout
        HomeGridEngine.insert(layout, HomeItemPosition(itemKey, 0, 0), GridSpec(columns, rows)).layout
    }

    // Returns the id of the page that holds the widget (callers scroll there), null when nothing
    // was stored.
    private suspend fun placeWidgetItem(
        key: String,
        spanX: Int,
        spanY: Int,
        columns: Int,
        rows: Int,
        preferredPageIndex: Int = 0,
        firstPageRows: Int = rows,
    ): String? {
        // edit returns Preferences and not a value computed inside it, so the extension writes the
        // page id into this holder. element stays null when the extension does not set it.
        val targetPageId = Ref.ObjectRef<String>()
        context.homeDataStore.edit { prefs ->
            prefs.placeWidgetItem(key, spanX, spanY, columns, rows, preferredPageIndex, this, targetPageId)
        }
        return targetPageId.element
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
    ): Preferences = updateLayout { _ ->
        val cols = columns.coerceAtLeast(1)
        // The stored layout is ignored, so folders and any widgets not listed in widgetsByPage are
        // gone after this call.
        val pages = mutableListOf<HomePage>()
        val keys = appKeys.distinct()
        var offset = 0
        var pageIndex = 0
        // The loop runs while apps remain or while fewer pages exist than reservedPageCount, so
        // reserved pages are created even when there are no apps.
        while (offset < keys.size || pages.size < reservedPageCount) {
            val topRows = if (pageIndex < reservedPageCount) reservedRows else 0
            // Each reserved page gives up reservedRows rows, and every page keeps at least one
            // row. With cols 4, rows 6 and reservedRows 2, the first page holds 16 apps in rows 2
            // to 5 and each later page holds 24; 30 apps end on the second page.
            val capacity = (rows - topRows).coerceAtLeast(1) * cols
            val chunk = keys.drop(offset).take(capacity)
            val apps = chunk.mapIndexed { i, key -> HomeItemPosition(key, i % cols, topRows + i / cols) }
            // Spans are clamped to the grid width and the column is pulled left so the widget
            // stays inside it. For example, with cols 4, spanX 3 and col 2, the widget is stored
            // at col 1. Rows are not adjusted.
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
            // Widgets are listed before the apps on each page.
            pages += HomePage(HomeLayout.newPageId(), widgets + apps)
            offset += chunk.size
            pageIndex++
            // Hard cap on the number of pages.
            if (offset >= keys.size && pages.size >= reservedPageCount || pages.size > 30) break
        }
        // This happens only when there are no apps and reservedPageCount is 0; the layout still
        // gets one empty page.
        if (pages.isEmpty()) {
            pages += HomePage(HomeLayout.newPageId(), emptyList())
        }
        HomeLayout(pages)
    }

    /** Adds an app to the dock folder [id] unless it is already there, and removes it from the
     *  dock top row so it is not duplicated. */
    suspend fun addAppToDockFolder(id: String, appKey: String) = context.homeDataStore.edit { p ->
        val stored = decodeDockFolders(p[Keys.DOCK_FOLDERS])
        // An unknown folder leaves both keys untouched, so the app stays in the dock.
        if (stored.none { it.id == id }) return@edit
        val folders = stored.map { f ->
            if (f.id == id && appKey !in f.appKeys) f.copy(appKeys = f.appKeys + appKey) else f
        }
        p[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
        val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        // Every copy of the app is removed from the top row.
        p[Keys.DOCK_APPS] = topRow.filter { it != appKey }.joinToString("\n")
    }

    suspend fun addKoreWidget(
        widgetId: String, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("kwidget:$widgetId", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    suspend fun addNativeWidget(
        widgetType: String, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("native:$widgetType", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    /** Appends [key] to the dock top row unless it is already there. */
    suspend fun addToDock(key: String) = context.homeDataStore.edit { p ->
        val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        // Appending to the end keeps the existing dock order, and a key that is already present
        // changes nothing.
        if (key !in topRow) {
            p[Keys.DOCK_APPS] = (topRow + key).joinToString("\n")
        }
    }

    suspend fun addWidget(
        appWidgetId: Int, spanX: Int, spanY: Int, columns: Int, rows: Int,
        preferredPageIndex: Int, firstPageRows: Int
    ) = placeWidgetItem("widget:$appWidgetId", spanX, spanY, columns, rows, preferredPageIndex, firstPageRows)

    /** Replaces the layout, dock and hidden set with the parts the [plan] carries. */
    suspend fun applyLauncherImport(plan: LauncherImportPlan) = context.homeDataStore.edit { p ->
        p.applyLauncherImport(plan, this)
    }

    /**
     * Backs up the current layout to LAYOUT_PRE_FLUID, but only when that slot is empty, so the
     * original grid is kept. One-shot: after it is set, later calls won't overwrite it.
     */
    suspend fun backupForFluid() = context.homeDataStore.edit { p ->
        if (p[Keys.LAYOUT_PRE_FLUID] == null) {
            p[Keys.LAYOUT_PRE_FLUID] = p[Keys.LAYOUT] ?: encodeLayout(HomeLayout.empty())
        }
    }

    suspend fun createDockFolder(name: String, appKeys: List<String>): String? {
        val keys = appKeys.distinct().filter { it.isNotBlank() }
        // With no usable key, the method returns before touching storage, so no empty folder or
        // dock entry is created.
        if (keys.isEmpty()) return null
        val id = HomeLayout.newFolderId()
        context.homeDataStore.edit { p ->
            val folders = decodeDockFolders(p[Keys.DOCK_FOLDERS]).toMutableList()
            // The name is sanitized like a grid folder's, so a "~" or line break can't split
            // the "id~name~apps" record.
            folders.add(HomeFolder(id, sanitizeName(name), keys))
            p[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
            val topRow = p[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
            // The member apps leave the top row and the folder id is appended. For example, a top
            // row [a, b, c] with a folder of [b] becomes [a, c, id].
            p[Keys.DOCK_APPS] = (topRow.filter { it !in keys } + id).joinToString("\n")
        }
        return id
    }

    suspend fun createDrawerTab(name: String, appKeys: List<String>): String {
        // The id joins the current time in base 36 with a random number from 0 to 999 in base 36,
        // so two tabs made in the same millisecond are unlikely to share an id.
        val id = "tab" + (System.currentTimeMillis().toString(36) + (0..999).random().toString(36))
        context.homeDataStore.edit { p ->
            val tabs = decodeDrawerTabs(p[Keys.DRAWER_TABS]).toMutableList()
            // "~" and line breaks are removed from the name because they delimit tab records. A
            // name left blank becomes "Tab". App keys are deduplicated and blank ones dropped.
            tabs.add(DrawerTab(id, name.filterNot { it == '~' || it == '\n' }.ifBlank { "Tab" }, appKeys.distinct().filter { it.isNotBlank() }))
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
        deleteFolderInLayout(columns, rows, folderId, layout)
    }

    /** Remove the item from the home layout, then record the key as hidden. */
    suspend fun hide(key: String, columns: Int, rows: Int) {
        // Removing the item and recording the key as hidden are two separate edits, run in this
        // order.
        removeItem(key, columns, rows)
        context.homeDataStore.edit { it.hide(key) }
    }

    /**
     * ensureDock receives the candidates and the count and decides on the dock contents itself.
     */
    suspend fun ensureDock(candidates: List<String>, count: Int): Preferences =
        context.homeDataStore.edit { it.ensureDock(candidates, count) }

    /** Record a launch: bump its counts, pull it to the top of recents and stamp its open time. */
    suspend fun recordLaunch(key: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val counts = decodeCounts(prefs[Keys.LAUNCH_COUNTS]).toMutableMap()
            // Counts only go up; a key that has no entry yet starts at 1.
            counts[key] = (counts[key] ?: 0) + 1
            prefs[Keys.LAUNCH_COUNTS] = counts.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
            // Launch counts per time bucket, keyed "bucket|key".
            val bucketKey = currentHomeTimeBucket() + "|" + key
            val hourly = decodeCounts(prefs[Keys.HOURLY_COUNTS]).toMutableMap()
            hourly[bucketKey] = (hourly[bucketKey] ?: 0) + 1
            prefs[Keys.HOURLY_COUNTS] = hourly.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
            val recent = prefs[Keys.RECENT_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
            // The launched key moves to the front and any earlier copy is removed. For example,
            // [b, a, c] becomes [a, b, c] after a launch of a. The list is then cut to 20.
            prefs[Keys.RECENT_APPS] = (listOf(key) + recent.filter { it != key }).take(20).joinToString("\n")
            // Parsing splits each line at its first "=". Lines with nothing before the "=" or with
            // a non-numeric time are skipped.
            val opened = prefs[Keys.LAST_OPENED]?.split("\n")
                ?.mapNotNull { line -> line.indexOf("=").takeIf { it > 0 }?.let { line.substring(0, it) to (line.substring(it + 1).toLongOrNull() ?: return@mapNotNull null) } }
                ?.toMap() ?: emptyMap<String, Long>()
            // Any earlier time for the key is replaced, so only the latest launch is kept.
            val openedMap = opened.toMutableMap().also { it[key] = System.currentTimeMillis() }
            prefs[Keys.LAST_OPENED] = openedMap.entries.joinToString("\n") { entry -> "${entry.key}=${entry.value}" }
        }

    /**
     * Exports a single snapshot of the store. loadPrefs applies a JSON object inside one edit
     * through the MutablePreferences extension.
     */
    suspend fun dumpPrefs(): JSONObject = prefsToJson(context.homeDataStore.safeData.first())
    suspend fun loadPrefs(json: JSONObject): Preferences = context.homeDataStore.edit { it.loadPrefs(json) }

    /** Launch count and last launch summed over every entry of [packageName]. */
    suspend fun appUsage(packageName: String?): AppUsageInfo {
        // Keys are "package/activity", with "#serial" for other profiles.
        fun ofPackage(key: String) = packageName != null && key.substringBefore('/') == packageName
        // A null package matches no key, so the result is 0 launches and no last-opened time.
        // Otherwise the counts of every activity and profile of the package are summed.
        val launches = launchCounts.first().filterKeys(::ofPackage).values.sum()
        // The largest timestamp among the package's keys is the most recent launch; the value is
        // null when there are none.
        val opened = lastOpened.first().filterKeys(::ofPackage).values.maxOrNull()
        return AppUsageInfo(packageName, launches, opened)
    }

    suspend fun migrateDefaultClockToWidget(
        addClock: Boolean,
        columns: Int,
        rows: Int,
        defaultShelfKeys: List<String>
    ): String? {
        // This is set from inside the edit transform to the page that took the clock. It stays
        // null when no clock was added.
        val clockPageId = Ref.ObjectRef<String>()
        context.homeDataStore.edit {
            it.migrateDefaultClockToWidget(defaultShelfKeys, columns, rows, this, addClock, clockPageId)
        }
        return clockPageId.element
    }

    /**
     * Parameters are reordered for the private overload, which takes columns first.
     */
    suspend fun reflowToVisibleRows(
        firstPageRows: Int,
        fullPageRows: Int,
        columns: Int
    ): Preferences = updateLayout { current ->
        reflowToVisibleRows(columns, firstPageRows, fullPageRows, current)
    }

    suspend fun removeFromDock(key: String) = context.homeDataStore.edit { preferences ->
        val current = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        // Every occurrence of the key is removed, and the rest of the row keeps its order.
        preferences[Keys.DOCK_APPS] = current.filterNot { it == key }.joinToString("\n")
    }

    suspend fun removeAppFromDockFolder(id: String, appKey: String) = context.homeDataStore.edit { preferences ->
        val updated = decodeDockFolders(preferences[Keys.DOCK_FOLDERS]).mapNotNull { folder ->
            if (folder.id != id) return@mapNotNull folder
            val remaining = folder.appKeys.filterNot { it == appKey }
            // A folder whose last app is removed is dropped from the list instead of being kept
            // empty.
            if (remaining.isEmpty()) null else folder.copy(appKeys = remaining)
        }
        preferences[Keys.DOCK_FOLDERS] = encodeDockFolders(updated)
        // The dock entry only goes away once the folder itself is gone.
        if (updated.any { it.id == id }) return@edit
        val refs = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() }.orEmpty()
        preferences[Keys.DOCK_APPS] = refs.filterNot { it == id }.joinToString("\n")
    }

    /**
     * The folder record and its id in the dock row are removed in one edit. The folder's apps are
     * not added back to the row.
     */
    suspend fun removeDockFolder(id: String) = context.homeDataStore.edit { preferences ->
        val updated = decodeDockFolders(preferences[Keys.DOCK_FOLDERS]).filterNot { it.id == id }
        preferences[Keys.DOCK_FOLDERS] = encodeDockFolders(updated)
        val refs = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() }.orEmpty()
        preferences[Keys.DOCK_APPS] = refs.filterNot { it == id }.joinToString("\n")
    }

    /** Takes [appKey] out of the grid folder [folderId] and puts it back on the folder's page. */
    suspend fun removeFromFolder(folderId: String, appKey: String, columns: Int, rows: Int) =
        updateLayout { layout -> removeFromFolder(columns, rows, appKey, folderId, layout) }

    suspend fun removeFromStack(stackId: String, memberKey: String, columns: Int, rows: Int) {
        context.homeDataStore.edit { preferences ->
            val stacks = decodeStacks(preferences[Keys.WIDGET_STACKS]).toMutableList()
            // An unknown stack id returns before anything is written, so neither the layout nor
            // the stacks change.
            val stack = stacks.firstOrNull { it.id == stackId } ?: return@edit
            val nextMembers = stack.members.filterNot { it == memberKey }
            // The layout is null when none is stored. In that case only the stack records are
            // updated and no member is placed back on the grid.
            var layout = preferences[Keys.LAYOUT]?.let(::decodeLayout)
            // The page holding the stack, and the stack's own size, for the member taken out.
            val stackPage = layout?.pages?.indexOfFirst { page -> page.items.any { it.key == stackId } } ?: -1
            val stackItem = layout?.pages?.getOrNull(stackPage)?.items?.firstOrNull { it.key == stackId }
            when {
                // Taking out the last member removes the stack record and its grid item. The
                // layout is written here because the repair step further down only runs when
                // members remain.
                nextMembers.isEmpty() -> {
                    stacks.removeAll { it.id == stackId }
                    layout?.let {
                        preferences[Keys.LAYOUT] = encodeLayout(
                            HomeGridEngine.remove(
                                layout = it,
                                keys = setOf(stackId),
                                spec = HomeGridEngine.GridSpec(columns, rows),
                            ),
                        )
                    }
                }

                nextMembers.size == 1 -> {
                    // A stack with a single member left turns back into a plain widget.
                    stacks.removeAll { it.id == stackId }
                    val survivor = nextMembers.single()
                    layout = layout?.copy(
                        pages = layout.pages.map { page ->
                            page.copy(
                                items = page.items.map { item ->
                                    if (item.key != stackId) {
                                        item
                                    } else {
                                        // The survivor takes its own recorded span if it has one,
                                        // otherwise the stack's current size, capped at 4 and at
                                        // the grid dimensions.
                                        val fallback = stack.memberSpans[survivor] ?: WidgetMemberSpan(item.spanX, item.spanY)
                                        item.copy(
                                            key = survivor,
                                            spanX = fallback.spanX.coerceIn(1, 4.coerceAtMost(columns)),
                                            spanY = fallback.spanY.coerceIn(1, 4.coerceAtMost(rows)),
                                        )
                                    }
                                },
                            )
                        },
                    )
                }

                else -> {
                    val oldActive = stack.activeIndex
                    val memberIndex = stack.members.indexOf(memberKey)
                    // The active member stays the same where it can. With members [a, b, c] and
                    // active 2, removing a gives 1, so c stays active. Removing c, the active one,
                    // gives 1, so b becomes active.
                    val nextActive = when {
                        memberIndex < 0 -> oldActive
                        memberIndex < oldActive -> oldActive - 1
                        memberIndex == oldActive -> oldActive.coerceAtMost(nextMembers.lastIndex)
                        else -> oldActive
                    }.coerceIn(0, nextMembers.lastIndex)
                    // The removed member's span is dropped, so the new size is computed from the
                    // remaining members only.
                    val nextSpans = stack.memberSpans.filterKeys { it in nextMembers }
                    val adjustedStack = stack.copy(
                        members = nextMembers,
                        activeIndex = nextActive,
                        memberSpans = nextSpans,
                    )
                    stacks.replaceAll { if (it.id == stackId) adjustedStack else it }
                    val oldItem = layout?.pages?.asSequence()
                        ?.flatMap { it.items.asSequence() }
                        ?.firstOrNull { it.key == stackId }
                    val hasClock = nextMembers.contains("native:clock")
                    // The stack shrinks to its largest remaining member. For example, spans a 2x1
                    // and b 3x2 on a 4-column grid give 3x2. With no recorded spans it keeps its
                    // old size, and with the clock it is at least 2 wide.
                    val nextSpanX = maxOf(nextSpans.values.maxOfOrNull { it.spanX } ?: oldItem?.spanX ?: 1, if (hasClock) 2 else 1)
                        .coerceIn(1, 4.coerceAtMost(columns.coerceAtLeast(1)))
                    val nextSpanY = maxOf(nextSpans.values.maxOfOrNull { it.spanY } ?: oldItem?.spanY ?: 1, if (hasClock) 2 else 1)
                        .coerceIn(1, 4.coerceAtMost(rows.coerceAtLeast(1)))
                    layout = layout?.copy(
                        pages = layout.pages.map { page ->
                            page.copy(
                                items = page.items.map { item ->
                                    if (item.key == stackId) item.copy(spanX = nextSpanX, spanY = nextSpanY) else item
                                },
                            )
                        },
                    )
                }
            }
            // Both branches that keep members write their edited layout back through a repair. The
            // empty case already wrote its layout above.
            if (nextMembers.isNotEmpty()) {
                layout?.let {
                    val spec = HomeGridEngine.GridSpec(columns, rows)
                    preferences[Keys.LAYOUT] = encodeLayout(HomeGridEngine.repair(it, spec))
                }
            }
            // The member taken out gets its own span back on the stack's page, placed as addWidget
            // places a widget (another page with room, or a new one, when that one is full).
            if (memberKey in stack.members && stackItem != null) {
                // The layout is read from preferences again so that the write made just above is
                // included.
                preferences[Keys.LAYOUT]?.let(::decodeLayout)?.let { current ->
                    val span = stack.memberSpans[memberKey] ?: WidgetMemberSpan(stackItem.spanX, stackItem.spanY)
                    val item = HomeItemPosition(
                        memberKey, 0, 0,
                        span.spanX.coerceIn(1, 4.coerceAtMost(columns)),
                        span.spanY.coerceIn(1, 4.coerceAtMost(rows)),
                    )
                    // stackPage is a valid index here because stackItem was found on that page.
                    val plan = HomeGridEngine.insert(current, item, HomeGridEngine.GridSpec(columns, rows), stackPage)
                    preferences[Keys.LAYOUT] = encodeLayout(plan.layout)
                }
            }
            // Stacks are written last, so the records and the layout change in the same edit.
            preferences[Keys.WIDGET_STACKS] = encodeStacks(stacks)
        }
    }

    suspend fun removeItem(key: String, columns: Int, rows: Int): Preferences =
        updateLayout { removeItem(key, columns, rows, it) }

    suspend fun removeItems(keys: Collection<String>, columns: Int, rows: Int): Preferences =
        updateLayout { removeItems(keys, columns, rows, it) }

    /**
     * The prefixes match those used by addKoreWidget, addNativeWidget and addWidget, so a widget
     * is removed by the same key it was placed under.
     */
    suspend fun removeKoreWidget(widgetId: String, columns: Int, rows: Int): Preferences =
        removeItem("kwidget:$widgetId", columns, rows)

    suspend fun removeNativeWidget(widgetType: String, columns: Int, rows: Int): Preferences =
        removeItem("native:$widgetType", columns, rows)

    /**
     * Removing the only page leaves one fresh empty page, so the layout is never without pages.
     */
    suspend fun removePage(pageId: String): Preferences = updateLayout { removePage(pageId, it) }

    suspend fun removeWidget(appWidgetId: Int, columns: Int, rows: Int): Preferences =
        removeItem("widget:$appWidgetId", columns, rows)

    suspend fun renameDockFolder(id: String, name: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val folders = decodeDockFolders(prefs[Keys.DOCK_FOLDERS])
                .map { if (it.id == id) it.copy(name = sanitizeName(name)) else it }
            prefs[Keys.DOCK_FOLDERS] = encodeDockFolders(folders)
        }

    /** A blank [name] keeps the tab's current name. */
    suspend fun renameDrawerTab(id: String, name: String): Preferences =
        context.homeDataStore.edit { prefs ->
            val tabs = decodeDrawerTabs(prefs[Keys.DRAWER_TABS])
                .map { tab -> if (tab.id == id) tab.copy(name = name.filterNot { it == '~' || it == '\n' }.ifBlank { tab.name }) else tab }
            prefs[Keys.DRAWER_TABS] = encodeDrawerTabs(tabs)
        }

    suspend fun renameFolder(folderId: String, name: String): Preferences =
        updateLayout { renameFolder(folderId, this, name, it) }

    suspend fun repairLayout(columns: Int, rows: Int): Preferences =
        updateLayout { repairLayout(columns, rows, it) }

    /**
     * Rows are reserved first and the result is then repaired on the full grid, all inside one
     * edit.
     */
    suspend fun reserveTopRows(pageIndices: Set<Int>, reservedRows: Int, columns: Int, rows: Int): Preferences =
        updateLayout { repairLayout(columns, rows, reserveTopRows(reservedRows, rows, columns, pageIndices, it)) }

    /**
     * Only the layout key is reset; the dock, widget stacks, drawer settings and statistics are
     * kept.
     */
    suspend fun resetLayout(): Preferences =
        context.homeDataStore.edit { prefs ->
            prefs[Keys.LAYOUT] = encodeLayout(HomeLayout.empty())
        }

    suspend fun resizeFolder(
        folderId: String, spanX: Int, spanY: Int,
        columns: Int, rows: Int, firstPageRows: Int,
    ): Preferences = updateLayout { folderResizeTransform(folderId, spanX, spanY, columns, rows, it) }

    suspend fun resizeItem(key: String, spanX: Int, spanY: Int, columns: Int, rows: Int): Preferences =
        updateLayout { itemResizeTransform(key, spanX, spanY, columns, rows, it) }

    /** Returns whether a layout was restored. */
    suspend fun restoreFromFluid(): Boolean {
        // The extension sets this holder inside the edit, and it stays false unless a layout was
        // restored.
        val restored = Ref.BooleanRef()
        context.homeDataStore.edit { it.restoreFromFluid(restored) }
        return restored.element
    }

    suspend fun setDockApps(keys: List<String>): Preferences =
        context.homeDataStore.edit { it.setDockApps(keys) }

    suspend fun setDrawerOrder(keys: List<String>): Preferences =
        context.homeDataStore.edit { it.setDrawerOrder(keys) }

    suspend fun setDrawerTabApps(id: String, appKeys: List<String>): Preferences =
        context.homeDataStore.edit { it.setDrawerTabApps(this, appKeys, id) }

    suspend fun setDrawerless(enabled: Boolean, allKeys: List<String>, columns: Int, rows: Int): Preferences =
        context.homeDataStore.edit { it.setDrawerless(this, enabled, allKeys, columns, rows) }

    suspend fun setFocusApps(keys: Set<String>): Preferences =
        context.homeDataStore.edit { it.setFocusApps(keys) }

    suspend fun setFolderColor(folderId: String, colorName: String): Preferences =
        updateLayout { folderColorTransform(folderId, colorName, it) }

    suspend fun setFolderImage(folderId: String, uri: String): Preferences =
        updateLayout { folderImageTransform(folderId, uri, it) }

    // ── Icon overrides ───────────────────────────────────────────────────
    /** A blank [path] removes the override for [key]. */
    suspend fun setIconOverride(key: String, path: String): Preferences =
        context.homeDataStore.edit { it.setIconOverride(path, key) }

    suspend fun setItemBounds(
        key: String, col: Int, row: Int, spanX: Int, spanY: Int,
        columns: Int, rows: Int,
    ): Preferences =
        // The clock and stacks keep their minimum spans (see ItemBoundsEdit).
        context.homeDataStore.edit { ItemBoundsEdit(key, this, col, row, spanX, spanY, columns, rows)(it) }

    // ── Label overrides (user renames) ──────────────────────────────────
    /**
     * Stores a user label for [key]. Line breaks become spaces and the label is
     * trimmed and capped at [MAX_LABEL_LEN] characters; a blank [label] clears the override.
     */
    suspend fun setLabelOverride(key: String, label: String?): Preferences =
        context.homeDataStore.edit { prefs ->
            val map = decodeLabelOverrides(prefs[Keys.LABEL_OVERRIDES]).toMutableMap()
            // Both line feeds and carriage returns become spaces, so the stored label is always a
            // single line.
            val clean = label?.replace('\n', ' ')?.replace('\u000d', ' ')
                ?.trim()?.take(MAX_LABEL_LEN).orEmpty()
            if (clean.isBlank()) map.remove(key) else map[key] = clean
            prefs[Keys.LABEL_OVERRIDES] = encodeLabelOverrides(map)
        }

    suspend fun setMinimalApps(keys: Set<String>): Preferences =
        context.homeDataStore.edit { MinimalAppsEdit(keys)(it) }

    suspend fun setPageItems(pageId: String, items: List<HomeItemPosition>, columns: Int, rows: Int): Preferences =
        updateLayout { setPageItemsTransform(pageId, items, columns, rows, it) }

    // ─────────────────────────────────────────────────────────────────────────
    // Widget stacks
    // ─────────────────────────────────────────────────────────────────────────

    suspend fun setStackActive(stackId: String, index: Int): Preferences =
        updateStacks { stacks -> stackSetActiveTransform(stackId, index, stacks) }

    // Merges the dragged widget (or stack) into the target widget (or stack). The
    // target's placed item is re-keyed onto the stack id, the dragged item is removed,
    // and the members are kept in the WidgetStack record.
    suspend fun stackWidgets(draggedKey: String, targetKey: String, columns: Int, rows: Int) {
        // Dropping a widget onto itself is ignored before any storage is read.
        if (draggedKey == targetKey) return

        // A stack key stands for its recorded members, and a stack id without a record gives an
        // empty list, which aborts the merge. Any other key stands for itself alone.
        fun membersOf(stacks: List<WidgetStack>, key: String): List<String> =
            if (key.startsWith("stack:")) stacks.firstOrNull { it.id == key }?.members ?: emptyList()
            else listOf(key)

        /** Span of each member of one group: its recorded per-member span, or the
         * size of the group's placed item when none is recorded. */
        fun spansOf(stacks: List<WidgetStack>, key: String, members: List<String>, fallback: HomeItemPosition): Map<String, WidgetMemberSpan> {
            val recorded = if (key.startsWith("stack:")) stacks.firstOrNull { it.id == key }?.memberSpans.orEmpty() else emptyMap()
            return members.associateWith { member -> recorded[member] ?: WidgetMemberSpan(fallback.spanX, fallback.spanY) }
        }

        context.homeDataStore.edit { Preferences ->
            val layoutRaw = Preferences[Keys.LAYOUT] ?: return@edit
            val current = decodeLayout(layoutRaw) ?: return@edit
            val stacks = decodeStacks(Preferences[Keys.WIDGET_STACKS]).toMutableList()
            val targetMembers = membersOf(stacks, targetKey)
            val draggedMembers = membersOf(stacks, draggedKey)
            if (targetMembers.isEmpty() || draggedMembers.isEmpty()) return@edit

            val members = (targetMembers + draggedMembers).distinct()
            val targetPosition = current.pages.flatMap { it.items }.firstOrNull { it.key == targetKey }
                ?: return@edit
            val draggedPosition = current.pages.flatMap { it.items }.firstOrNull { it.key == draggedKey }
                ?: return@edit
            // Because maps are added with +, the dragged group's spans win when a member sits on
            // both sides. For example, target A placed 2x2 and dragged B placed 1x1 give spans A
            // 2x2 and B 1x1, so the stack is 2x2.
            val memberSpans = spansOf(stacks, targetKey, targetMembers, targetPosition) +
                spansOf(stacks, draggedKey, draggedMembers, draggedPosition)
            // The stack must fit its largest member; a stack holding the clock is at
            // least 2x2. Both spans are capped at 4 and at the grid size.
            val hasClock = "native:clock" in members
            val spanX = (members.maxOfOrNull { memberSpans[it]?.spanX ?: 1 } ?: 1)
                .coerceAtLeast(if (hasClock) 2 else 1).coerceIn(1, minOf(4, columns.coerceAtLeast(1)))
            val spanY = (members.maxOfOrNull { memberSpans[it]?.spanY ?: 1 } ?: 1)
                .coerceAtLeast(if (hasClock) 2 else 1).coerceIn(1, minOf(4, rows.coerceAtLeast(1)))

            // A group dropped onto a stack joins that stack and keeps its id, so the
            // stack's home position holds.
            val stackKey = if (targetKey.startsWith("stack:")) targetKey else HomeLayout.newStackId()
            // Both old stack records are removed before the merged one is added, so a stack
            // dragged onto another one disappears.
            stacks.removeAll { it.id == targetKey || it.id == draggedKey }
            // The active index is the last member, which is the last dragged one, so the widget
            // that was just dropped is the one shown.
            stacks.add(WidgetStack(stackKey, members, members.lastIndex, memberSpans))
            val pages = current.pages.map { page ->
                page.copy(
                    items = page.items.mapNotNull { item ->
                        when (item.key) {
                            draggedKey -> null // merged into the stack
                            targetKey -> item.copy(key = stackKey, spanX = spanX, spanY = spanY)
                            else -> item
                        }
                    }
                )
            }
            Preferences[Keys.WIDGET_STACKS] = encodeStacks(stacks)
            // The target may have grown to the stack's span, so the pages go through
            // HomeGridEngine.repair before they are stored.
            val repaired = HomeGridEngine.repair(HomeLayout(pages = pages), HomeGridEngine.GridSpec(columns, rows))
            Preferences[Keys.LAYOUT] = encodeLayout(repaired)
        }
    }

    /** Toggles whether the given drawer item is pinned. */
    suspend fun toggleDrawerPinned(key: String): Preferences =
        context.homeDataStore.edit { Preferences ->
            val current = Preferences[Keys.DRAWER_PINNED].orEmpty()
            // Each call flips membership, so calling it twice restores the original set.
            Preferences[Keys.DRAWER_PINNED] = if (key in current) current - key else current + key
        }

    /**
     * Removing a key that is not in the set is harmless, and a missing set is treated as empty.
     */
    suspend fun unhide(key: String): Preferences =
        context.homeDataStore.edit { it[Keys.HIDDEN] = (it[Keys.HIDDEN] ?: emptySet()) - key }

    // ── Codecs ───────────────────────────────────────────────────────────
    // One "key=count" entry per line; malformed entries are skipped.
    internal fun decodeCounts(raw: String?): Map<String, Int> {
        return raw?.split(SEP)
            ?.mapNotNull { entry ->
                val parts = entry.split(KV)
                // Entries that do not split into exactly two parts are dropped, blank lines
                // included. A count that is not a number becomes 0, so "a=x" reads as a to 0.
                if (parts.size != 2) null else parts[0] to (parts[1].toIntOrNull() ?: 0)
            }?.toMap().orEmpty()
    }

    internal fun decodeDockFolders(raw: String?): List<HomeFolder> {
        return raw?.split(SEP)
            ?.filter { it.isNotBlank() }
            ?.mapNotNull { entry ->
                val parts = entry.split(ID_SEP)
                // A record needs at least an id and a name; a missing third field gives a folder
                // with no apps.
                if (parts.size < 2) return@mapNotNull null
                HomeFolder(
                    id = parts[0],
                    name = parts[1],
                    appKeys = parts.getOrNull(2)?.split(FIELD_SEP)?.filter { it.isNotBlank() }.orEmpty()
                )
            }.orEmpty()
    }

    internal fun decodeDrawerTabs(raw: String?): List<DrawerTab> {
        return raw?.split(SEP)
            ?.filter { it.isNotBlank() }
            ?.mapNotNull { entry ->
                val parts = entry.split(ID_SEP)
                // The format is the same as a dock folder record: "id~name~a,b", with the apps
                // optional.
                if (parts.size < 2) return@mapNotNull null
                DrawerTab(
                    id = parts[0],
                    name = parts[1],
                    appKeys = parts.getOrNull(2)?.split(FIELD_SEP)?.filter { it.isNotBlank() }.orEmpty()
                )
            }.orEmpty()
    }

    internal fun decodeLabelOverrides(raw: String?): Map<String, String> {
        if (raw.isNullOrBlank()) return emptyMap()
        // Malformed JSON gives an empty map, so corrupt storage drops all overrides instead of
        // failing the Flow.
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return emptyMap()
        return buildMap {
            val keys = json.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                // Labels are trimmed when read. Blank keys and labels are skipped.
                val label = json.optString(key).trim()

                if (key.isNotBlank() && label.isNotBlank()) {
                    put(key, label)
                }
            }
        }
    }

    private fun encodeLabelOverrides(overrides: Map<String, String>): String {
        val json = JSONObject()
        // Keys are sorted, so the same overrides always encode to the same string.
        overrides.toSortedMap().forEach { (key, value) -> json.put(key, value) }
        return json.toString()
    }

    /**
     * Names reach here already stripped of "~" and line breaks by sanitizeName, so each record
     * stays on one line with three fields.
     */
    private fun encodeDockFolders(folders: List<HomeFolder>): String = folders.joinToString("\n") { f ->
        "${f.id}~${f.name}~${f.appKeys.joinToString(",")}"
    }

    internal fun encodeDrawerTabs(tabs: List<DrawerTab>): String = tabs.joinToString("\n") { t ->
        "${t.id}~${t.name}~${t.appKeys.joinToString(",")}"
    }

    // Pages are separated by '|', each page is "id~items~folders".
    internal fun encodeLayout(layout: HomeLayout): String = layout.pages.joinToString("|") { page ->
        val items = page.items.joinToString(";") { item ->
            "${item.key},${item.col},${item.row},${item.spanX},${item.spanY}"
        }
        // Folder records are always written with 7 fields. A null colour or image becomes an empty
        // field, which decodeLayout reads back as null.
        val folders = page.folders.joinToString("\u0001") { folder ->
            listOf(
                folder.id,
                folder.name,
                folder.spanX.toString(),
                folder.spanY.toString(),
                folder.colorName ?: "",
                folder.appKeys.joinToString("\u0003"),
                folder.customImageUri ?: "",
            ).joinToString("\u0002")
        }
        "${page.id}~$items~$folders"
    }

    internal fun decodeLayout(raw: String): HomeLayout {
        // Empty segments between page separators are skipped, so a stray separator does not create
        // a page.
        val pages = raw.split("|").filter { it.isNotEmpty() }.map { pageRaw ->
            val parts = pageRaw.split("~")
            // Ids are taken as stored. A missing items or folders field reads as empty.
            val id = parts.getOrElse(0) { HomeLayout.newPageId() }
            val itemsRaw = parts.getOrElse(1) { "" }
            val foldersRaw = parts.getOrElse(2) { "" }
            val items = itemsRaw.split(";").filter { it.isNotBlank() }.mapNotNull { itemRaw ->
                val p = itemRaw.split(",")
                // An item needs a key, a column and a row. A record with fewer fields or a
                // non-numeric column or row is dropped, while a missing or bad span becomes 1. For
                // example, "k,2,1,9" gives col 2, row 1, spanX 4 and spanY 1.
                if (p.size < 3) null else {
                    val col = p[1].toIntOrNull()
                    val row = p[2].toIntOrNull()
                    val spanX = p.getOrNull(3)?.toIntOrNull()?.coerceIn(1, 4) ?: 1
                    val spanY = p.getOrNull(4)?.toIntOrNull()?.coerceIn(1, 4) ?: 1
                    if (col == null || row == null) null else HomeItemPosition(
                        p[0], col, row, spanX, spanY
                    )
                }
            }
            // Folder records come in three formats: 7 (or 6) fields, 5 fields without colour/image, or 3 fields.
            val folders = foldersRaw.split("\u0001").filter { it.isNotBlank() }.mapNotNull { folderRaw ->
                when {
                    // A record with 6 fields has no image, because getOrNull(6) returns null for
                    // it.
                    folderRaw.split("\u0002").let { p -> p.size >= 6 } -> {
                        val p = folderRaw.split("\u0002")
                        HomeFolder(
                            id = p[0], name = p[1], appKeys = p[5].split("\u0003").filter { it.isNotBlank() }, spanX = p[2].toIntOrNull()?.coerceIn(1, 4) ?: 1, spanY = p[3].toIntOrNull()?.coerceIn(1, 4) ?: 1, colorName = p[4].takeIf { it.isNotBlank() }, customImageUri = p.getOrNull(6)?.takeIf { it.isNotBlank() })
                    }
                    // With 5 fields, the record has no colour or image and its app list is the
                    // fifth field.
                    folderRaw.split("\u0002").let { p -> p.size == 5 } -> {
                        val p = folderRaw.split("\u0002")
                        HomeFolder(
                            id = p[0], name = p[1], appKeys = p[4].split("\u0003").filter { it.isNotBlank() }, spanX = p[2].toIntOrNull()?.coerceIn(1, 4) ?: 1, spanY = p[3].toIntOrNull()?.coerceIn(1, 4) ?: 1, )
                    }
                    // With 3 fields, the record has only id, name and apps, and the spans take
                    // HomeFolder's defaults. Any other field count drops the folder.
                    folderRaw.split("\u0002").let { p -> p.size == 3 } -> {
                        val p = folderRaw.split("\u0002")
                        HomeFolder(
                            id = p[0], name = p[1], appKeys = p[2].split("\u0003").filter { it.isNotBlank() }
                        )
                    }
                    else -> null
                }
            }
            HomePage(id, items, folders)
        }
        // An empty or fully unreadable string yields HomeLayout.empty(), not a layout with zero
        // pages.
        return if (pages.isEmpty()) HomeLayout.empty() else HomeLayout(pages)
    }

    /**
     * Fields are id, active index, members and spans. Spans are written only for members that have
     * a recorded span, in member order.
     */
    private fun encodeStacks(stacks: List<WidgetStack>): String = stacks.joinToString("\u0001") { stack ->
        val spans = stack.members.mapNotNull { key ->
            stack.memberSpans[key]?.let { "$key,${it.spanX},${it.spanY}" }
        }.joinToString("\u0003")
        "${stack.id}\u0002${stack.activeIndex}\u0002${stack.members.joinToString("\u0003")}\u0002$spans"
    }

    internal fun decodeStacks(raw: String?): List<WidgetStack> {
        return raw.orEmpty().split("\u0001").filter { it.isNotBlank() }.mapNotNull { itemRaw ->
            val parts = itemRaw.split("\u0002")
            // A record with fewer than 3 fields or with no members is dropped.
            if (parts.size < 3) return@mapNotNull null
            val members = parts[2].split("\u0003").filter { it.isNotBlank() }
            if (members.isEmpty()) return@mapNotNull null
            // The stored active index is clamped to the members, and a non-numeric one becomes 0.
            val active = parts[1].toIntOrNull()?.coerceIn(0, members.lastIndex) ?: 0
            // A span entry missing its key or either number is skipped, and the numbers are
            // clamped to 1 through 4.
            val spans = parts.getOrNull(3)?.split("\u0003")?.mapNotNull { spanRaw ->
                val p = spanRaw.split(",")
                val key = p.getOrNull(0)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val spanX = p.getOrNull(1)?.toIntOrNull()?.coerceIn(1, 4) ?: return@mapNotNull null
                val spanY = p.getOrNull(2)?.toIntOrNull()?.coerceIn(1, 4) ?: return@mapNotNull null
                key to WidgetMemberSpan(spanX, spanY)
            }?.toMap().orEmpty()
            WidgetStack(parts[0], members, active, spans)
        }
    }

    // Removes the folder and its apps from every page, then puts the folder's apps back
    // as single items on the page that held the folder.
    private fun deleteFolderInLayout(cols: Int, rows: Int, folderId: String, layout: HomeLayout): HomeLayout {
        val pageIndex = layout.pages.indexOfFirst { page -> page.folders.any { it.id == folderId } }
        if (pageIndex < 0) return layout
        val folder = layout.pages[pageIndex].folders.first { it.id == folderId }
        val spec = HomeGridEngine.GridSpec(cols, rows)
        // The folder's apps are also removed from the loose items on every page, so reinserting
        // them cannot create duplicates.
        val pages = layout.pages.map { page ->
            page.copy(
                items = page.items.filterNot { it.key == folderId || it.key in folder.appKeys },
                folders = page.folders.filterNot { it.id == folderId },
            )
        }
        var restored = HomeGridEngine.repair(HomeLayout(pages), spec)
        // The apps return one by one, in the folder's order, with the folder's page index as the
        // page argument.
        folder.appKeys.distinct().forEach { key ->
            restored = HomeGridEngine.insert(
                restored, HomeItemPosition(key, 0, 0), spec, pageIndex
            ).layout
        }
        return restored
    }

    // Page under construction while reflowing: fixed items stay in place, loose items are appended.
    private class ReflowBuild(val id: String) {
        /**
         * The items list holds the page's fixed items first, then the loose items placed during
         * the reflow.
         */
        val items = mutableListOf<HomeItemPosition>()
        /**
         * These ids are the folders whose items were placed loose on this page; they decide which
         * folder records go with the page.
         */
        val folderIds = mutableSetOf<String>()
    }

    private fun reflowToVisibleRows(
        cols: Int,
        firstRows: Int,
        restRows: Int,
        layout: HomeLayout,
    ): HomeLayout {
        val maxCols = cols.coerceAtLeast(1)
        // Row limits are clamped to 1 through 64, so a zero or negative count still leaves one
        // usable row.
        val firstMaxRows = firstRows.coerceIn(1, 64)
        val restMaxRows = restRows.coerceIn(1, 64)
        val sourcePages = layout.pages
        if (sourcePages.isEmpty()) return layout

        val foldersById = sourcePages.flatMap { it.folders }.associateBy { it.id }
        // Loose items are taken page by page and, within a page, in row-major order, so the
        // reading order survives the reflow.
        val looseItems = sourcePages.flatMap { page ->
            page.items.sortedWith(compareBy({ it.row }, { it.col }))
                .filterNot { it.isFixed }
        }
        // Fixed items keep their page and cell. Only loose items are moved.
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
                    builds.add(ReflowBuild(HomeLayout.newPageId()))
                }
                val build = builds[pageIndex]
                val occupied = occupiedCells(build)
                // Page 0 uses firstRows and every later page uses restRows.
                val limitRows = if (pageIndex == 0) firstMaxRows else restMaxRows
                var targetCol = 0
                var targetRow = 0
                var found = false
                run search@ {
                    while (targetRow < limitRows) {
                        while (targetCol < maxCols) {
                            // cellKey packs the column into the high 32 bits and the row into the
                            // low ones. For example, col 1 and row 2 give 4294967298. The row is
                            // masked so that a negative row cannot overwrite the column bits.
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
                    // A full page sends this item and every later one onward, and pages missing at
                    // the end are created above.
                    pageIndex++
                }
            }
        }

        // A folder record goes to the page that holds its item. A folder whose item is on no page
        // loses its record.
        val pages = builds.map { build ->
            val itemFolderIds = build.items.filter { it.isFolder }.map { it.key }
            val folderIds = build.folderIds + itemFolderIds
            HomePage(
                id = build.id,
                items = build.items.toList(),
                folders = folderIds.mapNotNull(foldersById::get)
            )
        }.toMutableList()
        // Trailing pages left empty are dropped, but the first page always stays.
        while (pages.size > 1 && pages.last().items.isEmpty() && pages.last().folders.isEmpty()) {
            pages.removeAt(pages.lastIndex)
        }
        return HomeLayout(pages)
    }

    /**
     * A span below 1 counts as 1, so every item occupies at least its own cell.
     */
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
     * Widgets and items spanning more than one cell count as fixed; reflowToVisibleRows keeps them
     * in place and moves only single-cell items.
     */
    private val HomeItemPosition.isFixed: Boolean
        get() = isAnyWidget || spanX > 1 || spanY > 1

    private fun removeFromFolder(cols: Int, rows: Int, appKey: String, folderId: String, layout: HomeLayout): HomeLayout {
        val pageIndex = layout.pages.indexOfFirst { page -> page.folders.any { it.id == folderId } }
        if (pageIndex < 0) return layout
        val page = layout.pages[pageIndex]
        val folder = page.folders.first { it.id == folderId }
        // Both the folder record and its grid item must be on the same page. Otherwise the layout
        // is returned unchanged.
        val folderPos = page.items.firstOrNull { it.key == folderId } ?: return layout
        val remaining = folder.appKeys.filter { it != appKey }.distinct()
        val spec = HomeGridEngine.GridSpec(cols, rows)

        // With at least two apps left, the folder is kept and the app gets its own cell on the
        // folder's page.
        if (remaining.size >= 2) {
            // Loose copies of the app are removed before it is reinserted, while the folder item
            // itself is kept.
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
                        // The remaining app's loose copy is removed too, so it is not on the grid
                        // twice once it takes the folder's cell.
                        it.key == folderId || it.key == appKey || (lastApp != null && it.key == lastApp)
                    },
                    folders = page.folders.filterNot { it.id == folderId }
                )
            }
        )
        val repaired = HomeGridEngine.repair(stripped, spec)
        val withLast = if (lastApp != null) {
            val justAdded = HomeGridEngine.insert(
                repaired,
                HomeItemPosition(lastApp, folderPos.col, folderPos.row),
                spec,
                pageIndex
            ).layout
            // The move after the insert puts the last app into the folder's old cell on that page.
            HomeGridEngine.move(justAdded, lastApp, pageIndex, folderPos.col, folderPos.row, spec).layout
        } else {
            repaired
        }
        // The app that was taken out is inserted last, with (0, 0) as its requested cell on the
        // folder's page.
        return HomeGridEngine.insert(withLast, HomeItemPosition(appKey, 0, 0), spec, pageIndex).layout
    }

    private fun removeItem(key: String, cols: Int, rows: Int, layout: HomeLayout): HomeLayout =
        HomeGridEngine.remove(layout, setOf(key), HomeGridEngine.GridSpec(cols, rows))

    private fun removeItems(keys: Collection<String>, cols: Int, rows: Int, layout: HomeLayout): HomeLayout =
        HomeGridEngine.remove(layout, keys.toSet(), HomeGridEngine.GridSpec(cols, rows))

    private fun removePage(pageId: String, layout: HomeLayout): HomeLayout {
        // The layout always keeps at least one page; removing the last page leaves one fresh empty
        // page.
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

    // Shifts the items of the chosen pages below the reserved top rows; items that no
    // longer fit (and their folders) move to a new page appended at the end.
    internal fun reserveTopRows(
        reservedRows: Int,
        pageRows: Int,
        columns: Int,
        pageIndices: Set<Int>,
        layout: HomeLayout,
    ): HomeLayout {
        // A reservation of zero or fewer rows leaves the layout unchanged, and unknown page
        // indices are skipped below.
        if (reservedRows <= 0) return layout
        val pages = layout.pages.toMutableList()
        // At least one row stays usable. For example, pageRows 3 with reservedRows 2 leaves 1 row,
        // so any item taller than that spills.
        val rowsPerPage = (pageRows - reservedRows).coerceAtLeast(1)
        val capacity = rowsPerPage * columns
        val overflow = mutableListOf<HomeItemPosition>()
        val overflowFolders = mutableListOf<HomeFolder>()
        pageIndices.sorted().forEach { index ->
            if (index !in pages.indices) return@forEach
            val page = pages[index]
            // Reading order (row, then column) decides which items stay and which spill: each
            // takes the first free cells that its span (a folder's from its record) fits in below
            // the reserved rows. With columns 4, reservedRows 1, pageRows 5 and single cells,
            // capacity is 16, and the sixth item lands at col 1, row 2.
            val ordered = HomeGridEngine.materializePage(page, HomeGridEngine.GridSpec(columns, pageRows)).items
                .sortedWith(compareBy({ it.row }, { it.col }))
            val below = HomeGridEngine.GridSpec(columns, rowsPerPage)
            val kept = mutableListOf<HomeItemPosition>()
            val spilled = mutableListOf<HomeItemPosition>()
            ordered.forEach { item ->
                val cell = if (item.spanY > rowsPerPage) null else HomeGridEngine.firstVacant(kept, item.spanX, item.spanY, below)
                // Kept items take cells in the space below the reserved rows. Spilled items, with
                // their folders, go to one new page at the end.
                if (cell == null) spilled += item else kept += item.copy(col = cell.first, row = cell.second)
            }
            val spilledFolderIds = spilled.map { it.key }.filter { it.startsWith("folder:") }.toSet()
            val movedFolders = page.folders.filter { it.id in spilledFolderIds }
            overflowFolders += movedFolders
            overflow += spilled
            // Kept rows are shifted down by reservedRows, so they sit below the reserved area.
            pages[index] = page.copy(
                items = kept.map { it.copy(row = it.row + reservedRows) },
                folders = page.folders.filterNot { it.id in spilledFolderIds },
            )
        }
        if (overflow.isNotEmpty()) {
            // The overflow page places items row-major by index at single-cell steps. For example,
            // with 4 columns, the fifth spilled item goes to col 0, row 1.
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
        // The folder keeps its cell and only its spans change, limited to 1 through 4 in each
        // direction.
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
        // Like the folder resize, but only the maximum spans are given, so the minimum comes from
        // HomeGridEngine.setBounds.
        return HomeGridEngine.setBounds(
            layout, itemKey, item.col, item.row, cols, rows, HomeGridEngine.GridSpec(gridCols, gridRows),
            maxSpanX = 4, maxSpanY = 4
        ).layout
    }

    /**
     * Removes every separator the layout, dock and stack codecs use, then trims. A blank result
     * becomes "Folder", and the result is cut to 40 characters; for example, " |~ " gives
     * "Folder".
     */
    private fun sanitizeName(name: String): String =
        name.filterNot { it == '|' || it == '~' || it == ';' || it == ',' || it == '\u0001' || it == '\u0002' || it == '\u0003' || it == '\n' }
            .trim()
            .ifBlank { "Folder" }
            .take(40)

    /**
     * Every page is scanned and every folder with the id is updated. A null colour clears it.
     */
    private fun folderColorTransform(folderId: String, color: String?, layout: HomeLayout): HomeLayout {
        return HomeLayout(layout.pages.map { page ->
            page.copy(folders = page.folders.map { folder ->
                if (folder.id == folderId) folder.copy(colorName = color) else folder
            })
        })
    }

    private fun folderImageTransform(folderId: String, image: String?, layout: HomeLayout): HomeLayout {
        // A blank image clears the folder's image.
        val value = image?.takeIf { it.isNotBlank() }
        return HomeLayout(layout.pages.map { page ->
            page.copy(folders = page.folders.map { folder ->
                if (folder.id == folderId) folder.copy(customImageUri = value) else folder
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
        // The page's items are replaced wholesale and the whole layout is repaired. An unknown
        // page id only repairs the layout.
        val updated = HomeLayout(layout.pages.map { page ->
            if (page.id == pageId) page.copy(items = items) else page
        })
        return HomeGridEngine.repair(updated, HomeGridEngine.GridSpec(gridCols, gridRows))
    }

    private fun stackSetActiveTransform(stackId: String, index: Int, stacks: List<WidgetStack>): List<WidgetStack> =
        stacks.map {
            // The index is clamped to the members. For example, index 5 on a stack of 3 members
            // becomes 2.
            if (it.id == stackId) it.copy(activeIndex = index.coerceIn(0, it.members.lastIndex))
            else it
        }

    /**
     * These strings are the names stored on disk. Renaming one leaves its existing value unread.
     */
    internal object Keys {
        val LAYOUT = stringPreferencesKey("home_layout")
        val LAYOUT_DOCKED = stringPreferencesKey("home_layout_docked")
        val LAYOUT_DRAWERLESS = stringPreferencesKey("home_layout_drawerless")
        val LAYOUT_PRE_FLUID = stringPreferencesKey("home_layout_pre_fluid")
        val LEGACY_PINNED = stringPreferencesKey("pinned_keys")
        val HIDDEN = stringSetPreferencesKey("hidden_keys")
        val MINIMAL_APPS = stringSetPreferencesKey("minimal_apps")
        val FOCUS_APPS = stringSetPreferencesKey("focus_apps")
        val LAUNCH_COUNTS = stringPreferencesKey("launch_counts")
        val HOURLY_COUNTS = stringPreferencesKey("hourly_counts")
        val RECENT_APPS = stringPreferencesKey("recent_apps")
        val LAST_OPENED = stringPreferencesKey("last_opened")
        val DRAWER_ORDER = stringPreferencesKey("drawer_order")
        val DRAWER_PINNED = stringSetPreferencesKey("drawer_pinned")
        val DOCK_APPS = stringPreferencesKey("dock_apps")
        val DOCK_FOLDERS = stringPreferencesKey("dock_folders")
        val DRAWER_TABS = stringPreferencesKey("drawer_tabs_list")
        val WIDGET_STACKS = stringPreferencesKey("widget_stacks")
        val LABEL_OVERRIDES = stringPreferencesKey("label_overrides")
        val ICON_OVERRIDES = stringPreferencesKey("icon_overrides")
        val DEFAULT_KORE_SHELF_MIGRATED = booleanPreferencesKey("default_kore_shelf_migrated")
        val DEFAULT_CLOCK_WIDGET_MIGRATED = booleanPreferencesKey("default_clock_widget_migrated")
    }
}
