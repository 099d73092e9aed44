package com.elmedor.korelauncher.ui

internal suspend fun LauncherViewModel.setSeparateIconSizes(on: Boolean) {
    if (on) {
        // Seed the separate home and drawer scales from the current single iconScale.
        val s = settings.value
        // Seeds only when both split scales are still 1.0, so split values already set are kept.
        // Turning off changes no scale.
        if (s.homeIconScale == 1.0f && s.drawerIconScale == 1.0f && s.iconScale != 1.0f) {
            settingsRepository.setHomeIconScale(s.iconScale)
            settingsRepository.setDrawerIconScale(s.iconScale)
        }
    }
    settingsRepository.setSeparateIconSizes(on)
}
