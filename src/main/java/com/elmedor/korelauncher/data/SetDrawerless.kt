package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Enable or disable "drawer-less" mode.
 *
 * ON:
 *   Saves the current home layout to LAYOUT_DOCKED unless a snapshot is already there.
 *   Starts from the saved LAYOUT_DRAWERLESS (or the current layout) and fills
 *   it with [allKeys] via fillAll.
 *
 * OFF:
 *   Saves the current home layout to LAYOUT_DRAWERLESS.
 *   Restores LAYOUT_DOCKED if available; keeps the current layout as-is if not.
 *   The LAYOUT_DOCKED snapshot is then cleared.
 */
internal suspend fun MutablePreferences.setDrawerless(
    repository: HomeRepository,
    enabled: Boolean,
    allKeys: List<String>,
    columns: Int, rows: Int
) {
    val currentRaw = this[HomeRepository.Keys.LAYOUT]
    // A missing LAYOUT is treated as an empty layout.
    val currentLayout = currentRaw?.let { repository.decodeLayout(it) } ?: HomeLayout.empty()

    if (enabled) {
        // Only the first ON takes a snapshot, so repeated ON calls never replace the docked layout
        // with a filled one.
        if (this[HomeRepository.Keys.LAYOUT_DOCKED] == null) {
            this[HomeRepository.Keys.LAYOUT_DOCKED] = repository.encodeLayout(currentLayout)
        }
        val restoreTarget = this[HomeRepository.Keys.LAYOUT_DRAWERLESS]
            ?.let { repository.decodeLayout(it) } ?: currentLayout
        // fillAll runs even when a saved drawerless layout exists.
        this[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(repository.fillAll(restoreTarget, allKeys, columns, rows))
    } else {
        // Must happen before LAYOUT is overwritten below, or the docked layout would be saved
        // here.
        this[HomeRepository.Keys.LAYOUT_DRAWERLESS] = repository.encodeLayout(currentLayout)
        val restoreTarget = this[HomeRepository.Keys.LAYOUT_DOCKED]
            ?.let { repository.decodeLayout(it) } ?: currentLayout
        this[HomeRepository.Keys.LAYOUT] = repository.encodeLayout(restoreTarget)
        // Cleared so the next ON takes a fresh snapshot.
        this.remove(HomeRepository.Keys.LAYOUT_DOCKED)
    }
}
