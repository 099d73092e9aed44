package com.elmedor.korelauncher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * This class holds the preference keys, the per-setting write helpers and the record of recent
 * changes that undoChange reverts.
 */
internal class SettingsRepository(
    internal val context: Context,
) {
    /**
     * These strings are the names the values are saved under. Renaming one makes existing saved
     * values unreadable under the new name, and the setting falls back to whatever the reader uses
     * when it is absent.
     */
    private object Keys {
        val THEME_MODE: Preferences.Key<String> = PreferencesKeys.stringKey("theme_mode")

        val ACCENT: Preferences.Key<String> = PreferencesKeys.stringKey("accent")
        val BACKGROUND_TYPE: Preferences.Key<String> = PreferencesKeys.stringKey("background_type")

        val BACKGROUND_SOURCE: Preferences.Key<String> = PreferencesKeys.stringKey("background_source")
        /**
         * Dim and blur are floats, so a stored value saved with another type under the same name
         * cannot be read through these keys.
         */
        val BACKGROUND_DIM: Preferences.Key<Float> = PreferencesKeys.floatKey("background_dim")
        /**
         * Colors are kept as Long so a full ARGB value with the alpha byte set fits without a sign
         * issue. For example, an opaque color with alpha 0xFF is above Int.MAX_VALUE.
         */
        val BACKGROUND_SOLID_COLOR: Preferences.Key<Long> = PreferencesKeys.longKey("background_solid_color")
        val BACKGROUND_BLUR: Preferences.Key<Float> = PreferencesKeys.floatKey("background_blur")

        val SHOW_LABELS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("show_labels")
        val DOCK_LABELS_HIDDEN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dock_labels_hidden")
        val GRID_COLUMNS: Preferences.Key<Int> = PreferencesKeys.intKey("grid_columns")
        val GRID_ROWS: Preferences.Key<Int> = PreferencesKeys.intKey("grid_rows")
        val ICON_SHAPE: Preferences.Key<String> = PreferencesKeys.stringKey("icon_shape")
        val ICON_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("icon_scale")
        val SEPARATE_ICON_SIZES: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("separate_icon_sizes")

        val HOME_ICON_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("home_icon_scale")
        val DRAWER_ICON_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("drawer_icon_scale")
        val DRAWER_STYLE: Preferences.Key<String> = PreferencesKeys.stringKey("drawer_style")
        val DRAWER_LAYOUT: Preferences.Key<String> = PreferencesKeys.stringKey("drawer_layout")
        val DRAWER_BANNER_SEEN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("drawer_banner_seen")
        val DRAWER_SCROLL: Preferences.Key<String> = PreferencesKeys.stringKey("drawer_scroll")
        val PIXEL_DRAWER: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("pixel_drawer")
        val PIXEL_DRAWER_LAYOUT: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("pixel_drawer_layout")
        val PIXEL_DRAWER_MIGRATED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("pixel_drawer_migrated")

        /**
         * These are one-shot flags named as migration markers. Reusing one of these names for
         * another setting would make the migration step treat itself as already done.
         */
        val V31_VISUAL_DEFAULTS_MIGRATED: Preferences.Key<Boolean> =
            PreferencesKeys.booleanKey("v31_visual_defaults_migrated")
        val V37_APPEARANCE_DEFAULTS_MIGRATED: Preferences.Key<Boolean> =
            PreferencesKeys.booleanKey("v37_appearance_defaults_migrated")
        val V38_ICON_METRICS_MIGRATED: Preferences.Key<Boolean> =
            PreferencesKeys.booleanKey("v38_icon_metrics_migrated")
        val MORPH_DRAWER_MIGRATED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("morph_drawer_migrated")

        val KORE_ICON_STYLE: Preferences.Key<String> = PreferencesKeys.stringKey("kore_icon_style")
        val DRAWER_HAPTICS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("drawer_haptics")
        /**
         * This is an Int counter, so the stored count is limited to Int range.
         */
        val DRAWER_OPEN_COUNT: Preferences.Key<Int> = PreferencesKeys.intKey("drawer_open_count")
        val DRAWER_HAPTIC_PROMPT_DONE: Preferences.Key<Boolean> =
            PreferencesKeys.booleanKey("drawer_haptic_prompt_done")

        val DRAWER_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("drawer_enabled")
        val DOCK_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dock_enabled")
        val SMART_DOCK: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("smart_dock")
        val SCROLLABLE_DOCK: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("scrollable_dock")
        val FADE_DRAWER_OPEN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("fade_drawer_open")
        val CLOCK_FIRST_PAGE: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("clock_first_page")
        val DOCK_HIDDEN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dock_hidden")
        val DOCK_TABS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dock_tabs")
        val SHOW_ALL_APPS_BTN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("show_all_apps_btn")

        val DOCK_OPACITY: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_opacity")
        val DOCK_CORNER: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_corner")
        val DOCK_OFFSET_X: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_offset_x")
        val DOCK_OFFSET_Y: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_offset_y")
        val DOCK_WIDTH_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_width_scale")
        val DOCK_HEIGHT_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("dock_height_scale")
        val DOCK_BG_IMAGE: Preferences.Key<String> = PreferencesKeys.stringKey("dock_bg_image")

        val DASHBOARD_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dashboard_enabled")
        val DASH_NOW_PLAYING: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dash_now_playing")
        val DASH_COUNTDOWN: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dash_countdown")
        val DASH_QUOTE: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dash_quote")
        val DASH_SUMMARY: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dash_summary")

        val QUOTE_STYLE: Preferences.Key<Int> = PreferencesKeys.intKey("quote_style")
        val MINIMAL_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("minimal_enabled")
        val MINIMAL_SETUP_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("minimal_setup_enabled")
        val AGENDA_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("agenda_home")
        val AGENDA_MUSIC_CARD: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("agenda_music_card")
        val TERMINAL_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("terminal_home")
        val RETRO_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("retro_home")
        val PASTEL_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("pastel_home")
        val NOCTAVIA_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("noctavia_home")
        val KLWP_DARK_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("klwp_dark_home")
        val KLWP_LIGHT_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("klwp_light_home")
        val MONOCHROME_MODULAR_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("monochrome_modular_home")
    }

    /**
     * Entries are matched by key name when undone, so every recorded change for that name is
     * dropped together, not only the one passed in.
     */
    private val _recentChanges = MutableStateFlow<List<SettingChange>>(emptyList())

    /**
     * Each setter passes the value and the preferences given to the edit block to its matching
     * helper. The helper performs the actual write.
     */
    suspend fun setSwipeDownSensitivity(value: Float) {
        edit { setSwipeDownSensitivityLambda(value, it) }
    }

    suspend fun setTapSeismicWave(on: Boolean) {
        edit { setTapSeismicWaveLambda(on, it) }
    }

    suspend fun setTerminalHome(enabled: Boolean) {
        edit { setTerminalHomeLambda(enabled, it) }
    }

    suspend fun setThemeId(id: String) {
        edit { setThemeIdLambda(id, it) }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        edit { setThemeModeLambda(mode, it) }
    }

    /**
     * The argb value is taken as Long, matching the Long keys used for stored colors.
     */
    suspend fun setThemedIconColor(argb: Long) {
        edit { setThemedIconColorLambda(argb, it) }
    }

    suspend fun setThemedIcons(on: Boolean) {
        edit { setThemedIconsLambda(on, it) }
    }

    /**
     * The gesture setters take an app string next to the action. Both are handed to the helper in
     * the same edit block.
     */
    suspend fun setThreeFingerHold(
        a: GestureAction,
        app: String,
    ) {
        edit { setThreeFingerHoldLambda(a, app, it) }
    }

    suspend fun setThreeFingerSwipe(
        a: GestureAction,
        app: String,
    ) {
        edit { setThreeFingerSwipeLambda(a, app, it) }
    }

    suspend fun setTooltipFrosted(enabled: Boolean) {
        edit { setTooltipFrostedLambda(enabled, it) }
    }

    suspend fun setTwoFingerHold(
        a: GestureAction,
        app: String,
    ) {
        edit { setTwoFingerHoldLambda(a, app, it) }
    }

    suspend fun setTwoFingerSwipe(
        a: GestureAction,
        app: String,
    ) {
        edit { setTwoFingerSwipeLambda(a, app, it) }
    }

    suspend fun setUnusedDust(on: Boolean) {
        edit { setUnusedDustLambda(on, it) }
    }

    /**
     * The video background is stored as a URI string, and nothing here checks it.
     */
    suspend fun setVideoBackground(uri: String) {
        edit { setVideoBackgroundLambda(uri, it) }
    }

    suspend fun setWallpaperBreathing(on: Boolean) {
        edit { setWallpaperBreathingLambda(on, it) }
    }

    suspend fun setWallpaperParallax(on: Boolean) {
        edit { setWallpaperParallaxLambda(on, it) }
    }

    suspend fun setWallpaperUnlockZoom(on: Boolean) {
        edit { setWallpaperUnlockZoomLambda(on, it) }
    }

    suspend fun setWallpaperZoom(v: Float) {
        edit { setWallpaperZoomLambda(v, it) }
    }

    suspend fun setWeatherIcons(on: Boolean) {
        edit { setWeatherIconsLambda(on, it) }
    }

    suspend fun setWidgetBlurEnabled(on: Boolean) {
        edit { setWidgetBlurEnabledLambda(on, it) }
    }

    suspend fun setWidgetCorner(value: Float) {
        edit { setWidgetCornerLambda(value, it) }
    }

    suspend fun setWidgetMonochrome(on: Boolean) {
        edit { setWidgetMonochromeLambda(on, it) }
    }

    suspend fun setWidgetOpacity(value: Float) {
        edit { setWidgetOpacityLambda(value, it) }
    }

    suspend fun setWidgetShowDetail(on: Boolean) {
        edit { setWidgetShowDetailLambda(on, it) }
    }

    suspend fun setWidgetTextColor(argb: Long) {
        edit { setWidgetTextColorLambda(argb, it) }
    }

    suspend fun setZenModeEnabled(enabled: Boolean) {
        edit { setZenModeEnabledLambda(enabled, it) }
    }

    // Reverts a recorded change and drops it from the recent changes.
    suspend fun undoChange(change: SettingChange) {
        // Restores the previous value, or the new value when there is no previous one.
        val value = change.previousValue ?: change.newValue ?: return
        // The key is built from the runtime type of the restored value, not from what is currently
        // stored under that name. A Double or Set produces a key of that type even if the name
        // last held something else. Any other type returns here without writing, and the change
        // stays in the recent list.
        val key =
            when (value) {
                is Boolean -> PreferencesKeys.booleanKey(change.key)

                is Int -> PreferencesKeys.intKey(change.key)

                is Long -> PreferencesKeys.longKey(change.key)

                is Float -> PreferencesKeys.floatKey(change.key)

                is Double -> PreferencesKeys.doubleKey(change.key)

                is String -> PreferencesKeys.stringKey(change.key)

                is Set<*> ->
                    @Suppress("UNCHECKED_CAST")
                    PreferencesKeys.stringSetKey(change.key) as Preferences.Key<Any>

                else -> return
            }
        // This dispatches on the same previous-or-new expression used to pick the key, so each
        // cast matches the key type chosen above. The Set branch writes the elements as strings
        // without checking them.
        context.settingsDataStore.edit { prefs ->
            when (val restored = change.previousValue ?: change.newValue) {
                is Boolean -> prefs[key as Preferences.Key<Boolean>] = restored

                is Int -> prefs[key as Preferences.Key<Int>] = restored

                is Long -> prefs[key as Preferences.Key<Long>] = restored

                is Float -> prefs[key as Preferences.Key<Float>] = restored

                is Double -> prefs[key as Preferences.Key<Double>] = restored

                is String -> prefs[key as Preferences.Key<String>] = restored

                is Set<*> -> prefs[key as Preferences.Key<Set<String>>] = restored as Set<String>
            }
        }
        // remove from recent
        _recentChanges.value = _recentChanges.value.filterNot { it.key == change.key }
    }
}
