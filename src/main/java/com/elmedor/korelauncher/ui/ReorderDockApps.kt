/*
 * Saves the dock order as given; an empty list leaves the dock unchanged.
 */
package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.reorderDockApps(keys: List<String>) {
    if (keys.isNotEmpty()) homeRepository.setDockApps(keys)
}
