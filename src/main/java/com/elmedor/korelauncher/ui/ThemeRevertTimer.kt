package com.elmedor.korelauncher.ui

import kotlinx.coroutines.delay

/** Drops the revert point after five minutes unless a newer one has replaced it. */
internal suspend fun LauncherViewModel.expireThemeRevert(point: ThemeRevertPoint) { delay(THEME_REVERT_WINDOW_MS); if (_themeRevert.value === point) _themeRevert.value = null }
