/*
 * Writes each non-null part of an import plan over the stored prefs, and a null part leaves its
 * keys unchanged.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyLauncherImport(plan: LauncherImportPlan, repo: HomeRepository) {
    // A new layout also clears widget stacks and the docked, drawerless and pre-fluid layouts.
    plan.layout?.let {
        this[HomeRepository.Keys.LAYOUT] = repo.encodeLayout(it)
        remove(HomeRepository.Keys.WIDGET_STACKS)
        remove(HomeRepository.Keys.LAYOUT_DOCKED)
        remove(HomeRepository.Keys.LAYOUT_DRAWERLESS)
        remove(HomeRepository.Keys.LAYOUT_PRE_FLUID)
    }
    plan.dockKeys?.let {
        // Duplicates are dropped in first-seen order, and the stored dock folders are cleared as
        // well.
        this[HomeRepository.Keys.DOCK_APPS] = it.distinct().joinToString("\n")
        remove(HomeRepository.Keys.DOCK_FOLDERS)
    }
    plan.hiddenKeys?.let { this[HomeRepository.Keys.HIDDEN] = it }
}
