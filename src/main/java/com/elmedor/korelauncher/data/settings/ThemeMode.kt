package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/**
 * How the launcher picks its theme: follow the device, hold a fixed light or
 * dark theme, or switch between them on a schedule.
 */
enum class ThemeMode(val labelRes: Int) {
    /**
     * Stored by name; an unknown or renamed entry reads back as SYSTEM. SCHEDULED uses the light
     * and dark hours kept in settings.
     */
    SYSTEM(R.string.settings_theme_system),
    LIGHT(R.string.settings_theme_light),
    DARK(R.string.settings_theme_dark),
    SCHEDULED(R.string.settings_theme_scheduled),
}
