/*
 * Enabling minimal setup also switches minimal mode off, while disabling changes only this
 * setting.
 */
package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.setMinimalSetupEnabled(enabled: Boolean) {
    // Refused while the dashboard is enabled.
    if (enabled && settings.value.dashboardEnabled) return
    settingsRepository.setMinimalSetupEnabled(enabled)
    if (enabled) settingsRepository.setMinimalEnabled(false)
}
