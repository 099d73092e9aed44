/*
 * Enabling minimal mode also switches minimal setup off, while disabling changes only this
 * setting.
 */
package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.setMinimalEnabled(enabled: Boolean) {
    // Refused while the dashboard is enabled.
    if (enabled && settings.value.dashboardEnabled) return
    settingsRepository.setMinimalEnabled(enabled)
    if (enabled) settingsRepository.setMinimalSetupEnabled(false)
}
