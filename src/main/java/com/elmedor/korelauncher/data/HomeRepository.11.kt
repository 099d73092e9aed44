package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow

class HomeRepository(
    private val context: Context,
    private val layout: Flow<HomeLayout?>
) {
    // Merges the dragged widget (or stack) into the target widget (or stack). The
    // target's placed item is re-keyed onto the stack id, the dragged item is removed,
    // and the members are kept in the WidgetStack record.
    suspend fun stackWidgets(draggedKey: String, targetKey: String, columns: Int, rows: Int) {
        // Merging a widget into itself would remove its only placed item.
        if (draggedKey == targetKey) return

        fun membersOf(stacks: List<WidgetStack>, key: String): List<String> =
            if (key.startsWith("stack:")) stacks.firstOrNull { it.id == key }?.members ?: emptyList()
            else listOf(key)

        /** Span of each member of one group: its recorded per-member span, or the
         * size of the group's placed item when none is recorded. */
        fun spansOf(stacks: List<WidgetStack>, key: String, members: List<String>, fallback: HomeItemPosition): Map<String, WidgetMemberSpan> {
            val recorded = if (key.startsWith("stack:")) stacks.firstOrNull { it.id == key }?.memberSpans.orEmpty() else emptyMap()
            return members.associateWith { member -> recorded[member] ?: WidgetMemberSpan(fallback.spanX, fallback.spanY) }
        }

        // Every early return leaves the stored preferences unchanged.
        context.homeDataStore.edit { Preferences ->
            val layoutRaw = Preferences[Keys.LAYOUT] ?: return@edit
            val current = decodeLayout(layoutRaw) ?: return@edit
            val stacks = decodeStacks(Preferences[Keys.WIDGET_STACKS]).toMutableList()
            val targetMembers = membersOf(stacks, targetKey)
            val draggedMembers = membersOf(stacks, draggedKey)
            // A stack key with no record yields no members and aborts the merge.
            if (targetMembers.isEmpty() || draggedMembers.isEmpty()) return@edit

            // Target members come first; distinct drops a member present in both groups.
            val members = (targetMembers + draggedMembers).distinct()
            val targetPosition = current.pages.flatMap { it.items }.firstOrNull { it.key == targetKey }
                ?: return@edit
            val draggedPosition = current.pages.flatMap { it.items }.firstOrNull { it.key == draggedKey }
                ?: return@edit
            // On a key shared by both groups, the dragged group's span wins because map plus keeps
            // the right-hand entry.
            val memberSpans = spansOf(stacks, targetKey, targetMembers, targetPosition) +
                spansOf(stacks, draggedKey, draggedMembers, draggedPosition)
            // The stack must fit its largest member; a stack holding the clock is at
            // least 2x2. Both spans are capped at 4 and at the grid size.
            val hasClock = "native:clock" in members
            // Example: members spanning 3x1 and 2x2, with the clock, on a 4-column grid give 3x2;
            // on a 2-column grid spanX drops to 2. Clamping the grid size to at least 1 keeps the
            // coerceIn range from becoming empty, which would throw.
            val spanX = (members.maxOfOrNull { memberSpans[it]?.spanX ?: 1 } ?: 1)
                .coerceAtLeast(if (hasClock) 2 else 1).coerceIn(1, minOf(4, columns.coerceAtLeast(1)))
            val spanY = (members.maxOfOrNull { memberSpans[it]?.spanY ?: 1 } ?: 1)
                .coerceAtLeast(if (hasClock) 2 else 1).coerceIn(1, minOf(4, rows.coerceAtLeast(1)))

            // A group dropped onto a stack joins that stack and keeps its id, so the
            // stack's home position holds.
            val stackKey = if (targetKey.startsWith("stack:")) targetKey else HomeLayout.newStackId()
            // Both old records go, so a merged stack never coexists with its sources. A target
            // stack is re-added under the same id.
            stacks.removeAll { it.id == targetKey || it.id == draggedKey }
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
            // Stacks and layout are written in one edit, so they are stored together or not at
            // all.
            Preferences[Keys.WIDGET_STACKS] = encodeStacks(stacks)
            // Growing the target to the stack's span can overlap neighbouring items, so the layout
            // is repaired against the current grid before it is stored.
            val repaired = HomeGridEngine.repair(HomeLayout(pages = pages), HomeGridEngine.GridSpec(columns, rows))
            Preferences[Keys.LAYOUT] = encodeLayout(repaired)
        }
    }

    /** Toggles whether the given drawer item is pinned. */
    suspend fun toggleDrawerPinned(key: String): Preferences =
        context.homeDataStore.edit { Preferences ->
            val current = Preferences[Keys.DRAWER_PINNED].orEmpty()
            Preferences[Keys.DRAWER_PINNED] = if (key in current) current - key else current + key
        }

    suspend fun unhide(key: String): Preferences =
        context.homeDataStore.edit { it[Keys.HIDDEN] = (it[Keys.HIDDEN] ?: emptySet()) - key }

    private companion object

    /**
     * These names are persisted; renaming one orphans its stored value.
     */
    private object Keys {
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
