package com.elmedor.korelauncher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Every setter routes its write through update with a single key, so each call changes one stored
 * setting. setFolderSwipe and setImageBackground are the exceptions: they write a pair of keys.
 */
class SettingsRepository(private val context: Context) {

    /**
     * These strings are the names values are saved under. Renaming a string leaves earlier saved
     * values under the old name. Some constants differ from their strings: PEEK_GESTURE is
     * "peek_gesture_enabled" and ICON_RAIN is "icon_rain_on_apply". Keep the strings as they are.
     */
    object Keys {
        val DARK_MODE = stringPreferencesKey("dark_mode")
        val SHOW_LABELS = booleanPreferencesKey("show_labels")
        val TOUCH_VIBRATION = booleanPreferencesKey("touch_vibration")
        val ONE_HAND_MODE = booleanPreferencesKey("one_hand_mode")
        val GESTURE_DOUBLE_TAP = stringPreferencesKey("gesture_double_tap")
        val ICON_SHAPE = stringPreferencesKey("icon_shape")
        val GESTURE_SWIPE_UP = stringPreferencesKey("gesture_swipe_up")
        val GESTURE_SWIPE_DOWN = stringPreferencesKey("gesture_swipe_down")
        val STATUS_BAR_HIDDEN = booleanPreferencesKey("status_bar_hidden")
        val LIQUID_GLASS = booleanPreferencesKey("liquid_glass")
        val HOME_LOCKED = booleanPreferencesKey("home_locked")
        val TILT_PARALLAX = booleanPreferencesKey("tilt_parallax")
        val BACKGROUND_TYPE = stringPreferencesKey("background_type")
        val BACKGROUND_SOURCE = stringPreferencesKey("background_source")
        val LOCK_WIDGETS = booleanPreferencesKey("lock_widgets")
        val PREDICTED_APPS = booleanPreferencesKey("predicted_apps")
        val HOME_LAYOUT_COUNT = intPreferencesKey("home_layout_count")
        val NOTE_ALERTS_ONLY = booleanPreferencesKey("note_alerts_only")
        val DISABLE_ICON_ANIMS = booleanPreferencesKey("disable_icon_anims")
        val MINIMAL_ENABLED = booleanPreferencesKey("minimal_enabled")
        val MINIMAL_SETUP_ENABLED = booleanPreferencesKey("minimal_setup_enabled")
        val MINIMAL_ROWS = intPreferencesKey("minimal_rows")
        val MINIMAL_COLS = intPreferencesKey("minimal_cols")
        val MINIMAL_OPACITY = floatPreferencesKey("minimal_opacity")
        val MINIMAL_GESTURE = booleanPreferencesKey("minimal_gesture")
        val BREATHING_LEFT = floatPreferencesKey("breathing_left")
        val BREATHING_TOP = floatPreferencesKey("breathing_top")
        val BREATHING_RIGHT = floatPreferencesKey("breathing_right")
        val BREATHING_BOTTOM = floatPreferencesKey("breathing_bottom")
        val BREATHING_LOCK_HORIZONTAL = booleanPreferencesKey("breathing_lock_horizontal")
        val CLEAR_SEARCH_ON_HOME = booleanPreferencesKey("clear_search_on_home")
        val HOME_TOUR_STEP = intPreferencesKey("home_tour_step")
        val LAST_CHANGELOG = intPreferencesKey("last_changelog")
        val ONE_HAND_SIDE = stringPreferencesKey("one_hand_side")
        val TIMER_MODE = stringPreferencesKey("timer_mode")
        val TIMER_ENABLED = booleanPreferencesKey("timer_enabled")
        val LABEL_POS = stringPreferencesKey("label_pos")
        val QUEST_ENABLED = booleanPreferencesKey("quest_enabled")
        val FOLDER_ANIM = stringPreferencesKey("folder_anim")
        val PEEK_GESTURE = booleanPreferencesKey("peek_gesture_enabled")
        val DOUBLE_TAP_LOCK = booleanPreferencesKey("double_tap_lock")
        val AI_WORKSPACES = booleanPreferencesKey("ai_workspaces")

        val GRAVITY_WELL = booleanPreferencesKey("gravity_well")
        val FAKE_RAIN = booleanPreferencesKey("fake_rain")
        val GRAYSCALE_ICONS = booleanPreferencesKey("grayscale_icons")
        val ISLAND_ENABLED = booleanPreferencesKey("island_enabled")
        val IMMERSIVE_MODE = booleanPreferencesKey("immersive_mode")
        val FOCUS_ENABLED = booleanPreferencesKey("focus_enabled")
        val FOCUS_START = intPreferencesKey("focus_start")
        val FOCUS_END = intPreferencesKey("focus_end")
        val BATTERY_SCRIBES = booleanPreferencesKey("battery_scribes")
        val ISLAND_OFFSET_Y = floatPreferencesKey("island_offset_y")
        val INFINITE_SCROLL = booleanPreferencesKey("infinite_scroll")
        val IDLE_SHIMMER = booleanPreferencesKey("idle_shimmer")
        val LIQUID_ICONS = booleanPreferencesKey("liquid_icons")
        val FORCESTOP_FRACTURE = booleanPreferencesKey("forcestop_fracture")
        val FONT_CHOICE = stringPreferencesKey("font_choice")
        val FADE_DRAWER_OPEN = booleanPreferencesKey("fade_drawer_open")
        val KORE_ICON_STYLE = stringPreferencesKey("kore_icon_style")
        val FONT_SCALE = floatPreferencesKey("font_scale")
        val FOLDER_OPEN_STYLE = stringPreferencesKey("folder_open_style")
        val FOLDER_COLOR = stringPreferencesKey("folder_color")
        val HOME_ICON_SCALE = floatPreferencesKey("home_icon_scale")
        val HOME_BATTERY_WIDGET = booleanPreferencesKey("home_battery_widget")
        val HOME_LAYOUT_STYLE = stringPreferencesKey("home_layout_style")
        val HOME_LABEL_COLOR = longPreferencesKey("home_label_color")
        val HOME_LIST_ALIGN_END = booleanPreferencesKey("home_list_align_end")
        val HOME_LIST_ICONS = booleanPreferencesKey("home_list_icons")
        val ISLAND_AUTOHIDE = booleanPreferencesKey("island_autohide")
        val FLAT_SURFACES = booleanPreferencesKey("flat_surfaces")
        val ISLAND_NOTCH = booleanPreferencesKey("island_notch")
        val LIQUID_GLASS_BLUR = floatPreferencesKey("liquid_glass_blur")
        val LIQUID_GLASS_TINT = floatPreferencesKey("liquid_glass_tint")
        val LIQUID_GLASS_REFLECT = floatPreferencesKey("liquid_glass_reflect")
        val ISLAND_SCALE = floatPreferencesKey("island_scale")
        val ISLAND_HEIGHT_SCALE = floatPreferencesKey("island_height_scale")
        val ISLAND_WIDTH_SCALE = floatPreferencesKey("island_width_scale")
        val ISLAND_OFFSET_X = floatPreferencesKey("island_offset_x")
        val GLASS_OPACITY = floatPreferencesKey("glass_opacity")
        val ICON_SCALE = floatPreferencesKey("icon_scale")
        val ISLAND_ANIM = stringPreferencesKey("island_anim")
        val ICON_PADDING = floatPreferencesKey("icon_padding")
        val GRID_COLUMNS = intPreferencesKey("grid_columns")
        val GRID_ROWS = intPreferencesKey("grid_rows")
        val ICON_RAIN = booleanPreferencesKey("icon_rain_on_apply")

// Icon-FX: shading layered over icon packs.
val ICON_PACK: Preferences.Key<String> = stringPreferencesKey("icon_pack")
val ICON_BACKDROP: Preferences.Key<String> = stringPreferencesKey("icon_backdrop")
val ICON_FX_ENABLED: Preferences.Key<Boolean> = booleanPreferencesKey("icon_fx_enabled")
val ICON_FX_TILT_X: Preferences.Key<Float> = floatPreferencesKey("icon_fx_tilt_x")
val ICON_FX_TILT_Y: Preferences.Key<Float> = floatPreferencesKey("icon_fx_tilt_y")
val ICON_FX_LIGHT_ANGLE: Preferences.Key<Float> = floatPreferencesKey("icon_fx_light_angle")
val ICON_FX_AMBIENT: Preferences.Key<Float> = floatPreferencesKey("icon_fx_ambient")
val ICON_FX_RIM: Preferences.Key<Float> = floatPreferencesKey("icon_fx_rim")
val ICON_FX_VIGNETTE: Preferences.Key<Float> = floatPreferencesKey("icon_fx_vignette")
val ICON_FX_GLOSS: Preferences.Key<Float> = floatPreferencesKey("icon_fx_gloss")

        val LOCK_HONEYCOMB = booleanPreferencesKey("lock_honeycomb")
        val DRAWER_OPACITY = floatPreferencesKey("drawer_opacity")
        val CUSTOM_ICON_PACK = stringPreferencesKey("custom_icon_pack")
    }

    fun setDynamicIslandEnabled(enabled: Boolean) {
        update { it[Keys.ISLAND_ENABLED] = enabled }
    }

    fun setFadeDrawerOpen(enabled: Boolean) {
        update { it[Keys.FADE_DRAWER_OPEN] = enabled }
    }

    fun setFakeRain(enabled: Boolean) {
        update { it[Keys.FAKE_RAIN] = enabled }
    }

    fun setFlatSurfaces(enabled: Boolean) {
        update { it[Keys.FLAT_SURFACES] = enabled }
    }

    // Minutes of the day, 0..1439.
    fun setFocusEnd(minutes: Int) {
        // Out-of-range input is clamped, not rejected. Example: 1500 becomes 1439 (23:59) and -5
        // becomes 0.
        update { it[Keys.FOCUS_END] = minutes.coerceIn(0, 1439) }
    }

    fun setFocusModeEnabled(enabled: Boolean) {
        update { it[Keys.FOCUS_ENABLED] = enabled }
    }

    // Minutes of the day, 0..1439.
    fun setFocusStart(minutes: Int) {
        update { it[Keys.FOCUS_START] = minutes.coerceIn(0, 1439) }
    }

    fun setFolderAnimation(animation: FolderAnimation) {
        // The saved value is the enum constant's name. Renaming a constant changes what is written
        // from then on; values saved earlier keep the old name.
        update { it[Keys.FOLDER_ANIM] = animation.name }
    }

    fun setFolderColor(color: FolderColor) {
        update { it[Keys.FOLDER_COLOR] = color.name }
    }

    fun setFolderOpenStyle(style: FolderOpenStyle) {
        update { it[Keys.FOLDER_OPEN_STYLE] = style.name }
    }

    // Unknown directions fall back to the "right" keys.
    fun setFolderSwipe(direction: String, action: GestureAction, app: String) {
        // Any direction other than "up", "down" or "left" picks the right-swipe keys, including a
        // mis-cased "Up". The action and the app are written in the same update call, so the pair
        // changes together.
        update { p ->
            val (actionKey, appKey) = when (direction) {
                "up" -> Keys.FOLDER_SWIPE_UP_ACTION to Keys.FOLDER_SWIPE_UP_APP
                "down" -> Keys.FOLDER_SWIPE_DOWN_ACTION to Keys.FOLDER_SWIPE_DOWN_APP
                "left" -> Keys.FOLDER_SWIPE_LEFT_ACTION to Keys.FOLDER_SWIPE_LEFT_APP
                else -> Keys.FOLDER_SWIPE_RIGHT_ACTION to Keys.FOLDER_SWIPE_RIGHT_APP
            }
            p[actionKey] = action.name
            p[appKey] = app
        }
    }

    fun setFontChoice(choice: FontChoice) {
        update { it[Keys.FONT_CHOICE] = choice.name }
    }

    fun setFontScale(scale: Float) {
        // The factor is clamped to 0.8..1.4. Example: 2.0 is saved as 1.4.
        update { it[Keys.FONT_SCALE] = scale.coerceIn(0.8f, 1.4f) }
    }

    fun setForceStopFracture(enabled: Boolean) {
        update { it[Keys.FORCESTOP_FRACTURE] = enabled }
    }

    fun setGlassOpacity(opacity: Float) {
        update { it[Keys.GLASS_OPACITY] = opacity.coerceIn(0f, 1f) }
    }

    fun setGravityWell(enabled: Boolean) {
        update { it[Keys.GRAVITY_WELL] = enabled }
    }

    fun setGrayscaleIcons(enabled: Boolean) {
        update { it[Keys.GRAYSCALE_ICONS] = enabled }
    }

    fun setGridColumns(columns: Int) {
        // Columns are clamped to 3..6 and rows (below) to 4..7. Example: 8 columns are saved as 6.
        update { it[Keys.GRID_COLUMNS] = columns.coerceIn(3, 6) }
    }

    fun setGridRows(rows: Int) {
        update { it[Keys.GRID_ROWS] = rows.coerceIn(4, 7) }
    }

    fun setHomeBatteryWidget(enabled: Boolean) {
        update { it[Keys.HOME_BATTERY_WIDGET] = enabled }
    }

    fun setHomeIconScale(scale: Float) {
        // The lower bound is 0.1, not 0, so a scale of zero is saved as 0.1.
        update { it[Keys.HOME_ICON_SCALE] = scale.coerceIn(0.1f, 1f) }
    }

    fun setHomeLabelColor(color: Long) {
        // The color is saved as given, with no range check.
        update { it[Keys.HOME_LABEL_COLOR] = color }
    }

    fun setHomeLayoutAppCount(count: Int) {
        // The count is clamped to 3..12. Example: 0 is saved as 3.
        update { it[Keys.HOME_LAYOUT_COUNT] = count.coerceIn(3, 12) }
    }

    fun setHomeLayoutLocked(locked: Boolean) {
        update { it[Keys.HOME_LOCKED] = locked }
    }

    fun setHomeLayoutStyle(style: HomeLayoutStyle) {
        update { it[Keys.HOME_LAYOUT_STYLE] = style.name }
    }

    fun setHomeListAlignEnd(alignEnd: Boolean) {
        update { it[Keys.HOME_LIST_ALIGN_END] = alignEnd }
    }

    fun setHomeListShowIcons(show: Boolean) {
        update { it[Keys.HOME_LIST_ICONS] = show }
    }

    fun setHomeTourStep(step: Int) {
        // The step is saved as given, with no clamping.
        update { it[Keys.HOME_TOUR_STEP] = step }
    }

    fun setIconAmbient(value: Float) {
        update { it[Keys.ICON_FX_AMBIENT] = value.coerceIn(0f, 1f) }
    }

    fun setIconBackdrop(backdrop: IconBackdrop) {
        update { it[Keys.ICON_BACKDROP] = backdrop.name }
    }

    fun setIconFxEnabled(enabled: Boolean) {
        update { it[Keys.ICON_FX_ENABLED] = enabled }
    }

    fun setIconGloss(value: Float) {
        update { it[Keys.ICON_FX_GLOSS] = value.coerceIn(0f, 1f) }
    }

    // Degrees, 0..360.
    fun setIconLightAngle(angle: Float) {
        // Clamped rather than wrapped: 400 becomes 360, not 40, and -10 becomes 0.
        update { it[Keys.ICON_FX_LIGHT_ANGLE] = angle.coerceIn(0f, 360f) }
    }

    fun setIconPack(packageName: String) {
        update { it[Keys.ICON_PACK] = packageName }
    }

    fun setIconPadding(padding: Float) {
        // Clamped to 0..0.35. Example: 0.5 is saved as 0.35.
        update { it[Keys.ICON_PADDING] = padding.coerceIn(0f, 0.35f) }
    }

    fun setIconRainOnApply(enabled: Boolean) {
        update { it[Keys.ICON_RAIN] = enabled }
    }

    fun setIconRim(value: Float) {
        update { it[Keys.ICON_FX_RIM] = value.coerceIn(0f, 1f) }
    }

    fun setIconScale(scale: Float) {
        update { it[Keys.ICON_SCALE] = scale.coerceIn(0.1f, 1f) }
    }

    fun setIconShape(shape: IconShape) {
        update { it[Keys.ICON_SHAPE] = shape.name }
    }

    fun setIconTiltX(tilt: Float) {
        // Tilt is clamped to -30..30 on both axes. Example: 45 is saved as 30.
        update { it[Keys.ICON_FX_TILT_X] = tilt.coerceIn(-30f, 30f) }
    }

    fun setIconTiltY(tilt: Float) {
        update { it[Keys.ICON_FX_TILT_Y] = tilt.coerceIn(-30f, 30f) }
    }

    fun setIconVignette(value: Float) {
        update { it[Keys.ICON_FX_VIGNETTE] = value.coerceIn(0f, 1f) }
    }

    fun setIdleShimmer(enabled: Boolean) {
        update { it[Keys.IDLE_SHIMMER] = enabled }
    }

    fun setImageBackground(source: String) {
        // The type and the source are set in one update call, so the source is never saved with a
        // different background type in between.
        update {
            it[Keys.BACKGROUND_TYPE] = "IMAGE"
            it[Keys.BACKGROUND_SOURCE] = source
        }
    }

    fun setImmersiveMode(enabled: Boolean) {
        update { it[Keys.IMMERSIVE_MODE] = enabled }
    }

    fun setInfiniteScroll(enabled: Boolean) {
        update { it[Keys.INFINITE_SCROLL] = enabled }
    }

    fun setIslandAnimation(animation: IslandAnimation) {
        update { it[Keys.ISLAND_ANIM] = animation.name }
    }

    fun setIslandAutoHide(enabled: Boolean) {
        update { it[Keys.ISLAND_AUTOHIDE] = enabled }
    }

    fun setIslandFrosted(enabled: Boolean) {
        update { it[Keys.ISLAND_FROSTED] = enabled }
    }

    fun setIslandHeightScale(scale: Float) {
        // Height and width scales allow 0.7..1.6. The overall island scale allows only 0.7..1.3.
        update { it[Keys.ISLAND_HEIGHT_SCALE] = scale.coerceIn(0.7f, 1.6f) }
    }

    fun setIslandNotchMode(enabled: Boolean) {
        update { it[Keys.ISLAND_NOTCH] = enabled }
    }

    fun setIslandOffsetX(offset: Float) {
        // Example: 500 is saved as 400 and -500 as -400.
        update { it[Keys.ISLAND_OFFSET_X] = offset.coerceIn(-400f, 400f) }
    }

    fun setIslandOffsetY(offset: Float) {
        // The range is asymmetric: -160..1400. Example: -300 is saved as -160.
        update { it[Keys.ISLAND_OFFSET_Y] = offset.coerceIn(-160f, 1400f) }
    }

    fun setIslandScale(scale: Float) {
        update { it[Keys.ISLAND_SCALE] = scale.coerceIn(0.7f, 1.3f) }
    }

    fun setIslandWidthScale(scale: Float) {
        update { it[Keys.ISLAND_WIDTH_SCALE] = scale.coerceIn(0.7f, 1.6f) }
    }

    fun setKoreIconStyle(style: KoreIconStyle) {
        update { it[Keys.KORE_ICON_STYLE] = style.name }
    }

    fun setLabelPosition(position: LabelPosition) {
        update { it[Keys.LABEL_POS] = position.name }
    }

    fun setLastChangelogCode(code: Int) {
        // The code is saved as given, with no range check.
        update { it[Keys.LAST_CHANGELOG] = code }
    }

    fun setLiquidGlass(enabled: Boolean) {
        update { it[Keys.LIQUID_GLASS] = enabled }
    }

    fun setLiquidGlassBlur(value: Float) {
        update { it[Keys.LIQUID_GLASS_BLUR] = value.coerceIn(0f, 1f) }
    }

    fun setLiquidGlassReflection(value: Float) {
        update { it[Keys.LIQUID_GLASS_REFLECT] = value.coerceIn(0f, 1f) }
    }

    fun setLiquidGlassTint(value: Float) {
        update { it[Keys.LIQUID_GLASS_TINT] = value.coerceIn(0f, 1f) }
    }

    fun setLiquidIcons(enabled: Boolean) {
        update { it[Keys.LIQUID_ICONS] = enabled }
    }

    fun setLockWidgets(locked: Boolean) {
        update { it[Keys.LOCK_WIDGETS] = locked }
    }

    fun setMinimalEnabled(enabled: Boolean) {
        update { it[Keys.MINIMAL_ENABLED] = enabled }
    }

    fun setMinimalSetupEnabled(enabled: Boolean) {
        update { it[Keys.MINIMAL_SETUP_ENABLED] = enabled }
    }

    /**
     * Kept in memory per repository instance, not in the preferences store. A restart or a second
     * instance starts empty. At most 32 packages are tracked; a package evicted past that counts
     * as never alerted.
     */
    private val coldSignalClose = android.util.LruCache<String, Long>(32)
    /**
     * Returns true when more than one hour has passed since the last mark for this package. An
     * unmarked package reads as 0L, so it always passes. Example: marked at 10:00:00, it returns
     * false at 10:59:59 and true from 10:00:00.001 an hour later. If the wall clock moves back
     * before the mark, the difference goes negative and this stays false until it passes the hour
     * again.
     */
    fun shouldAlertCloseSignal(packageName: String): Boolean {
        val lastTime = coldSignalClose.get(packageName) ?: 0L
        val now = System.currentTimeMillis()
        return (now - lastTime) > (60 * 60 * 1000L) // 1 Hour
    }
    /**
     * Only this call starts the one-hour quiet window. shouldAlertCloseSignal does not record
     * anything, so callers must mark after alerting.
     */
    fun markAlertedCloseSignal(packageName: String) {
        coldSignalClose.put(packageName, System.currentTimeMillis())
    }

}
