package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Persist a tab's app list. Duplicate and blank keys are filtered out. */
internal suspend fun MutablePreferences.setDrawerTabApps(
    repository: HomeRepository,
    appKeys: List<String>, id: String
) {
    // Order of first appearance is kept.
    val cleaned = appKeys.distinct().filter { it.isNotBlank() }
    val tabs = repository.decodeDrawerTabs(this[HomeRepository.Keys.DRAWER_TABS])
    // An unknown id changes no tab, yet the tabs are still re-encoded.
    val updated = tabs.map { if (it.id == id) it.copy(appKeys = cleaned) else it }
    this[HomeRepository.Keys.DRAWER_TABS] = repository.encodeDrawerTabs(updated)
}
