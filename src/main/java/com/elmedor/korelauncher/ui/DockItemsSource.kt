/*
 * Packs apps, dock keys and folders into the triple that combineDockItems destructures, leaving
 * each unchanged.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.HomeFolder

internal suspend fun dockItemsSource(
    apps: List<AppInfo>,
    keys: List<String>,
    folders: List<HomeFolder>,
): Triple<List<AppInfo>, List<String>, List<HomeFolder>> = Triple(apps, keys, folders)
