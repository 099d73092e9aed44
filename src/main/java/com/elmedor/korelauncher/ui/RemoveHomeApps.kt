/*
 * Removes the given app keys from home using the current grid size; an empty list does nothing.
 */
package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.removeHomeApps(appKeys: List<String>) {
    if (appKeys.isEmpty()) return
    val cfg = settings.value.gridColumns
    homeRepository.removeItems(appKeys, cfg, configuredHomeRows())
}
