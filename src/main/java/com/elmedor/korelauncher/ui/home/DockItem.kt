/*
 * Dock entries are either a single app or a named folder of apps, and each has a key.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

sealed interface DockItem {
    val key: String
    data class App(val app: AppInfo) : DockItem { override val key: String get() = app.key }
    data class Folder(val id: String, val name: String, val apps: List<AppInfo>) : DockItem { override val key: String get() = id }
}
