package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.edit

/**
 * Each method does its read-modify-write inside one DataStore edit, so related keys such as dock
 * apps and dock folders change together.
 */
class HomeRepository(
    private val context: Context,
) {
    suspend fun removeFromDock(key: String) = context.homeDataStore.edit { preferences ->
        val current = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        // The dock list is a newline-joined string. Every copy of the key is dropped, and removing
        // the last entry stores an empty string.
        preferences[Keys.DOCK_APPS] = current.filterNot { it == key }.joinToString("\n")
    }

    suspend fun removeAppFromDockFolder(id: String, appKey: String) = context.homeDataStore.edit { preferences ->
        val updated = decodeDockFolders(preferences[Keys.DOCK_FOLDERS]).mapNotNull { folder ->
            if (folder.id != id) return@mapNotNull folder
            val remaining = folder.appKeys.filterNot { it == appKey }
            // A folder left with no apps is dropped rather than kept empty.
            if (remaining.isEmpty()) null else folder.copy(appKeys = remaining)
        }
        preferences[Keys.DOCK_FOLDERS] = encodeDockFolders(updated)
        // The dock entry only goes away once the folder itself is gone.
        if (updated.any { it.id == id }) return@edit
        // The folder is gone, so its id is also taken out of the dock list.
        val refs = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() }.orEmpty()
        preferences[Keys.DOCK_APPS] = refs.filterNot { it == id }.joinToString("\n")
    }

    suspend fun removeDockFolder(id: String) = context.homeDataStore.edit { preferences ->
        val updated = decodeDockFolders(preferences[Keys.DOCK_FOLDERS]).filterNot { it.id == id }
        preferences[Keys.DOCK_FOLDERS] = encodeDockFolders(updated)
        // A dock folder is referenced by id in the dock list, so that reference is removed as
        // well.
        val refs = preferences[Keys.DOCK_APPS]?.split("\n")?.filter { it.isNotBlank() }.orEmpty()
        preferences[Keys.DOCK_APPS] = refs.filterNot { it == id }.joinToString("\n")
    }

    suspend fun removeFromFolder(folderId: String, appKey: String, columns: Int, rows: Int) =
        updateLayout { layout ->
            val folder = layout.pages.asSequence()
                .flatMap { it.items.asSequence() }
                .firstOrNull { it.key == folderId && !it.isWidget } ?: return@updateLayout layout
            val remaining = folder.folderAppKeys().filterNot { it == appKey }
            if (remaining.isEmpty()) HomeGridEngine.remove(layout, setOf(folderId), HomeGridEngine.GridSpec(columns, rows))
            else layout.copy(
                pages = layout.pages.map { page ->
                    page.copy(
                        items = page.items.map { item ->
                            if (item.key == folderId && !item.isWidget) folder.withFolderAppKeys(remaining) else item
                        },
                    )
                },
            )
        }

    suspend fun removeFromStack(stackId: String, memberKey: String, columns: Int, rows: Int) {
        context.homeDataStore.edit { preferences ->
            val stacks = decodeStacks(preferences[Keys.WIDGET_STACKS]).toMutableList()
            // An unknown stack id ends the edit without writing anything.
            val stack = stacks.firstOrNull { it.id == stackId } ?: return@edit
            val nextMembers = stack.members.filterNot { it == memberKey }
            // A missing layout still lets the stack list be updated.
            var layout = preferences[Keys.LAYOUT]?.let(::decodeLayout)
            when {
                nextMembers.isEmpty() -> {
                    stacks.removeAll { it.id == stackId }
                    layout?.let {
                        preferences[Keys.LAYOUT] = encodeLayout(
                            HomeGridEngine.remove(
                                layout = it,
                                removeKeys = setOf(stackId),
                                spec = HomeGridEngine.GridSpec(columns, rows),
                            ),
                        )
                    }
                }

                nextMembers.size == 1 -> {
                    // A stack with a single member left turns back into a plain widget.
                    stacks.removeAll { it.id == stackId }
                    // The survivor takes over the stack's grid slot under its own key. It uses its
                    // remembered span, or the stack's span, capped at min(4, grid size).
                    val survivor = nextMembers.single()
                    layout = layout?.copy(
                        pages = layout.pages.map { page ->
                            page.copy(
                                items = page.items.map { item ->
                                    if (item.key != stackId) {
                                        item
                                    } else {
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
                    // This keeps the same member active where possible. For example, with [a,b,c]
                    // and active 2, removing a gives 1, which is still c. Removing c gives 1, now
                    // b.
                    val nextActive = when {
                        memberIndex < 0 -> oldActive
                        memberIndex < oldActive -> oldActive - 1
                        memberIndex == oldActive -> oldActive.coerceAtMost(nextMembers.lastIndex)
                        else -> oldActive
                    }.coerceIn(0, nextMembers.lastIndex)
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
                    // The stack is sized to its largest remaining member span, with a minimum of
                    // 2x2 if a clock is present. For example, spans 2x1 and 1x3 give 2x3.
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
            // The empty case already saved the layout through remove, so repairing here would
            // overwrite it.
            if (nextMembers.isNotEmpty()) {
                layout?.let {
                    val spec = HomeGridEngine.GridSpec(columns, rows)
                    preferences[Keys.LAYOUT] = encodeLayout(HomeGridEngine.repair(it, spec))
                }
            }
            // Stacks are written in the same edit as the layout.
            preferences[Keys.WIDGET_STACKS] = encodeStacks(stacks)
        }
    }

}
