/*
 * Builds the dock as a mix of app and folder entries from a triple of apps, saved keys and
 * folders. Hidden apps are filtered out first, so they disappear both from the ranked list and
 * from inside folders.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.HomeFolder
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.home.DockItem

// Saved dock keys starting with "folder:" refer to folders; empty folders and missing apps are skipped.
internal suspend fun combineDockItems(
    data: Triple<List<AppInfo>, List<String>, List<HomeFolder>>,
    hiddenKeys: Set<String>,
    counts: Map<String, Int>,
    settings: LauncherSettings,
): List<DockItem> {
    val (apps, keys, folders) = data
    val visibleApps = apps.filter { app -> app.key !in hiddenKeys }
    if (settings.smartDockEnabled) {
        // This is the same 8-to-10 cap as combineDockApps, and smart mode only ever yields apps,
        // never folders.
        val limit = settings.gridColumns.coerceIn(3, 10).coerceAtLeast(8)
        return visibleApps
            .sortedWith(
                compareByDescending<AppInfo> { app -> counts[app.key] ?: 0 }
                    .thenBy { app -> app.label.lowercase() },
            )
            .take(limit)
            .map { app -> DockItem.App(app) }
    } else {
        val byKey = visibleApps.associateBy { item -> item.key }
        // Folders are looked up with the full saved key, so a folder matches only if its id itself
        // carries the "folder:" prefix.
        val folderById = folders.associateBy { it.id }
        return keys.mapNotNull { key ->
            if (key.startsWith("folder:")) {
                val folder = folderById[key] ?: return@mapNotNull null
                // Folder contents keep the folder's own order, and apps missing from the visible
                // list drop out.
                val folderApps = folder.appKeys.mapNotNull(byKey::get)
                if (folderApps.isEmpty()) {
                    null
                } else {
                    DockItem.Folder(
                        folder.id,
                        folder.name,
                        folderApps,
                    )
                }
            } else {
                byKey[key]?.let { app -> DockItem.App(app) }
            }
        }
    }
}
