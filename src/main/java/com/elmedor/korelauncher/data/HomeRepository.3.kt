package com.elmedor.korelauncher.data

import org.json.JSONObject

class HomeRepository {

    private fun encodeLabelOverrides(overrides: Map<String, String>): String {
        val json = JSONObject()
        // Sorting keys makes the same map always encode to the same string.
        overrides.toSortedMap().forEach { (key, value) -> json.put(key, value) }
        return json.toString()
    }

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
        val pages = raw.split("|").filter { it.isNotEmpty() }.map { pageRaw ->
            val parts = pageRaw.split("~")
            val id = parts.getOrElse(0) { HomeLayout.newPageId() }
            val itemsRaw = parts.getOrElse(1) { "" }
            val foldersRaw = parts.getOrElse(2) { "" }
            val items = itemsRaw.split(";").filter { it.isNotBlank() }.mapNotNull { itemRaw ->
                val p = itemRaw.split(",")
                // An item needs at least key, col and row. With no span fields it is 1x1.
                // "k,0,0,9" gives spanX 4.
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
                    // Records with 6 or more fields carry colour at index 4 and apps at index 5; a
                    // 6-field record simply has no image. Records of 4 fields, or of more than 7,
                    // fall to the else branch and are dropped.
                    folderRaw.split("\u0002").let { p -> p.size >= 6 } -> {
                        val p = folderRaw.split("\u0002")
                        HomeFolder(
                            id = p[0], name = p[1], appKeys = p[5].split("\u0003").filter { it.isNotBlank() }, spanX = p[2].toIntOrNull()?.coerceIn(1, 4) ?: 1, spanY = p[3].toIntOrNull()?.coerceIn(1, 4) ?: 1, colorName = p[4].takeIf { it.isNotBlank() }, customImageUri = p.getOrNull(6)?.takeIf { it.isNotBlank() })
                    }
                    // Five fields means id, name, spans and apps, so apps sit at index 4 and
                    // colour and image stay unset.
                    folderRaw.split("\u0002").let { p -> p.size == 5 } -> {
                        val p = folderRaw.split("\u0002")
                        HomeFolder(
                            id = p[0], name = p[1], appKeys = p[4].split("\u0003").filter { it.isNotBlank() }, spanX = p[2].toIntOrNull()?.coerceIn(1, 4) ?: 1, spanY = p[3].toIntOrNull()?.coerceIn(1, 4) ?: 1, )
                    }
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
        // Empty input, or input holding only separators, yields HomeLayout.empty() rather than a
        // layout with no pages.
        return if (pages.isEmpty()) HomeLayout.empty() else HomeLayout(pages)
    }

    private fun encodeStacks(stacks: List<WidgetStack>): String = stacks.joinToString("\u0001") { stack ->
        val spans = stack.members.mapNotNull { key ->
            stack.memberSpans[key]?.let { "$key,${it.spanX},${it.spanY}" }
        }.joinToString("\u0003")
        "${stack.id}\u0002${stack.activeIndex}\u0002${stack.members.joinToString("\u0003")}\u0002$spans"
    }

    internal fun decodeStacks(raw: String?): List<WidgetStack> {
        return raw.orEmpty().split("\u0001").filter { it.isNotBlank() }.mapNotNull { itemRaw ->
            val parts = itemRaw.split("\u0002")
            if (parts.size < 3) return@mapNotNull null
            val members = parts[2].split("\u0003").filter { it.isNotBlank() }
            if (members.isEmpty()) return@mapNotNull null
            // The empty-members check above keeps lastIndex at 0 or more, so coerceIn always has a
            // valid range. An index of 7 with 3 members becomes 2.
            val active = parts[1].toIntOrNull()?.coerceIn(0, members.lastIndex) ?: 0
            // Malformed span entries are skipped one at a time, and a missing fourth field gives
            // an empty map.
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
        // This cannot throw, because pageIndex was found by the same match.
        val folder = layout.pages[pageIndex].folders.first { it.id == folderId }
        val spec = HomeGridEngine.GridSpec(cols, rows)
        val pages = layout.pages.map { page ->
            page.copy(
                items = page.items.filterNot { it.key == folderId || it.key in folder.appKeys },
                folders = page.folders.filterNot { it.id == folderId },
            )
        }
        // Repair runs before re-inserting, so the freed cells can take the folder's apps.
        // distinct() keeps a key from being added twice.
        var restored = HomeGridEngine.repair(HomeLayout(pages), spec)
        folder.appKeys.distinct().forEach { key ->
            restored = HomeGridEngine.insert(
                restored, HomeItemPosition(key, 0, 0), spec, pageIndex
            ).layout
        }
        return restored
    }

}
