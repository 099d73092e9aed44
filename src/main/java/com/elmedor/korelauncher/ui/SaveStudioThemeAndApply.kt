/*
 * Saves a studio theme, applies its settings and icon pack, then marks it active and refreshes
 * imported themes. Any failure reports false and stops before the active theme changes.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.applyStudioTheme
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal suspend fun saveStudioThemeAndApply(
    viewModel: LauncherViewModel,
    document: ThemeDocument,
    onResult: (Boolean) -> Unit,
) {
    // A null from save counts as a failure, just like an exception.
    val saved = runCatching { viewModel.themeStudioRepository.save(document) }.getOrNull()
    if (saved == null) {
        onResult(false)
        return
    }
    val applied = runCatching {
        viewModel.settingsRepository.applyStudioTheme(saved)
        viewModel.appRepository.applyIconPack(saved.iconPackPackage)
    }
    if (applied.isFailure) {
        onResult(false)
        return
    }
    viewModel._activeStudioTheme.value = saved
    viewModel.refreshImportedThemes()
    onResult(true)
}
