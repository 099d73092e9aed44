package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.setGridColumns(columns: Int) {
    // Columns are kept within 3..6, and the layout is repaired before the new count is saved.
    val safeColumns = columns.coerceIn(3, 6)
    homeRepository.repairLayout(safeColumns, configuredHomeRows())
    settingsRepository.setGridColumns(safeColumns)
}
