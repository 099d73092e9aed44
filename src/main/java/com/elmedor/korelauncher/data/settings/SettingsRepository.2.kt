package com.elmedor.korelauncher.data.settings

import android.content.Context
import com.elmedor.korelauncher.data.safeData
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePreset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/** Single source of truth for launcher preferences. */
class SettingsRepository(private val context: Context) {

    private val settings: Flow<LauncherSettings> =
        context.settingsDataStore.safeData.map { p -> p.toLauncherSettings() }

    private val _recentChanges = MutableStateFlow<List<SettingChange>>(emptyList())

    val recentChanges: StateFlow<List<SettingChange>> = _recentChanges

    suspend fun applyPerformanceChoice(choice: PerformanceChoice) {
        // All three performance fields are written in one edit, so readers never see a mode paired
        // with another choice's blur.
        context.settingsDataStore.applyAndSet { p ->
            p[Keys.PERFORMANCE_MODE] = choice.mode.name
            p[Keys.BLUR_INTENSITY] = choice.blurIntensity
            p[Keys.FLAT_SURFACES] = choice.flatSurfaces
        }
    }

    suspend fun applyStudioTheme(document: ThemeDocument) {
        context.settingsDataStore.applyAndSet { p ->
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
            p[Keys.MINIMAL_ENABLED] = false
            p[Keys.MINIMAL_SETUP_ENABLED] = false
            p[Keys.AGENDA_HOME] = false
            p[Keys.DAYCUT_HOME] = false
            p[Keys.SCENIC_HOME] = false
            p[Keys.TERMINAL_HOME] = false
            p[Keys.RETRO_HOME] = false
            p[Keys.PASTEL_HOME] = false
            p[Keys.NOCTAVIA_HOME] = false
            p[Keys.KLWP_DARK_HOME] = false
            p[Keys.KLWP_LIGHT_HOME] = false
            p[Keys.MONOCHROME_MODULAR_HOME] = false
        }
    }

    /** Writes the home preferences a preset drives. */
    suspend fun applyTheme(preset: ThemePreset, wallpaperTarget: WallpaperTarget = WallpaperTarget.BOTH) {
        context.settingsDataStore.applyAndSet { p ->
            p[Keys.THEME_ID] = preset.id
            p[Keys.DYNAMIC_COLOR] = preset.dynamic

            // Blur and dark mode are forced whatever the preset holds.
            p[Keys.BACKGROUND_BLUR] = 0f
            p[Keys.THEME_MODE] = "DARK"

            p[Keys.ACCENT] = (preset.accent ?: AccentChoice.INDIGO).name
            p[Keys.ICON_SHAPE] = "ROUNDED_SQUARE"
            p[Keys.PAGE_TRANSITION] = (preset.pageTransition ?: PageTransition.STACK).name
            p[Keys.FOLDER_COLOR] = (preset.folderColor ?: FolderColor.GLASS).name
            p[Keys.BADGE_STYLE] = (preset.badgeStyle ?: BadgeStyle.COUNT).name
            // A missing corner defaults to 1.0 and is clamped to 0..2.
            p[Keys.DOCK_CORNER] = (preset.dockCorner ?: 1.0f).coerceIn(0f, 2f)

            // Themed icons turn Liquid icons off.
            val themed = preset.themedIcons ?: false
            p[Keys.THEMED_ICONS] = themed
            // LIQUID_ICONS is only cleared here, never set, so a preset without themed icons
            // leaves the stored Liquid choice as it was.
            if (themed) p[Keys.LIQUID_ICONS] = false

            p[Keys.DOCK_OPACITY] = (preset.dockOpacity ?: 0.18f).coerceIn(0f, 1f)
            p[Keys.MINIMAL_ENABLED] = preset.minimalEnabled ?: false
            p[Keys.MINIMAL_SETUP_ENABLED] = preset.minimalSetupEnabled ?: false
            p[Keys.AGENDA_HOME] = preset.agendaHomeEnabled ?: false
            p[Keys.DAYCUT_HOME] = preset.dayCutHomeEnabled ?: false
            p[Keys.SCENIC_HOME] = preset.scenicHomeEnabled ?: false
            p[Keys.TERMINAL_HOME] = preset.terminalHomeEnabled ?: false
            p[Keys.RETRO_HOME] = preset.retroHomeEnabled ?: false
            p[Keys.PASTEL_HOME] = preset.pastelHomeEnabled ?: false
            p[Keys.NOCTAVIA_HOME] = preset.noctaviaHomeEnabled ?: false
            p[Keys.KLWP_DARK_HOME] = preset.klwpDarkHomeEnabled ?: false
            p[Keys.KLWP_LIGHT_HOME] = preset.klwpLightHomeEnabled ?: false
            p[Keys.MONOCHROME_MODULAR_HOME] = preset.monochromeModularHomeEnabled ?: false
            p[Keys.DASHBOARD_ENABLED] = false
            p[Keys.HOME_LAYOUT_STYLE] = (preset.homeLayoutStyle ?: HomeLayoutStyle.GRID).name
            // When the preset gives no count, the stored count is kept. Values are clamped, so 20
            // becomes 12 and 1 becomes 3.
            preset.homeLayoutAppCount?.let {
                p[Keys.HOME_LAYOUT_COUNT] = it.coerceIn(3, 12)
            }
            preset.homeListShowIcons?.let { p[Keys.HOME_LIST_ICONS] = it }
            p[Keys.DRAWER_LAYOUT] = (preset.drawerLayout ?: DrawerLayout.KORE).name
            p[Keys.DRAWER_STYLE] = (preset.drawerStyle ?: DrawerStyle.BOTTOM).name
            // Presets without an explicit value enable the drawer; the built-in default keeps the
            // stored choice and falls back to enabled.
            p[Keys.DRAWER_ENABLED] = preset.drawerEnabled
                ?: if (preset.id == "default") p[Keys.DRAWER_ENABLED] ?: true else true

            // Home labels are always shown and dock labels always hidden, regardless of the
            // preset.
            p[Keys.SHOW_LABELS] = true
            p[Keys.DOCK_LABELS_HIDDEN] = true

            val previewScale = preset.iconScale
            // A null scale keeps all three stored scales. Otherwise one clamped value goes to all
            // three, so 1.4 becomes 1.0.
            if (previewScale != null) {
                val clamped = previewScale.coerceIn(0.1f, 1f)
                p[Keys.ICON_SCALE] = clamped
                p[Keys.HOME_ICON_SCALE] = clamped
                p[Keys.DRAWER_ICON_SCALE] = clamped
            }
            // Opaque white in ARGB, stored as the Long 4294967295.
            p[Keys.HOME_LABEL_COLOR] = 0xFFFFFFFFUL.toLong()
            p[Keys.DRAWER_LABEL_COLOR] = 0xFFFFFFFFUL.toLong()

            p[Keys.CLOCK_HIDDEN] = preset.clockHidden ?: false
            p[Keys.ICON_PADDING] = (preset.iconPadding ?: 0.05f).coerceIn(0f, 0.35f)

            p[Keys.LIQUID_GLASS_REFLECT] = (preset.liquidGlassReflection ?: 0.25f).coerceIn(0f, 1f)
            // Preset-shipped icon backdrop, NONE when the preset has none.
            p[Keys.ICON_BACKDROP] = (preset.iconBackdrop ?: IconBackdrop.NONE).name
            // Flat surfaces: an explicit per-preset value, else follows the preset's dynamic flag.
            p[Keys.FLAT_SURFACES] = preset.flatSurfaces ?: preset.dynamic
            p[Keys.LIQUID_GLASS] = preset.liquidGlass ?: false
            p[Keys.HOME_BATTERY_WIDGET] = preset.homeBatteryWidget ?: false

            // Solid backdrop: skipped when only the lock screen is targeted.
            val solid = preset.backgroundSolid
            // A solid color takes precedence, so backgroundBuiltin is ignored whenever
            // backgroundSolid is set.
            if (solid != null) {
                // With a LOCK-only target the home background keys are left untouched.
                if (wallpaperTarget != WallpaperTarget.LOCK) {
                    p[Keys.BACKGROUND_TYPE] = "SOLID"
                    p[Keys.BACKGROUND_SOLID_COLOR] = solid
                    p[Keys.BACKGROUND_DIM] = 0f
                }
            } else {
                // Built-in backdrop: point the background source at the built-in image.
                preset.backgroundBuiltin?.let {
                    if (wallpaperTarget != WallpaperTarget.LOCK) {
                        p[Keys.BACKGROUND_TYPE] = "IMAGE"
                        p[Keys.BACKGROUND_SOURCE] = "builtin:$it"
                    }
                }
            }
        }
    }

    /** Clears the dock background image. */
    suspend fun clearDockBackgroundImage() {
        context.settingsDataStore.applyAndSet {
            // The key stays present with an empty value rather than being removed.
            it[Keys.DOCK_BG_IMAGE] = ""
        }
    }

}
