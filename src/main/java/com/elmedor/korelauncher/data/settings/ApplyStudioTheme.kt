package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.data.settings.SettingsRepository.Keys
import com.elmedor.korelauncher.data.theme.ThemeDocument

/**
 * Apply a studio theme document in a single preferences edit. It lives beside the repository so
 * the settings store builds without the Theme Studio document model.
 */
suspend fun SettingsRepository.applyStudioTheme(document: ThemeDocument) = edit { p ->
    val normalized = document.normalized()
    // The prefix keeps imported ids apart from preset ids such as "default".
    p[Keys.THEME_ID] = "imported:${normalized.id}"
    p[Keys.THEME_MODE] = normalized.themeMode.name
    p[Keys.ACCENT] = normalized.accent.name
    p[Keys.ICON_SHAPE] = normalized.iconShape.name
    p[Keys.FONT_CHOICE] = normalized.fontChoice.name
    p[Keys.ICON_PACK] = normalized.iconPackPackage
    p[Keys.DOCK_ENABLED] = normalized.showDock
    // DOCK_HIDDEN is always written as the inverse of DOCK_ENABLED, so the two keys never
    // disagree after an import.
    p[Keys.DOCK_HIDDEN] = !normalized.showDock
    p[Keys.DOCK_OPACITY] = normalized.dockOpacity
    p[Keys.DOCK_CORNER] = normalized.dockCorner
    p[Keys.DOCK_HEIGHT_SCALE] = normalized.dockIconScale
    p[Keys.HOME_LOCKED] = normalized.layoutLocked

    // An imported theme also resets blur, dynamic color, the clock and every alternate
    // home mode, so none left over from an earlier preset shows through the imported look.
    p[Keys.BACKGROUND_BLUR] = 0f
    p[Keys.DYNAMIC_COLOR] = false
    p[Keys.CLOCK_HIDDEN] = true
    p[Keys.DASHBOARD_ENABLED] = false
    clearThemedHomes(p)
}
