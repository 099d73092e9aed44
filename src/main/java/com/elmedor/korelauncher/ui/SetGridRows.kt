/*
 * Clamps the row count, then repairs the layout with the current columns before saving and
 * recording the new rows.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings

internal suspend fun LauncherViewModel.setGridRows(rows: Int) {
    val safeRows = rows.coerceIn(LauncherSettings.MIN_ROWS, LauncherSettings.MAX_ROWS)
    val currentSettings = settings.value
    // Comparing the clamped value means an out-of-range request that clamps to the current rows
    // does nothing.
    if (safeRows == currentSettings.gridRows) return
    homeRepository.repairLayout(currentSettings.gridColumns, safeRows)
    settingsRepository.setGridRows(safeRows)
    measuredHomeRows = safeRows
}
