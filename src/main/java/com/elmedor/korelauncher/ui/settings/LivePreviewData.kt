package com.elmedor.korelauncher.ui.settings

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.home.HomeCell
import com.elmedor.korelauncher.ui.home.HomePageUi

/**
 * Every field has an empty default, so a preview can be built before any page or app list exists;
 * sampleApps(0) returns an empty list.
 */
data class LivePreviewData(
    val homePage: HomePageUi? = null,
    val dockApps: List<AppInfo> = emptyList(),
    val apps: List<AppInfo> = emptyList()
) {
    // Dock apps first, then home page apps, then the rest; only apps with icons, one per key.
    fun sampleApps(count: Int): List<AppInfo> = (dockApps + (homePage?.cells ?: emptyList())
        .mapNotNull { (it as? HomeCell.App)?.app } + apps)
        .asSequence()
        .filter { app -> app.icon != null }
        .distinctBy { app -> app.key }
        .take(count)
        .toList()
}
