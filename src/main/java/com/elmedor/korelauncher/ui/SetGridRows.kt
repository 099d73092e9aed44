package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.setGridRows(rows: Int) {
    val safeRows = rows.coerceIn(4, 7)
    val currentSettings = settings.value
    // An unchanged row count skips both the layout repair and the settings write.
    if (safeRows == currentSettings.gridRows) return
    homeRepository.repairLayout(currentSettings.gridColumns, safeRows)
    settingsRepository.setGridRows(safeRows)
    measuredHomeRows = safeRows
}
