/*
 * Clamps the column count to the settings limits, then repairs the home layout for it before
 * persisting it.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings

internal suspend fun LauncherViewModel.setGridColumns(columns: Int) {
    val safeColumns = columns.coerceIn(LauncherSettings.MIN_COLUMNS, LauncherSettings.MAX_COLUMNS)
    homeRepository.repairLayout(safeColumns, configuredHomeRows())
    settingsRepository.setGridColumns(safeColumns)
}
