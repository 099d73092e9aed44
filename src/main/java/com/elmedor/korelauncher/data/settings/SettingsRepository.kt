/*
 * Keeps the launcher's preferences in one Preferences DataStore, exposing them as a mapped flow
 * and changing them through typed setters that clamp ranges and store enums by name. Setters run
 * through edit, which compares the store before and after each write. An edit that changed exactly
 * one key joins an in-memory list of recent changes that undoChange can revert, and it bumps a
 * stored change counter. Writes that must stay together, such as applyTheme or the gesture
 * action/app pairs, happen in one edit. Imports copy picked media into app-private folders before
 * a setting points at the copy, and the luminance and color helpers sample bitmaps on coarse
 * grids.
 */
package com.elmedor.korelauncher.data.settings

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elmedor.korelauncher.data.BitmapDecode
import com.elmedor.korelauncher.data.prefsToJson
import com.elmedor.korelauncher.data.safeData
import com.elmedor.korelauncher.data.theme.ThemePreset
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The delegate keeps one DataStore per process for the name "kore_settings", so every Context in
 * the app reads and writes the same store. The library does not allow two DataStores on the same
 * file in one process, so all access goes through this property.
 */
internal val Context.settingsDataStore by preferencesDataStore(name = "kore_settings")

// Parses a stored enum name; a missing or unknown value falls back to the default.
internal inline fun <reified T : Enum<T>> String?.toEnum(default: T): T =
    this?.runCatching { enumValueOf<T>(this) }?.getOrNull() ?: default

/** The minimum and maximum home-icon scale offered in settings, as fractions of the default size. */
const val ICON_SCALE_MIN = 0.10f
/**
 * The setters clamp to this range, so a stored value outside it still reads back within it.
 */
const val ICON_SCALE_MAX = 1.00f

/**
 * The recent-changes list keeps at most four entries, one per key, newest first.
 */
private const val RECENT_CHANGE_LIMIT = 4

/**
 * Single source of truth for launcher preferences: every setter writes one setting through
 * [edit], [settings] reads them all back as one [LauncherSettings], and a short in-memory list of
 * recent changes can be undone.
 */
class SettingsRepository(internal val context: Context) {

    /**
     * These strings are the names values are saved under. Renaming a string leaves earlier saved
     * values under the old name. Some constants differ from their strings: PEEK_GESTURE is
     * "peek_gesture_enabled", ICON_RAIN is "icon_rain_on_apply", NEON_TRAIL is "neon_drag_trail".
     * Keep the strings as they are. Two keys with the same string would read and write the same
     * stored entry.
     */
    internal object Keys {
        /**
         * Besides the three named above, more constants differ from their stored strings:
         * CONSTELLATION is "constellation_idle", DOUBLE_TAP is "double_tap_action", DRAWER_DEPTH
         * is "drawer_depth_layers", DRAWER_TABSLAM is "drawer_tab_slam", RATE_DONE is
         * "rate_prompt_done", SEISMIC_WAVE is "tap_seismic_wave" and WIDGET_MONO is
         * "widget_monochrome".
         */
        val A11Y_DISCLOSURE_SHOWN = booleanPreferencesKey("a11y_disclosure_shown")
        val ACCENT = stringPreferencesKey("accent")
        val AGENDA_HOME = booleanPreferencesKey("agenda_home")
        val AGENDA_MUSIC_CARD = booleanPreferencesKey("agenda_music_card")
        val AI_API_KEY = stringPreferencesKey("ai_api_key")
        val AI_WORKSPACES = booleanPreferencesKey("ai_workspaces")
        val AMBIENT_EFFECT = stringPreferencesKey("ambient_effect")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val APP_OPEN_ANIM = stringPreferencesKey("app_open_anim")
        val BACKGROUND_BLUR = floatPreferencesKey("background_blur")
        val BACKGROUND_DIM = floatPreferencesKey("background_dim")
        /**
         * Colors are kept as Long ARGB values, so a full 32-bit color such as 0xFFFFFFFF stays the
         * positive number 4294967295 instead of wrapping to a negative Int.
         */
        val BACKGROUND_SOLID_COLOR = longPreferencesKey("background_solid_color")
        val BACKGROUND_SOURCE = stringPreferencesKey("background_source")
        val BACKGROUND_TYPE = stringPreferencesKey("background_type")
        val BADGES_ENABLED = booleanPreferencesKey("badges_enabled")
        val BADGE_COLOR = longPreferencesKey("badge_color")
        val BADGE_STYLE = stringPreferencesKey("badge_style")
        val BATTERY_SCRIBES = booleanPreferencesKey("battery_scribes")
        val BENTO_ENABLED = booleanPreferencesKey("bento_enabled")
        val BLUR_INTENSITY = floatPreferencesKey("blur_intensity")
        val BLUR_SCROLL_EDGES = booleanPreferencesKey("blur_scroll_edges")
        val BLUR_STYLE = stringPreferencesKey("blur_style")
        val BREATHING_BOTTOM = floatPreferencesKey("breathing_bottom")
        val BREATHING_LEFT = floatPreferencesKey("breathing_left")
        val BREATHING_LOCK_HORIZONTAL = booleanPreferencesKey("breathing_lock_horizontal")
        val BREATHING_RIGHT = floatPreferencesKey("breathing_right")
        val BREATHING_TOP = floatPreferencesKey("breathing_top")
        val CATEGORY_RAIL = stringPreferencesKey("category_rail")
        val CLEAR_SEARCH_ON_HOME = booleanPreferencesKey("clear_search_on_home")
        val CLOCK_ALIGN = stringPreferencesKey("clock_align")
        val CLOCK_COLOR_FROM_WALLPAPER = booleanPreferencesKey("clock_color_from_wallpaper")
        val CLOCK_FIRST_PAGE = booleanPreferencesKey("clock_first_page")
        val CLOCK_HIDDEN = booleanPreferencesKey("clock_hidden")
        val CLOCK_HOUR_FORMAT = stringPreferencesKey("clock_hour_format")
        val CLOCK_SCALE = floatPreferencesKey("clock_scale")
        val CLOCK_SHOW_BATTERY = booleanPreferencesKey("clock_show_battery")
        val CLOCK_SHOW_DATE = booleanPreferencesKey("clock_show_date")
        val CLOCK_SIZE = stringPreferencesKey("clock_size")
        val CLOCK_STYLE = stringPreferencesKey("clock_style")
        val CONSTELLATION = booleanPreferencesKey("constellation_idle")
        val CONTROL_CENTER = booleanPreferencesKey("control_center")
        val CONTROL_CENTER_GESTURE = stringPreferencesKey("control_center_gesture")
        val CORE_INTELLIGENCE = booleanPreferencesKey("core_intelligence")
        val CUSTOM_ICON_PACK = stringPreferencesKey("custom_icon_pack")
        val DARK_MODE = stringPreferencesKey("dark_mode")
        val DASHBOARD_ENABLED = booleanPreferencesKey("dashboard_enabled")
        val DASH_COUNTDOWN = booleanPreferencesKey("dash_countdown")
        val DASH_NOW_PLAYING = booleanPreferencesKey("dash_now_playing")
        val DASH_QUOTE = booleanPreferencesKey("dash_quote")
        val DASH_SUMMARY = booleanPreferencesKey("dash_summary")
        val DAYCUT_HOME = booleanPreferencesKey("daycut_home")
        val DISABLE_ICON_ANIMS = booleanPreferencesKey("disable_icon_anims")
        val DOCK_BG_IMAGE = stringPreferencesKey("dock_bg_image")
        val DOCK_CORNER = floatPreferencesKey("dock_corner")
        val DOCK_ENABLED = booleanPreferencesKey("dock_enabled")
        val DOCK_HEIGHT_SCALE = floatPreferencesKey("dock_height_scale")
        val DOCK_HIDDEN = booleanPreferencesKey("dock_hidden")
        val DOCK_LABELS_HIDDEN = booleanPreferencesKey("dock_labels_hidden")
        val DOCK_MAGNIFY = booleanPreferencesKey("dock_magnify")
        val DOCK_OFFSET_X = floatPreferencesKey("dock_offset_x")
        val DOCK_OFFSET_Y = floatPreferencesKey("dock_offset_y")
        val DOCK_OPACITY = floatPreferencesKey("dock_opacity")
        val DOCK_TABS = booleanPreferencesKey("dock_tabs")
        val DOCK_WIDTH_SCALE = floatPreferencesKey("dock_width_scale")
        val DOUBLE_TAP = stringPreferencesKey("double_tap_action")
        val DOUBLE_TAP_LOCK = booleanPreferencesKey("double_tap_lock")
        val DRAWER_ANIM = stringPreferencesKey("drawer_anim")
        val DRAWER_BANNER_SEEN = booleanPreferencesKey("drawer_banner_seen")
        val DRAWER_BG_COLOR = longPreferencesKey("drawer_bg_color")
        val DRAWER_BG_IMAGE = stringPreferencesKey("drawer_bg_image")
        val DRAWER_BG_MODE = stringPreferencesKey("drawer_bg_mode")
        val DRAWER_BLUR = floatPreferencesKey("drawer_blur")
        val DRAWER_DEPTH = booleanPreferencesKey("drawer_depth_layers")
        val DRAWER_ENABLED = booleanPreferencesKey("drawer_enabled")
        val DRAWER_HAPTICS = booleanPreferencesKey("drawer_haptics")
        val DRAWER_HAPTIC_PROMPT_DONE = booleanPreferencesKey("drawer_haptic_prompt_done")
        val DRAWER_ICON_SCALE = floatPreferencesKey("drawer_icon_scale")
        val DRAWER_LABEL_COLOR = longPreferencesKey("drawer_label_color")
        val DRAWER_LAYOUT = stringPreferencesKey("drawer_layout")
        val DRAWER_OPACITY = floatPreferencesKey("drawer_opacity")
        /**
         * Incremented by recordDrawerOpen only while DRAWER_HAPTIC_PROMPT_DONE is not true; a
         * missing entry counts as 0.
         */
        val DRAWER_OPEN_COUNT = intPreferencesKey("drawer_open_count")
        val DRAWER_SCROLL = stringPreferencesKey("drawer_scroll")
        val DRAWER_SORT = stringPreferencesKey("drawer_sort")
        val DRAWER_STYLE = stringPreferencesKey("drawer_style")
        val DRAWER_TABSLAM = booleanPreferencesKey("drawer_tab_slam")
        val DRAWER_TABS_ENABLED = booleanPreferencesKey("drawer_tabs_enabled")
        val DRAWER_VIEW = stringPreferencesKey("drawer_view")
        val DRAWER_WAKE = booleanPreferencesKey("drawer_wake")
        val DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
        val FADE_DRAWER_OPEN = booleanPreferencesKey("fade_drawer_open")
        val FAKE_RAIN = booleanPreferencesKey("fake_rain")
        val FLAT_SURFACES = booleanPreferencesKey("flat_surfaces")
        val FOCUS_ENABLED = booleanPreferencesKey("focus_enabled")
        /**
         * Focus start and end hold minutes of the day (0..1439), unlike the dark-schedule keys,
         * which hold hours (0..23).
         */
        val FOCUS_END = intPreferencesKey("focus_end")
        val FOCUS_START = intPreferencesKey("focus_start")
        val FOLDER_ANIM = stringPreferencesKey("folder_anim")
        val FOLDER_COLOR = stringPreferencesKey("folder_color")
        val FOLDER_OPEN_STYLE = stringPreferencesKey("folder_open_style")
        val FOLDER_SWIPE_DOWN_ACTION = stringPreferencesKey("folder_swipe_down_action")
        val FOLDER_SWIPE_DOWN_APP = stringPreferencesKey("folder_swipe_down_app")
        val FOLDER_SWIPE_LEFT_ACTION = stringPreferencesKey("folder_swipe_left_action")
        val FOLDER_SWIPE_LEFT_APP = stringPreferencesKey("folder_swipe_left_app")
        val FOLDER_SWIPE_RIGHT_ACTION = stringPreferencesKey("folder_swipe_right_action")
        val FOLDER_SWIPE_RIGHT_APP = stringPreferencesKey("folder_swipe_right_app")
        val FOLDER_SWIPE_UP_ACTION = stringPreferencesKey("folder_swipe_up_action")
        val FOLDER_SWIPE_UP_APP = stringPreferencesKey("folder_swipe_up_app")
        val FONT_CHOICE = stringPreferencesKey("font_choice")
        /**
         * Set by importFont together with FONT_CHOICE = "IMPORTED", pointing at the copied file in
         * filesDir/fonts.
         */
        val FONT_PATH = stringPreferencesKey("font_path")
        val FONT_SCALE = floatPreferencesKey("font_scale")
        val FORCESTOP_FRACTURE = booleanPreferencesKey("forcestop_fracture")
        val GESTURE_DOUBLE_TAP = stringPreferencesKey("gesture_double_tap")
        val GESTURE_SWIPE_DOWN = stringPreferencesKey("gesture_swipe_down")
        val GESTURE_SWIPE_UP = stringPreferencesKey("gesture_swipe_up")
        val GLASS_OPACITY = floatPreferencesKey("glass_opacity")
        val GRAVITY_WELL = booleanPreferencesKey("gravity_well")
        val GRAYSCALE_ICONS = booleanPreferencesKey("grayscale_icons")
        val GRID_COLUMNS = intPreferencesKey("grid_columns")
        val GRID_ROWS = intPreferencesKey("grid_rows")
        val HOME_BATTERY_WIDGET = booleanPreferencesKey("home_battery_widget")
        val HOME_ICON_SCALE = floatPreferencesKey("home_icon_scale")
        val HOME_LABEL_COLOR = longPreferencesKey("home_label_color")
        val HOME_LAYOUT_COUNT = intPreferencesKey("home_layout_count")
        val HOME_LAYOUT_STYLE = stringPreferencesKey("home_layout_style")
        val HOME_LIST_ALIGN_END = booleanPreferencesKey("home_list_align_end")
        val HOME_LIST_ICONS = booleanPreferencesKey("home_list_icons")
        val HOME_LOCKED = booleanPreferencesKey("home_locked")
        val HOME_TOUR_STEP = intPreferencesKey("home_tour_step")
        val ICON_BACKDROP = stringPreferencesKey("icon_backdrop")
        val ICON_FX_AMBIENT = floatPreferencesKey("icon_fx_ambient")
        val ICON_FX_ENABLED = booleanPreferencesKey("icon_fx_enabled")
        val ICON_FX_GLOSS = floatPreferencesKey("icon_fx_gloss")
        val ICON_FX_LIGHT_ANGLE = floatPreferencesKey("icon_fx_light_angle")
        val ICON_FX_RIM = floatPreferencesKey("icon_fx_rim")
        val ICON_FX_TILT_X = floatPreferencesKey("icon_fx_tilt_x")
        val ICON_FX_TILT_Y = floatPreferencesKey("icon_fx_tilt_y")
        val ICON_FX_VIGNETTE = floatPreferencesKey("icon_fx_vignette")
        val ICON_PACK = stringPreferencesKey("icon_pack")
        val ICON_PADDING = floatPreferencesKey("icon_padding")
        val ICON_RAIN = booleanPreferencesKey("icon_rain_on_apply")
        val ICON_SCALE = floatPreferencesKey("icon_scale")
        val ICON_SHAPE = stringPreferencesKey("icon_shape")
        val IDLE_SHIMMER = booleanPreferencesKey("idle_shimmer")
        val IMMERSIVE_MODE = booleanPreferencesKey("immersive_mode")
        val INFINITE_SCROLL = booleanPreferencesKey("infinite_scroll")
        val ISLAND_ANIM = stringPreferencesKey("island_anim")
        val ISLAND_AUTOHIDE = booleanPreferencesKey("island_autohide")
        val ISLAND_ENABLED = booleanPreferencesKey("island_enabled")
        val ISLAND_FROSTED = booleanPreferencesKey("island_frosted")
        val ISLAND_HEIGHT_SCALE = floatPreferencesKey("island_height_scale")
        val ISLAND_NOTCH = booleanPreferencesKey("island_notch")
        val ISLAND_OFFSET_X = floatPreferencesKey("island_offset_x")
        val ISLAND_OFFSET_Y = floatPreferencesKey("island_offset_y")
        val ISLAND_SCALE = floatPreferencesKey("island_scale")
        val ISLAND_WIDTH_SCALE = floatPreferencesKey("island_width_scale")
        val KLWP_DARK_HOME = booleanPreferencesKey("klwp_dark_home")
        val KLWP_LIGHT_HOME = booleanPreferencesKey("klwp_light_home")
        val KORE_ICON_STYLE = stringPreferencesKey("kore_icon_style")
        val LABEL_POS = stringPreferencesKey("label_pos")
        val LAST_CHANGELOG = intPreferencesKey("last_changelog")
        val LIQUID_GLASS = booleanPreferencesKey("liquid_glass")
        val LIQUID_GLASS_BLUR = floatPreferencesKey("liquid_glass_blur")
        val LIQUID_GLASS_REFLECT = floatPreferencesKey("liquid_glass_reflect")
        val LIQUID_GLASS_TINT = floatPreferencesKey("liquid_glass_tint")
        val LIQUID_ICONS = booleanPreferencesKey("liquid_icons")
        val LOCK_HONEYCOMB = booleanPreferencesKey("lock_honeycomb")
        val LOCK_WIDGETS = booleanPreferencesKey("lock_widgets")
        val MINIMAL_COLS = intPreferencesKey("minimal_cols")
        val MINIMAL_ENABLED = booleanPreferencesKey("minimal_enabled")
        val MINIMAL_GESTURE = booleanPreferencesKey("minimal_gesture")
        val MINIMAL_OPACITY = floatPreferencesKey("minimal_opacity")
        val MINIMAL_ROWS = intPreferencesKey("minimal_rows")
        val MINIMAL_SETUP_ENABLED = booleanPreferencesKey("minimal_setup_enabled")
        val MONOCHROME_MODULAR_HOME = booleanPreferencesKey("monochrome_modular_home")
        val MORPH_DRAWER_MIGRATED = booleanPreferencesKey("morph_drawer_migrated")
        val NATIVE_CLOCK_REMOVE_BACKGROUND = booleanPreferencesKey("native_clock_remove_background")
        val NATIVE_CLOCK_SCALE = floatPreferencesKey("native_clock_scale")
        val NEON_TRAIL = booleanPreferencesKey("neon_drag_trail")
        val NEW_APPS_HOME = booleanPreferencesKey("new_apps_home")
        /**
         * One comma-joined string: ["a", "b"] is stored as "a,b" and an empty list as "".
         */
        val NOCTAVIA_CARD_APPS = stringPreferencesKey("noctavia_card_apps")
        val NOCTAVIA_HOME = booleanPreferencesKey("noctavia_home")
        val NOTCH_TAP_ACTION = stringPreferencesKey("notch_tap_action")
        val NOTCH_TAP_APP = stringPreferencesKey("notch_tap_app")
        val NOTE_ALERTS_ONLY = booleanPreferencesKey("note_alerts_only")
        val ONBOARDING_DONE = booleanPreferencesKey("onboarding_done")
        val ONE_HAND_MODE = booleanPreferencesKey("one_hand_mode")
        val ONE_HAND_SIDE = stringPreferencesKey("one_hand_side")
        val PAGE_DOTS_HIDDEN = booleanPreferencesKey("page_dots_hidden")
        val PAGE_TRANSITION = stringPreferencesKey("page_transition")
        val PASTEL_HOME = booleanPreferencesKey("pastel_home")
        val PEEK_GESTURE = booleanPreferencesKey("peek_gesture_enabled")
        val PERFORMANCE_MODE = stringPreferencesKey("performance_mode")
        val PIXEL_DRAWER = booleanPreferencesKey("pixel_drawer")
        val PIXEL_DRAWER_LAYOUT = booleanPreferencesKey("pixel_drawer_layout")
        val PIXEL_DRAWER_MIGRATED = booleanPreferencesKey("pixel_drawer_migrated")
        val PREDICTED_APPS = booleanPreferencesKey("predicted_apps")
        val PREFERRED_MUSIC_APP = stringPreferencesKey("preferred_music_app")
        val PROFILE_AVATAR = stringPreferencesKey("profile_avatar")
        val PROFILE_LOCATION = stringPreferencesKey("profile_location")
        val PROFILE_NAME = stringPreferencesKey("profile_name")
        val PROFILE_SUBTITLE = stringPreferencesKey("profile_subtitle")
        val QUANTUM_TUNNEL = booleanPreferencesKey("quantum_tunnel")
        val QUEST_ENABLED = booleanPreferencesKey("quest_enabled")
        val QUOTE_STYLE = intPreferencesKey("quote_style")
        val RAIN_EFFECT = booleanPreferencesKey("rain_effect")
        val RATE_DONE = booleanPreferencesKey("rate_prompt_done")
        val RATE_NEXT_MILLIS = longPreferencesKey("rate_next_millis")
        val REMOVAL_ANIM = stringPreferencesKey("removal_anim")
        val RETRO_HOME = booleanPreferencesKey("retro_home")
        val SCENIC_HOME = booleanPreferencesKey("scenic_home")
        val SCHEDULE_DARK_END = intPreferencesKey("schedule_dark_end")
        val SCHEDULE_DARK_START = intPreferencesKey("schedule_dark_start")
        val SCROLLABLE_DOCK = booleanPreferencesKey("scrollable_dock")
        val SEARCH_ICON_HIDDEN = booleanPreferencesKey("search_icon_hidden")
        val SEARCH_POS = stringPreferencesKey("search_pos")
        val SEISMIC_WAVE = booleanPreferencesKey("tap_seismic_wave")
        val SEPARATE_ICON_SIZES = booleanPreferencesKey("separate_icon_sizes")
        /**
         * Bumped by recordSettingsChange after every edit that recordChanges accepts; undoChange
         * writes past edit and leaves it alone.
         */
        val SETTINGS_CHANGE_COUNT = intPreferencesKey("settings_change_count")
        val SHOW_ALL_APPS_BTN = booleanPreferencesKey("show_all_apps_btn")
        val SHOW_LABELS = booleanPreferencesKey("show_labels")
        val SMART_DOCK = booleanPreferencesKey("smart_dock")
        val SNAP_TO_GRID = booleanPreferencesKey("snap_to_grid")
        val STATUS_BAR_BACKGROUND = booleanPreferencesKey("status_bar_background")
        val STATUS_BAR_BACKGROUND_OPACITY = floatPreferencesKey("status_bar_background_opacity")
        val STATUS_BAR_BATTERY_PERCENT = booleanPreferencesKey("status_bar_battery_percent")
        val STATUS_BAR_BATTERY_STYLE = stringPreferencesKey("status_bar_battery_style")
        val STATUS_BAR_CELLULAR = booleanPreferencesKey("status_bar_cellular")
        val STATUS_BAR_DATE = booleanPreferencesKey("status_bar_date")
        val STATUS_BAR_ENABLED = booleanPreferencesKey("status_bar_enabled")
        val STATUS_BAR_HIDDEN = booleanPreferencesKey("status_bar_hidden")
        val STATUS_BAR_NOTIFICATIONS = booleanPreferencesKey("status_bar_notifications")
        val STATUS_BAR_NOTIFICATION_STYLE = stringPreferencesKey("status_bar_notification_style")
        val STATUS_BAR_SCALE = floatPreferencesKey("status_bar_scale")
        val STATUS_BAR_SECONDS = booleanPreferencesKey("status_bar_seconds")
        val STATUS_BAR_WIFI = booleanPreferencesKey("status_bar_wifi")
        val SWAP_ANIM = stringPreferencesKey("swap_anim")
        val SWIPE_DOWN_AREA = floatPreferencesKey("swipe_down_area")
        val SWIPE_DOWN_ENABLED = booleanPreferencesKey("swipe_down_enabled")
        val SWIPE_DOWN_SENSITIVITY = floatPreferencesKey("swipe_down_sensitivity")
        val TERMINAL_HOME = booleanPreferencesKey("terminal_home")
        val THEMED_ICONS = booleanPreferencesKey("themed_icons")
        val THEMED_ICON_COLOR = longPreferencesKey("themed_icon_color")
        /**
         * Written by applyTheme with the preset id; the preset id "default" also changes how
         * applyTheme resolves DRAWER_ENABLED.
         */
        val THEME_ID = stringPreferencesKey("theme_id")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val THREE_FINGER_ACTION = stringPreferencesKey("three_finger_action")
        val THREE_FINGER_APP = stringPreferencesKey("three_finger_app")
        val THREE_FINGER_HOLD_ACTION = stringPreferencesKey("three_finger_hold_action")
        val THREE_FINGER_HOLD_APP = stringPreferencesKey("three_finger_hold_app")
        val TILT_PARALLAX = booleanPreferencesKey("tilt_parallax")
        val TIMER_ENABLED = booleanPreferencesKey("timer_enabled")
        val TIMER_MODE = stringPreferencesKey("timer_mode")
        val TOOLTIP_FROSTED = booleanPreferencesKey("tooltip_frosted")
        val TOUCH_VIBRATION = booleanPreferencesKey("touch_vibration")
        val TWO_FINGER_ACTION = stringPreferencesKey("two_finger_action")
        val TWO_FINGER_APP = stringPreferencesKey("two_finger_app")
        val TWO_FINGER_HOLD_ACTION = stringPreferencesKey("two_finger_hold_action")
        val TWO_FINGER_HOLD_APP = stringPreferencesKey("two_finger_hold_app")
        val UNUSED_DUST = booleanPreferencesKey("unused_dust")
        /**
         * The migration flags are one-shot markers. Each migrate function checks its flag with !=
         * true, so a missing flag means the migration has not run, and it sets the flag in the
         * same edit as the values it writes.
         */
        val V31_VISUAL_DEFAULTS_MIGRATED = booleanPreferencesKey("v31_visual_defaults_migrated")
        val V37_APPEARANCE_DEFAULTS_MIGRATED = booleanPreferencesKey("v37_appearance_defaults_migrated")
        val V38_ICON_METRICS_MIGRATED = booleanPreferencesKey("v38_icon_metrics_migrated")
        val WALLPAPER_BREATHING = booleanPreferencesKey("wallpaper_breathing")
        val WALLPAPER_PARALLAX = booleanPreferencesKey("wallpaper_parallax")
        val WALLPAPER_UNLOCK_ZOOM = booleanPreferencesKey("wallpaper_unlock_zoom")
        val WALLPAPER_ZOOM = floatPreferencesKey("wallpaper_zoom")
        val WEATHER_ICONS = booleanPreferencesKey("weather_icons")
        val WIDGET_BLUR = booleanPreferencesKey("widget_blur")
        val WIDGET_CORNER = floatPreferencesKey("widget_corner")
        val WIDGET_DETAIL = booleanPreferencesKey("widget_detail")
        val WIDGET_MONO = booleanPreferencesKey("widget_monochrome")
        val WIDGET_OPACITY = floatPreferencesKey("widget_opacity")
        val WIDGET_TEXT_COLOR = longPreferencesKey("widget_text_color")
        val ZEN_ENABLED = booleanPreferencesKey("zen_enabled")
    }

    /** Every setting, mapped from the store; a damaged store reads as defaults. */
    val settings: Flow<LauncherSettings> = SettingsMappedFlow(context.settingsDataStore.safeData)

    /**
     * Lives only in memory: the list starts empty whenever the repository is created and is never
     * written to the store.
     */
    private val _recentChanges = MutableStateFlow<List<SettingChange>>(emptyList())
    /**
     * Read-only view; only recordChanges, undoChange and clearRecentChanges replace the list.
     */
    val recentChanges: StateFlow<List<SettingChange>> = _recentChanges.asStateFlow()

    /**
     * Empties only the in-memory list; stored settings and the change counter stay as they are.
     */
    fun clearRecentChanges() {
        _recentChanges.value = emptyList()
    }

    /**
     * Takes a snapshot before the write and compares it with the Preferences that DataStore.edit
     * returns once it has committed, so a block that writes a value equal to the stored one
     * changes nothing and is not recorded. Only when recordChanges accepts the edit does the
     * counter go up, in a second edit that starts after the first has committed; the call suspends
     * until both are done.
     */
    internal suspend fun edit(block: (MutablePreferences) -> Unit) {
        val before = context.settingsDataStore.safeData.first()
        val after = context.settingsDataStore.edit(block)
        if (recordChanges(before, after)) recordSettingsChange()
    }

    // Records an edit that touched exactly one key in the recent-changes list
    // (newest first, at most 4 entries, one per key). A repeated change to the
    // same key keeps the oldest previous value.
    private fun recordChanges(before: Preferences, after: Preferences): Boolean {
        // Entries are compared by key, so a key missing from before but present after counts as
        // changed; keys that disappeared are collected separately just below.
        val beforeMap = before.asMap()
        val afterMap = after.asMap()
        val changed = afterMap.keys.filter { beforeMap[it] != afterMap[it] }
        val removed = beforeMap.keys.filter { !afterMap.containsKey(it) }
        // distinct() keeps a key that is both changed and removed from counting twice. Example:
        // setting accent from "A" to "B" gives keys = [accent] and is recorded, while a
        // setFolderSwipe that changes both its action and its app gives two keys and is not.
        val keys = (changed + removed).distinct()
        // Edits that changed nothing or more than one key stop here: they are not listed and,
        // because edit checks this return value, not counted either.
        if (keys.size != 1) return false
        val key = keys.first()
        // The key's name is kept, not the typed key, so undoChange has to rebuild the key from the
        // runtime type of previousValue; a first write has previousValue null.
        val change = SettingChange(key.name, beforeMap[key], afterMap[key])
        val current = _recentChanges.value
        val existing = current.firstOrNull { it.key == change.key }
        // Example: accent "A" to "B" is listed as (accent, A, B); a later "B" to "C" replaces it
        // with (accent, A, C), so one undo goes straight back to "A".
        val merged = if (existing != null) change.copy(previousValue = existing.previousValue) else change
        // The merged entry goes to the front and the older entry for the same key is dropped
        // before trimming, so with four other keys already listed a new key pushes out the oldest.
        _recentChanges.value = (listOf(merged) + current.filter { it.key != change.key }).take(RECENT_CHANGE_LIMIT)
        return true
    }

    /**
     * Reverts a recorded change and drops it from the recent changes. A change with no previous
     * value was the setting's first write, so undoing it removes the key and the setting reads
     * as its default again.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun undoChange(change: SettingChange) {
        // Writes straight to the DataStore rather than through edit, so the undo is neither added
        // to recent changes nor counted.
        context.settingsDataStore.edit { prefs ->
            // The key is built from the runtime type of the value that was stored, so it matches
            // the type the setting is read with.
            when (val restored = change.previousValue) {
                // Preferences keys match by name, so a string-typed key removes the entry whatever
                // type it was stored with.
                null -> prefs.remove(stringPreferencesKey(change.key))
                is Boolean -> prefs[booleanPreferencesKey(change.key)] = restored
                is Int -> prefs[intPreferencesKey(change.key)] = restored
                is Long -> prefs[longPreferencesKey(change.key)] = restored
                is Float -> prefs[floatPreferencesKey(change.key)] = restored
                is Double -> prefs[doublePreferencesKey(change.key)] = restored
                is String -> prefs[stringPreferencesKey(change.key)] = restored
                is Set<*> -> prefs[stringSetPreferencesKey(change.key)] = restored as Set<String>
            }
        }
        // The entry is dropped only after the write has committed; if the edit throws, the list
        // still holds the change.
        _recentChanges.value = _recentChanges.value.filterNot { it.key == change.key }
    }

    /**
     * Reads and increments inside one DataStore edit, which runs as a single transaction and
     * serializes with other edits, so calls made at the same time never lose an increment. A
     * missing key counts as zero, so the first call stores 1. It writes to the DataStore directly
     * rather than through [edit], so the count itself is not a recorded change.
     */
    suspend fun recordSettingsChange() {
        // Calls the MutablePreferences extension of the same name, not this method; being public,
        // it also lets callers count a change that did not go through edit.
        context.settingsDataStore.edit { it.recordSettingsChange() }
    }

    // ── Rate prompt ──────────────────────────────────────────────────────

    /**
     * Only ever writes true, and nothing in this class clears the flag, so calling it again leaves
     * the same stored state.
     */
    suspend fun markRated() {
        context.settingsDataStore.edit { it.markRated() }
    }

    /** Postpone the rate prompt by [days], or turn it off for good when [permanent]. */
    suspend fun deferRatePrompt(days: Int, permanent: Boolean) {
        // Runs as a direct DataStore edit, so deferring the prompt never shows up in recent
        // changes.
        context.settingsDataStore.edit { it.deferRatePrompt(permanent = permanent, days = days) }
    }

    // ── Setters ──────────────────────────────────────────────────────────
    // Each writes one setting through [edit] and suspends until it is stored; ranged values are
    // clamped before they are stored and enums are stored by constant name.

    /** Marks whether the accessibility disclosure has been shown. */
    suspend fun setA11yDisclosureShown(shown: Boolean) = edit { it[Keys.A11Y_DISCLOSURE_SHOWN] = shown }

    /**
     * Enum setters store the constant name, e.g. AccentChoice.INDIGO becomes "INDIGO". A stored
     * name that no longer matches any constant falls back to the default when parsed with toEnum.
     */
    suspend fun setAccent(accent: AccentChoice) = edit { it[Keys.ACCENT] = accent.name }

    suspend fun setAgendaHome(enabled: Boolean) = edit { it[Keys.AGENDA_HOME] = enabled }

    suspend fun setAgendaMusicCard(on: Boolean) = edit { it[Keys.AGENDA_MUSIC_CARD] = on }

    /** Stores the AI API key with surrounding whitespace trimmed. */
    suspend fun setAiApiKey(key: String) = edit { it[Keys.AI_API_KEY] = key.trim() }

    /** The language is stored exactly as given ("" = follow the system). */
    suspend fun setAppLanguage(tag: String) = edit { it[Keys.APP_LANGUAGE] = tag }

    suspend fun setAppOpenAnimation(anim: AppOpenAnimation) = edit { it[Keys.APP_OPEN_ANIM] = anim.name }

    /**
     * Unit-range setters clamp to 0..1: 1.3 is stored as 1.0 and -0.2 as 0.0. A NaN input passes
     * coerceIn unchanged, since neither comparison holds.
     */
    suspend fun setBackgroundBlur(value: Float) = edit { it[Keys.BACKGROUND_BLUR] = value.coerceIn(0f, 1f) }

    suspend fun setBackgroundDim(value: Float) = edit { it[Keys.BACKGROUND_DIM] = value.coerceIn(0f, 1f) }

    /**
     * Changes only the type; BACKGROUND_SOURCE keeps what was stored, so switching back to IMAGE
     * finds the earlier source still there.
     */
    suspend fun setBackgroundType(type: BackgroundType) = edit { it[Keys.BACKGROUND_TYPE] = type.name }

    /**
     * The Long is stored as given, with no check that it fits in 32 bits.
     */
    suspend fun setBadgeColor(argb: Long) = edit { it[Keys.BADGE_COLOR] = argb }

    suspend fun setBadgeStyle(style: BadgeStyle) = edit { it[Keys.BADGE_STYLE] = style.name }

    suspend fun setBadgesEnabled(enabled: Boolean) = edit { it[Keys.BADGES_ENABLED] = enabled }

    suspend fun setBentoMode(enabled: Boolean) = edit { it[Keys.BENTO_ENABLED] = enabled }

    suspend fun setBlurIntensity(v: Float) = edit { it[Keys.BLUR_INTENSITY] = v.coerceIn(0f, 1f) }

    suspend fun setBlurScrollEdges(on: Boolean) = edit { it[Keys.BLUR_SCROLL_EDGES] = on }

    suspend fun setBlurStyle(style: BlurStyle) = edit { it[Keys.BLUR_STYLE] = style.name }

    suspend fun setCategoryRail(p: CategoryRailPlacement) = edit { it[Keys.CATEGORY_RAIL] = p.name }

    suspend fun setClockAlignment(align: ClockAlignment) = edit { it[Keys.CLOCK_ALIGN] = align.name }

    suspend fun setClockColorFromWallpaper(on: Boolean) = edit { it[Keys.CLOCK_COLOR_FROM_WALLPAPER] = on }

    suspend fun setClockFirstPageOnly(enabled: Boolean) = edit { it[Keys.CLOCK_FIRST_PAGE] = enabled }

    suspend fun setClockHidden(hidden: Boolean) = edit { it[Keys.CLOCK_HIDDEN] = hidden }

    suspend fun setClockHourFormat(format: ClockHourFormat) = edit { it[Keys.CLOCK_HOUR_FORMAT] = format.name }

    /**
     * Example: 3.0 is stored as 2.5 and 0.5 as 0.6.
     */
    suspend fun setClockScale(scale: Float) = edit { it[Keys.CLOCK_SCALE] = scale.coerceIn(0.6f, 2.5f) }

    suspend fun setClockShowBattery(on: Boolean) = edit { it[Keys.CLOCK_SHOW_BATTERY] = on }

    suspend fun setClockShowDate(on: Boolean) = edit { it[Keys.CLOCK_SHOW_DATE] = on }

    suspend fun setClockSize(size: ClockSize) = edit { it[Keys.CLOCK_SIZE] = size.name }

    suspend fun setClockStyle(style: ClockStyle) = edit { it[Keys.CLOCK_STYLE] = style.name }

    suspend fun setConstellationIdle(on: Boolean) = edit { it[Keys.CONSTELLATION] = on }

    suspend fun setControlCenterEnabled(on: Boolean) = edit { it[Keys.CONTROL_CENTER] = on }

    suspend fun setControlCenterGesture(g: ControlCenterGesture) = edit { it[Keys.CONTROL_CENTER_GESTURE] = g.name }

    suspend fun setCoreIntelligence(on: Boolean) = edit { it[Keys.CORE_INTELLIGENCE] = on }

    suspend fun setDashboardEnabled(enabled: Boolean) = edit { it[Keys.DASHBOARD_ENABLED] = enabled }

    /**
     * Clamped to 0..1 here, while applyTheme accepts a preset's dock corner up to 2.
     */
    suspend fun setDockCorner(value: Float) = edit { it[Keys.DOCK_CORNER] = value.coerceIn(0f, 1f) }

    suspend fun setDockEnabled(enabled: Boolean) = edit { it[Keys.DOCK_ENABLED] = enabled }

    /**
     * Example: 2.0 is stored as 1.4 and 0.5 as 0.7.
     */
    suspend fun setDockHeightScale(value: Float) = edit { it[Keys.DOCK_HEIGHT_SCALE] = value.coerceIn(0.7f, 1.4f) }

    suspend fun setDockHidden(enabled: Boolean) = edit { it[Keys.DOCK_HIDDEN] = enabled }

    suspend fun setDockLabelsHidden(hidden: Boolean) = edit { it[Keys.DOCK_LABELS_HIDDEN] = hidden }

    suspend fun setDockMagnify(on: Boolean) = edit { it[Keys.DOCK_MAGNIFY] = on }

    /**
     * Horizontal offset is signed (-1..1) while vertical offset cannot go below 0: -0.3 is stored
     * as 0.
     */
    suspend fun setDockOffsetX(value: Float) = edit { it[Keys.DOCK_OFFSET_X] = value.coerceIn(-1f, 1f) }

    suspend fun setDockOffsetY(value: Float) = edit { it[Keys.DOCK_OFFSET_Y] = value.coerceIn(0f, 1f) }

    suspend fun setDockOpacity(value: Float) = edit { it[Keys.DOCK_OPACITY] = value.coerceIn(0f, 1f) }

    suspend fun setDockTabs(enabled: Boolean) = edit { it[Keys.DOCK_TABS] = enabled }

    /**
     * Width can shrink to half but not grow past 1: 1.2 becomes 1.0 and 0.3 becomes 0.5.
     */
    suspend fun setDockWidthScale(value: Float) = edit { it[Keys.DOCK_WIDTH_SCALE] = value.coerceIn(0.5f, 1f) }

    suspend fun setDoubleTapAction(a: DoubleTapAction) = edit { it[Keys.DOUBLE_TAP] = a.name }

    suspend fun setDrawerAnimation(a: DrawerAnimation) = edit { it[Keys.DRAWER_ANIM] = a.name }

    suspend fun setDrawerBackgroundColor(argb: Long) = edit { it[Keys.DRAWER_BG_COLOR] = argb }

    suspend fun setDrawerBackgroundMode(m: DrawerBackgroundMode) = edit { it[Keys.DRAWER_BG_MODE] = m.name }

    suspend fun setDrawerBannerSeen(seen: Boolean) = edit { it[Keys.DRAWER_BANNER_SEEN] = seen }

    suspend fun setDrawerBlur(v: Float) = edit { it[Keys.DRAWER_BLUR] = v.coerceIn(0f, 1f) }

    suspend fun setDrawerDepthLayers(on: Boolean) = edit { it[Keys.DRAWER_DEPTH] = on }

    suspend fun setDrawerEnabled(enabled: Boolean) = edit { it[Keys.DRAWER_ENABLED] = enabled }

    suspend fun setDrawerHaptics(on: Boolean) = edit { it[Keys.DRAWER_HAPTICS] = on }

    /**
     * Uses literal 0.1..1 bounds rather than ICON_SCALE_MIN and ICON_SCALE_MAX, so changing those
     * constants does not move this clamp.
     */
    suspend fun setDrawerIconScale(value: Float) = edit { it[Keys.DRAWER_ICON_SCALE] = value.coerceIn(0.1f, 1f) }

    suspend fun setDrawerLabelColor(argb: Long) = edit { it[Keys.DRAWER_LABEL_COLOR] = argb }

    suspend fun setDrawerLayout(layout: DrawerLayout) = edit { it[Keys.DRAWER_LAYOUT] = layout.name }

    suspend fun setDrawerScrollMode(mode: DrawerScrollMode) = edit { it[Keys.DRAWER_SCROLL] = mode.name }

    suspend fun setDrawerSort(s: DrawerSort) = edit { it[Keys.DRAWER_SORT] = s.name }

    suspend fun setDrawerStyle(style: DrawerStyle) = edit { it[Keys.DRAWER_STYLE] = style.name }

    suspend fun setDrawerTabSlam(on: Boolean) = edit { it[Keys.DRAWER_TABSLAM] = on }

    suspend fun setDrawerTabsEnabled(on: Boolean) = edit { it[Keys.DRAWER_TABS_ENABLED] = on }

    suspend fun setDrawerViewMode(m: DrawerViewMode) = edit { it[Keys.DRAWER_VIEW] = m.name }

    suspend fun setDrawerWake(on: Boolean) = edit { it[Keys.DRAWER_WAKE] = on }

    suspend fun setDynamicColor(enabled: Boolean) = edit { it[Keys.DYNAMIC_COLOR] = enabled }

    /**
     * The setter's name differs from its key: it writes ISLAND_ENABLED.
     */
    suspend fun setDynamicIslandEnabled(enabled: Boolean) = edit { it[Keys.ISLAND_ENABLED] = enabled }

    suspend fun setFadeDrawerOpen(enabled: Boolean) = edit { it[Keys.FADE_DRAWER_OPEN] = enabled }

    /**
     * Writes FAKE_RAIN alone; the next setAmbientEffect overwrites it with whether the effect is
     * RAIN.
     */
    suspend fun setFakeRain(on: Boolean) = edit { it[Keys.FAKE_RAIN] = on }

    suspend fun setFlatSurfaces(on: Boolean) = edit { it[Keys.FLAT_SURFACES] = on }

    /**
     * Minutes of the day, 0..1439. Out-of-range input is clamped, not rejected. Example: 1500
     * becomes 1439 (23:59) and -5 becomes 0.
     */
    suspend fun setFocusEnd(minutes: Int) = edit { it[Keys.FOCUS_END] = minutes.coerceIn(0, 1439) }

    suspend fun setFocusModeEnabled(enabled: Boolean) = edit { it[Keys.FOCUS_ENABLED] = enabled }

    /** Minutes of the day, 0..1439. */
    suspend fun setFocusStart(minutes: Int) = edit { it[Keys.FOCUS_START] = minutes.coerceIn(0, 1439) }

    suspend fun setFolderAnimation(anim: FolderAnimation) = edit { it[Keys.FOLDER_ANIM] = anim.name }

    suspend fun setFolderColor(color: FolderColor) = edit { it[Keys.FOLDER_COLOR] = color.name }

    suspend fun setFolderOpenStyle(style: FolderOpenStyle) = edit { it[Keys.FOLDER_OPEN_STYLE] = style.name }

    suspend fun setFontChoice(choice: FontChoice) = edit { it[Keys.FONT_CHOICE] = choice.name }

    /**
     * Example: 0.5 is stored as 0.8 and 2.0 as 1.4.
     */
    suspend fun setFontScale(value: Float) = edit { it[Keys.FONT_SCALE] = value.coerceIn(0.8f, 1.4f) }

    suspend fun setForceStopFracture(on: Boolean) = edit { it[Keys.FORCESTOP_FRACTURE] = on }

    suspend fun setGlassOpacity(v: Float) = edit { it[Keys.GLASS_OPACITY] = v.coerceIn(0f, 1f) }

    suspend fun setGravityWell(on: Boolean) = edit { it[Keys.GRAVITY_WELL] = on }

    suspend fun setGrayscaleIcons(on: Boolean) = edit { it[Keys.GRAYSCALE_ICONS] = on }

    /**
     * Bounds come from LauncherSettings.MIN_COLUMNS and MAX_COLUMNS, so this clamp follows any
     * change there.
     */
    suspend fun setGridColumns(columns: Int) = edit { it[Keys.GRID_COLUMNS] = columns.coerceIn(LauncherSettings.MIN_COLUMNS, LauncherSettings.MAX_COLUMNS) }

    /** Rows are clamped to 4..7. Example: 9 rows are saved as 7. */
    suspend fun setGridRows(rows: Int) = edit { it[Keys.GRID_ROWS] = rows.coerceIn(LauncherSettings.MIN_ROWS, LauncherSettings.MAX_ROWS) }

    suspend fun setHomeBatteryWidget(on: Boolean) = edit { it[Keys.HOME_BATTERY_WIDGET] = on }

    /**
     * Same literal 0.1..1 bounds as setDrawerIconScale, independent of ICON_SCALE_MIN and
     * ICON_SCALE_MAX.
     */
    suspend fun setHomeIconScale(value: Float) = edit { it[Keys.HOME_ICON_SCALE] = value.coerceIn(0.1f, 1f) }

    suspend fun setHomeLabelColor(argb: Long) = edit { it[Keys.HOME_LABEL_COLOR] = argb }

    /**
     * The same 3..12 clamp applyTheme uses for a preset's homeLayoutAppCount: 20 becomes 12 and 0
     * becomes 3.
     */
    suspend fun setHomeLayoutAppCount(count: Int) = edit { it[Keys.HOME_LAYOUT_COUNT] = count.coerceIn(3, 12) }

    suspend fun setHomeLayoutLocked(on: Boolean) = edit { it[Keys.HOME_LOCKED] = on }

    suspend fun setHomeLayoutStyle(style: HomeLayoutStyle) = edit { it[Keys.HOME_LAYOUT_STYLE] = style.name }

    suspend fun setHomeListAlignEnd(on: Boolean) = edit { it[Keys.HOME_LIST_ALIGN_END] = on }

    suspend fun setHomeListShowIcons(on: Boolean) = edit { it[Keys.HOME_LIST_ICONS] = on }

    /**
     * Stored without any range check, as are setQuoteStyle and setLastChangelogCode.
     */
    suspend fun setHomeTourStep(step: Int) = edit { it[Keys.HOME_TOUR_STEP] = step }

    suspend fun setIconAmbient(v: Float) = edit { it[Keys.ICON_FX_AMBIENT] = v.coerceIn(0f, 1f) }

    suspend fun setIconBackdrop(b: IconBackdrop) = edit { it[Keys.ICON_BACKDROP] = b.name }

    suspend fun setIconFxEnabled(on: Boolean) = edit { it[Keys.ICON_FX_ENABLED] = on }

    suspend fun setIconGloss(v: Float) = edit { it[Keys.ICON_FX_GLOSS] = v.coerceIn(0f, 1f) }

    /**
     * Degrees, 0..360. Clamped rather than wrapped: 400 becomes 360, not 40, and -10 becomes 0.
     */
    suspend fun setIconLightAngle(v: Float) = edit { it[Keys.ICON_FX_LIGHT_ANGLE] = v.coerceIn(0f, 360f) }

    suspend fun setIconPack(packageName: String) = edit { it[Keys.ICON_PACK] = packageName }

    /**
     * The same 0..0.35 clamp applyTheme uses; 0.5 is stored as 0.35.
     */
    suspend fun setIconPadding(v: Float) = edit { it[Keys.ICON_PADDING] = v.coerceIn(0f, 0.35f) }

    suspend fun setIconRainOnApply(on: Boolean) = edit { it[Keys.ICON_RAIN] = on }

    suspend fun setIconRim(v: Float) = edit { it[Keys.ICON_FX_RIM] = v.coerceIn(0f, 1f) }

    /**
     * Uses the shared constants, so 0.05 becomes ICON_SCALE_MIN (0.10) and 1.5 becomes
     * ICON_SCALE_MAX (1.00).
     */
    suspend fun setIconScale(value: Float) = edit { it[Keys.ICON_SCALE] = value.coerceIn(ICON_SCALE_MIN, ICON_SCALE_MAX) }

    suspend fun setIconShape(shape: IconShape) = edit { it[Keys.ICON_SHAPE] = shape.name }

    /**
     * Tilt is signed: -45 becomes -30 and 45 becomes 30.
     */
    suspend fun setIconTiltX(v: Float) = edit { it[Keys.ICON_FX_TILT_X] = v.coerceIn(-30f, 30f) }

    suspend fun setIconTiltY(v: Float) = edit { it[Keys.ICON_FX_TILT_Y] = v.coerceIn(-30f, 30f) }

    suspend fun setIconVignette(v: Float) = edit { it[Keys.ICON_FX_VIGNETTE] = v.coerceIn(0f, 1f) }

    suspend fun setIdleShimmer(on: Boolean) = edit { it[Keys.IDLE_SHIMMER] = on }

    suspend fun setImmersiveMode(on: Boolean) = edit { it[Keys.IMMERSIVE_MODE] = on }

    suspend fun setInfiniteScroll(on: Boolean) = edit { it[Keys.INFINITE_SCROLL] = on }

    suspend fun setIslandAnimation(anim: IslandAnimation) = edit { it[Keys.ISLAND_ANIM] = anim.name }

    suspend fun setIslandAutoHide(on: Boolean) = edit { it[Keys.ISLAND_AUTOHIDE] = on }

    suspend fun setIslandFrosted(on: Boolean) = edit { it[Keys.ISLAND_FROSTED] = on }

    suspend fun setIslandHeightScale(value: Float) = edit { it[Keys.ISLAND_HEIGHT_SCALE] = value.coerceIn(0.7f, 1.6f) }

    suspend fun setIslandNotchMode(on: Boolean) = edit { it[Keys.ISLAND_NOTCH] = on }

    /**
     * X is symmetric (-400..400) while Y allows -160..1400, so a Y of 1600 is stored as 1400 and
     * -200 as -160.
     */
    suspend fun setIslandOffsetX(value: Float) = edit { it[Keys.ISLAND_OFFSET_X] = value.coerceIn(-400f, 400f) }

    suspend fun setIslandOffsetY(value: Float) = edit { it[Keys.ISLAND_OFFSET_Y] = value.coerceIn(-160f, 1400f) }

    suspend fun setIslandScale(value: Float) = edit { it[Keys.ISLAND_SCALE] = value.coerceIn(0.7f, 1.3f) }

    suspend fun setIslandWidthScale(value: Float) = edit { it[Keys.ISLAND_WIDTH_SCALE] = value.coerceIn(0.7f, 1.6f) }

    suspend fun setKoreIconStyle(style: KoreIconStyle) = edit { it[Keys.KORE_ICON_STYLE] = style.name }

    suspend fun setLabelPosition(position: LabelPosition) = edit { it[Keys.LABEL_POS] = position.name }

    suspend fun setLastChangelogCode(code: Int) = edit { it[Keys.LAST_CHANGELOG] = code }

    suspend fun setLiquidGlass(on: Boolean) = edit { it[Keys.LIQUID_GLASS] = on }

    suspend fun setLiquidGlassBlur(value: Float) = edit { it[Keys.LIQUID_GLASS_BLUR] = value.coerceIn(0f, 1f) }

    suspend fun setLiquidGlassReflection(value: Float) = edit { it[Keys.LIQUID_GLASS_REFLECT] = value.coerceIn(0f, 1f) }

    suspend fun setLiquidGlassTint(value: Float) = edit { it[Keys.LIQUID_GLASS_TINT] = value.coerceIn(0f, 1f) }

    suspend fun setLiquidIcons(on: Boolean) = edit { it[Keys.LIQUID_ICONS] = on }

    suspend fun setLockWidgets(on: Boolean) = edit { it[Keys.LOCK_WIDGETS] = on }

    suspend fun setMinimalEnabled(enabled: Boolean) = edit { it[Keys.MINIMAL_ENABLED] = enabled }

    suspend fun setMinimalSetupEnabled(enabled: Boolean) = edit { it[Keys.MINIMAL_SETUP_ENABLED] = enabled }

    suspend fun setNativeClockRemoveBackground(remove: Boolean) = edit { it[Keys.NATIVE_CLOCK_REMOVE_BACKGROUND] = remove }

    /**
     * 0.6..1.8, a lower ceiling than setClockScale's 2.5: 2.0 is stored as 1.8 here.
     */
    suspend fun setNativeClockScale(scale: Float) = edit { it[Keys.NATIVE_CLOCK_SCALE] = scale.coerceIn(0.6f, 1.8f) }

    suspend fun setNeonDragTrail(on: Boolean) = edit { it[Keys.NEON_TRAIL] = on }

    suspend fun setNewAppsToHome(on: Boolean) = edit { it[Keys.NEW_APPS_HOME] = on }

    suspend fun setNoctaviaCardApps(keys: List<String>) = edit { it[Keys.NOCTAVIA_CARD_APPS] = keys.joinToString(",") }

    suspend fun setOnboardingComplete(done: Boolean) = edit { it[Keys.ONBOARDING_DONE] = done }

    suspend fun setPageDotsHidden(on: Boolean) = edit { it[Keys.PAGE_DOTS_HIDDEN] = on }

    suspend fun setPageTransition(transition: PageTransition) = edit { it[Keys.PAGE_TRANSITION] = transition.name }

    suspend fun setPastelHome(enabled: Boolean) = edit { it[Keys.PASTEL_HOME] = enabled }

    suspend fun setPerformanceMode(mode: PerformanceMode) = edit { it[Keys.PERFORMANCE_MODE] = mode.name }

    suspend fun setPixelDrawer(on: Boolean) = edit { it[Keys.PIXEL_DRAWER] = on }

    suspend fun setPixelDrawerLayout(on: Boolean) = edit { it[Keys.PIXEL_DRAWER_LAYOUT] = on }

    suspend fun setPreferredMusicApp(pkg: String) = edit { it[Keys.PREFERRED_MUSIC_APP] = pkg }

    suspend fun setProfileAvatar(uri: String) = edit { it[Keys.PROFILE_AVATAR] = uri }

    /**
     * Profile text fields are trimmed, so "  home  " is stored as "home" and a blank entry as "".
     */
    suspend fun setProfileLocation(value: String) = edit { it[Keys.PROFILE_LOCATION] = value.trim() }

    suspend fun setProfileName(value: String) = edit { it[Keys.PROFILE_NAME] = value.trim() }

    suspend fun setProfileSubtitle(value: String) = edit { it[Keys.PROFILE_SUBTITLE] = value.trim() }

    suspend fun setQuantumTunnel(on: Boolean) = edit { it[Keys.QUANTUM_TUNNEL] = on }

    suspend fun setQuoteStyle(style: Int) = edit { it[Keys.QUOTE_STYLE] = style }

    suspend fun setRainEffect(on: Boolean) = edit { it[Keys.RAIN_EFFECT] = on }

    suspend fun setRemovalAnimation(anim: RemovalAnimation) = edit { it[Keys.REMOVAL_ANIM] = anim.name }

    suspend fun setRetroHome(enabled: Boolean) = edit { it[Keys.RETRO_HOME] = enabled }

    /**
     * Hours, not minutes: 24 is stored as 23 and -1 as 0.
     */
    suspend fun setScheduleDarkEnd(hour: Int) = edit { it[Keys.SCHEDULE_DARK_END] = hour.coerceIn(0, 23) }

    suspend fun setScheduleDarkStart(hour: Int) = edit { it[Keys.SCHEDULE_DARK_START] = hour.coerceIn(0, 23) }

    suspend fun setScrollableDock(enabled: Boolean) = edit { it[Keys.SCROLLABLE_DOCK] = enabled }

    suspend fun setSearchBarPosition(position: SearchBarPosition) = edit { it[Keys.SEARCH_POS] = position.name }

    suspend fun setSearchIconHidden(on: Boolean) = edit { it[Keys.SEARCH_ICON_HIDDEN] = on }

    suspend fun setSeparateIconSizes(on: Boolean) = edit { it[Keys.SEPARATE_ICON_SIZES] = on }

    suspend fun setShowAllAppsButton(on: Boolean) = edit { it[Keys.SHOW_ALL_APPS_BTN] = on }

    suspend fun setShowLabels(show: Boolean) = edit { it[Keys.SHOW_LABELS] = show }

    suspend fun setSmartDock(enabled: Boolean) = edit { it[Keys.SMART_DOCK] = enabled }

    suspend fun setSnapToGrid(enabled: Boolean) = edit { it[Keys.SNAP_TO_GRID] = enabled }

    suspend fun setStatusBarBackground(on: Boolean) = edit { it[Keys.STATUS_BAR_BACKGROUND] = on }

    suspend fun setStatusBarBatteryStyle(style: StatusBarBatteryStyle) = edit { it[Keys.STATUS_BAR_BATTERY_STYLE] = style.name }

    suspend fun setStatusBarEnabled(on: Boolean) = edit { it[Keys.STATUS_BAR_ENABLED] = on }

    /**
     * Example: 0.5 becomes 0.8 and 2.0 becomes 1.6.
     */
    suspend fun setStatusBarScale(scale: Float) = edit { it[Keys.STATUS_BAR_SCALE] = scale.coerceIn(0.8f, 1.6f) }

    suspend fun setStatusBarShowBatteryPercent(on: Boolean) = edit { it[Keys.STATUS_BAR_BATTERY_PERCENT] = on }

    suspend fun setStatusBarShowCellular(on: Boolean) = edit { it[Keys.STATUS_BAR_CELLULAR] = on }

    suspend fun setStatusBarShowDate(on: Boolean) = edit { it[Keys.STATUS_BAR_DATE] = on }

    suspend fun setStatusBarShowNotifications(on: Boolean) = edit { it[Keys.STATUS_BAR_NOTIFICATIONS] = on }

    suspend fun setStatusBarShowSeconds(on: Boolean) = edit { it[Keys.STATUS_BAR_SECONDS] = on }

    suspend fun setStatusBarShowWifi(on: Boolean) = edit { it[Keys.STATUS_BAR_WIFI] = on }

    suspend fun setSwapAnimation(anim: SwapAnimation) = edit { it[Keys.SWAP_ANIM] = anim.name }

    /**
     * The floor is 0.1, so 0 is stored as 0.1 and the area never reaches zero.
     */
    suspend fun setSwipeDownArea(value: Float) = edit { it[Keys.SWIPE_DOWN_AREA] = value.coerceIn(0.1f, 1f) }

    suspend fun setSwipeDownEnabled(enabled: Boolean) = edit { it[Keys.SWIPE_DOWN_ENABLED] = enabled }

    suspend fun setSwipeDownSensitivity(value: Float) = edit { it[Keys.SWIPE_DOWN_SENSITIVITY] = value.coerceIn(0f, 1f) }

    suspend fun setTapSeismicWave(on: Boolean) = edit { it[Keys.SEISMIC_WAVE] = on }

    suspend fun setTerminalHome(enabled: Boolean) = edit { it[Keys.TERMINAL_HOME] = enabled }

    /**
     * Stored as given; applyTheme writes the same key with the preset id.
     */
    suspend fun setThemeId(id: String) = edit { it[Keys.THEME_ID] = id }

    suspend fun setThemeMode(mode: ThemeMode) = edit { it[Keys.THEME_MODE] = mode.name }

    suspend fun setThemedIconColor(argb: Long) = edit { it[Keys.THEMED_ICON_COLOR] = argb }

    suspend fun setThemedIcons(on: Boolean) = edit { it[Keys.THEMED_ICONS] = on }

    suspend fun setTooltipFrosted(enabled: Boolean) = edit { it[Keys.TOOLTIP_FROSTED] = enabled }

    suspend fun setUnusedDust(on: Boolean) = edit { it[Keys.UNUSED_DUST] = on }

    suspend fun setWallpaperBreathing(on: Boolean) = edit { it[Keys.WALLPAPER_BREATHING] = on }

    suspend fun setWallpaperParallax(on: Boolean) = edit { it[Keys.WALLPAPER_PARALLAX] = on }

    suspend fun setWallpaperUnlockZoom(on: Boolean) = edit { it[Keys.WALLPAPER_UNLOCK_ZOOM] = on }

    /**
     * Zoom below 1 is not stored: 0.8 becomes 1.0. applyTheme uses the same 1..2.5 clamp for
     * forceBackdropScale.
     */
    suspend fun setWallpaperZoom(v: Float) = edit { it[Keys.WALLPAPER_ZOOM] = v.coerceIn(1f, 2.5f) }

    suspend fun setWeatherIcons(on: Boolean) = edit { it[Keys.WEATHER_ICONS] = on }

    suspend fun setWidgetBlurEnabled(on: Boolean) = edit { it[Keys.WIDGET_BLUR] = on }

    suspend fun setWidgetCorner(value: Float) = edit { it[Keys.WIDGET_CORNER] = value.coerceIn(0f, 1f) }

    suspend fun setWidgetMonochrome(on: Boolean) = edit { it[Keys.WIDGET_MONO] = on }

    /**
     * Both keys change in one transaction. Moving between two effects other than RAIN changes only
     * AMBIENT_EFFECT and is recorded; moving to or from RAIN also flips FAKE_RAIN unless it
     * already held that value, and an edit that changes two keys is not recorded.
     */
    suspend fun setAmbientEffect(effect: AmbientEffect) = edit {
        it[Keys.AMBIENT_EFFECT] = effect.name
        it[Keys.FAKE_RAIN] = effect == AmbientEffect.RAIN
    }

    /** Shows or hides one dashboard card by its name ("summary", "quote", …); unknown names are ignored. */
    suspend fun setDashCard(id: String, enabled: Boolean) = edit {
        // An unknown id writes nothing, so the edit changes no key and nothing is recorded or
        // counted.
        when (id) {
            "summary" -> it[Keys.DASH_SUMMARY] = enabled
            "quote" -> it[Keys.DASH_QUOTE] = enabled
            "now_playing" -> it[Keys.DASH_NOW_PLAYING] = enabled
            "countdown" -> it[Keys.DASH_COUNTDOWN] = enabled
        }
    }

    // Unknown directions fall back to the "right" keys.
    suspend fun setFolderSwipe(direction: String, a: GestureAction, app: String) = edit { p ->
        // The action and the app are written in the same edit, so the pair changes together.
        val (actionKey, appKey) = when (direction) {
            "up" -> Keys.FOLDER_SWIPE_UP_ACTION to Keys.FOLDER_SWIPE_UP_APP
            "down" -> Keys.FOLDER_SWIPE_DOWN_ACTION to Keys.FOLDER_SWIPE_DOWN_APP
            "left" -> Keys.FOLDER_SWIPE_LEFT_ACTION to Keys.FOLDER_SWIPE_LEFT_APP
            else -> Keys.FOLDER_SWIPE_RIGHT_ACTION to Keys.FOLDER_SWIPE_RIGHT_APP
        }
        // The action is stored by enum name and the app as given; an empty app string is stored
        // too and replaces any earlier app.
        p[actionKey] = a.name
        p[appKey] = app
    }

    /**
     * As with the other gesture pairs, the edit lands in recent changes only when exactly one of
     * its two keys actually changes.
     */
    suspend fun setNotchTap(action: GestureAction, app: String) = edit {
        it[Keys.NOTCH_TAP_ACTION] = action.name
        it[Keys.NOTCH_TAP_APP] = app
    }

    suspend fun setTwoFingerSwipe(a: GestureAction, app: String) = edit {
        it[Keys.TWO_FINGER_ACTION] = a.name
        it[Keys.TWO_FINGER_APP] = app
    }

    suspend fun setThreeFingerSwipe(a: GestureAction, app: String) = edit {
        it[Keys.THREE_FINGER_ACTION] = a.name
        it[Keys.THREE_FINGER_APP] = app
    }

    suspend fun setTwoFingerHold(a: GestureAction, app: String) = edit {
        it[Keys.TWO_FINGER_HOLD_ACTION] = a.name
        it[Keys.TWO_FINGER_HOLD_APP] = app
    }

    suspend fun setThreeFingerHold(a: GestureAction, app: String) = edit {
        it[Keys.THREE_FINGER_HOLD_ACTION] = a.name
        it[Keys.THREE_FINGER_HOLD_APP] = app
    }

    /**
     * The type and the source are set in one edit, so the source is never saved with a different
     * background type in between.
     */
    suspend fun setImageBackground(source: String) = edit {
        // Importing another image while BACKGROUND_TYPE is already IMAGE changes only the source,
        // so that edit is recorded and can be undone; a switch from another type changes two keys
        // and is not.
        it[Keys.BACKGROUND_TYPE] = BackgroundType.IMAGE.name
        it[Keys.BACKGROUND_SOURCE] = source
    }

    suspend fun setVideoBackground(uri: String) = edit {
        it[Keys.BACKGROUND_TYPE] = BackgroundType.VIDEO.name
        it[Keys.BACKGROUND_SOURCE] = uri
    }

    suspend fun setStatusBarBackgroundOpacity(value: Float) = edit {
        it[Keys.STATUS_BAR_BACKGROUND_OPACITY] = value.coerceIn(0f, 1f)
    }

    suspend fun setStatusBarNotificationStyle(style: StatusBarNotificationStyle) = edit {
        it[Keys.STATUS_BAR_NOTIFICATION_STYLE] = style.name
    }

    /**
     * The floor is 0.35, not 0: 0.1 is stored as 0.35.
     */
    suspend fun setWidgetOpacity(value: Float) = edit { it[Keys.WIDGET_OPACITY] = value.coerceIn(0.35f, 1f) }

    suspend fun setWidgetShowDetail(on: Boolean) = edit { it[Keys.WIDGET_DETAIL] = on }

    suspend fun setWidgetTextColor(argb: Long) = edit { it[Keys.WIDGET_TEXT_COLOR] = argb }

    suspend fun setZenModeEnabled(enabled: Boolean) = edit { it[Keys.ZEN_ENABLED] = enabled }

    /**
     * Records the answer to the one-time haptics prompt: stores [keep] and marks the prompt as
     * done.
     */
    suspend fun resolveDrawerHapticPrompt(keep: Boolean) = edit {
        it[Keys.DRAWER_HAPTICS] = keep
        it[Keys.DRAWER_HAPTIC_PROMPT_DONE] = true
    }

    /** Counts drawer opens until the haptic prompt is marked done. */
    suspend fun recordDrawerOpen() = edit { recordDrawerOpen(it) }

    /**
     * Puts every icon-glass value back to its [LauncherSettings] default and turns the effect off.
     */
    suspend fun resetIconFx() = edit {
        // The defaults come from a fresh LauncherSettings, so changing those defaults changes what
        // a reset writes; the values are stored explicitly rather than removed.
        val d = LauncherSettings()
        it[Keys.ICON_FX_ENABLED] = d.iconFxEnabled
        it[Keys.ICON_FX_TILT_X] = d.iconTiltX
        it[Keys.ICON_FX_TILT_Y] = d.iconTiltY
        it[Keys.ICON_FX_GLOSS] = d.iconGloss
        it[Keys.ICON_FX_LIGHT_ANGLE] = d.iconLightAngle
        it[Keys.ICON_FX_AMBIENT] = d.iconAmbient
        it[Keys.ICON_FX_VIGNETTE] = d.iconVignette
        it[Keys.ICON_FX_RIM] = d.iconRim
    }

    /**
     * Each migrate wrapper runs its companion function inside one edit, so the check of the
     * one-shot flag and the writes it guards commit together.
     */
    suspend fun migrateMorphDrawerDefault() = edit { migrateMorphDrawerDefault(it) }

    suspend fun migratePixelDrawerDefaultOn() = edit { migratePixelDrawerDefaultOn(it) }

    suspend fun migrateV31VisualDefaults() = edit { migrateV31VisualDefaults(it) }

    suspend fun migrateV37AppearanceDefaults() = edit { migrateV37AppearanceDefaults(it) }

    suspend fun migrateV38IconMetrics() = edit { migrateV38IconMetrics(it) }

    // ── Themes ───────────────────────────────────────────────────────────

    suspend fun applyPerformanceChoice(choice: PerformanceChoice) = edit { p ->
        p[Keys.PERFORMANCE_MODE] = choice.mode.name
        // The choice's values are stored as given, without the 0..1 clamp that setBlurIntensity
        // applies.
        p[Keys.BLUR_INTENSITY] = choice.blurIntensity
        p[Keys.FLAT_SURFACES] = choice.flatSurfaces
    }

    // Turns every alternate home mode off.
    internal fun clearThemedHomes(p: MutablePreferences) {
        // Stores false for each key rather than removing it, so the entries stay in the store and
        // read back as off.
        for (key in listOf(
            Keys.MINIMAL_ENABLED, Keys.MINIMAL_SETUP_ENABLED, Keys.AGENDA_HOME, Keys.DAYCUT_HOME,
            Keys.SCENIC_HOME, Keys.TERMINAL_HOME, Keys.RETRO_HOME, Keys.PASTEL_HOME, Keys.NOCTAVIA_HOME,
            Keys.KLWP_DARK_HOME, Keys.KLWP_LIGHT_HOME, Keys.MONOCHROME_MODULAR_HOME,
        )) p[key] = false
    }

    /**
     * Writes the home preferences a preset drives, in one edit. A null [target] (a preset with no
     * wallpaper to place) counts as BOTH; a LOCK-only target leaves the home background as it is.
     */
    suspend fun applyTheme(preset: ThemePreset, target: WallpaperTarget? = WallpaperTarget.BOTH) = edit { p ->
        val wallpaperTarget = target ?: WallpaperTarget.BOTH
        // The whole theme commits in one edit or not at all; when it changes more than one key, as
        // it normally does, it is neither listed in recent changes nor counted.
        p[Keys.THEME_ID] = preset.id
        p[Keys.DYNAMIC_COLOR] = preset.dynamic
        // Blur is cleared whatever the preset holds; a preset without a mode goes dark.
        p[Keys.BACKGROUND_BLUR] = 0f
        p[Keys.THEME_MODE] = (preset.forceMode ?: ThemeMode.DARK).name

        // Each force field falls back to a fixed value, so a preset that omits one still
        // overwrites the earlier choice; a preset without forceAccent sets ACCENT to "INDIGO".
        p[Keys.ACCENT] = (preset.forceAccent ?: AccentChoice.INDIGO).name
        p[Keys.ICON_SHAPE] = (preset.forceIconShape ?: IconShape.ROUNDED_SQUARE).name
        p[Keys.PAGE_TRANSITION] = (preset.forcePageTransition ?: PageTransition.STACK).name
        p[Keys.FOLDER_COLOR] = (preset.forceFolderColor ?: FolderColor.GLASS).name
        p[Keys.BADGE_STYLE] = (preset.forceBadgeStyle ?: BadgeStyle.COUNT).name
        // A preset's corner may go up to 2; without one the corner is 1.0.
        p[Keys.DOCK_CORNER] = (preset.dockCorner ?: 1.0f).coerceIn(0f, 2f)
        // Fields read with let are written only when the preset sets them; otherwise the stored
        // value is kept.
        preset.forceBackdropScale?.let { p[Keys.WALLPAPER_ZOOM] = it.coerceIn(1f, 2.5f) }
        // DOCK_HIDDEN is kept as the opposite of DOCK_ENABLED: forceDock = false stores enabled
        // false and hidden true.
        preset.forceDock?.let {
            p[Keys.DOCK_ENABLED] = it
            p[Keys.DOCK_HIDDEN] = !it
        }
        // Inverted as well: forceHomeDots = true stores PAGE_DOTS_HIDDEN = false.
        preset.forceHomeDots?.let { p[Keys.PAGE_DOTS_HIDDEN] = !it }
        preset.forceMonochrome?.let { p[Keys.GRAYSCALE_ICONS] = it }

        // Themed icons turn Liquid icons off.
        val themed = preset.themedIcons ?: false
        // When themed is false, LIQUID_ICONS keeps its stored value; only turning themed icons on
        // forces it off.
        p[Keys.THEMED_ICONS] = themed
        if (themed) p[Keys.LIQUID_ICONS] = false

        // 0.18 when the preset sets no dock opacity; values outside 0..1 are clamped.
        p[Keys.DOCK_OPACITY] = (preset.dockOpacity ?: 0.18f).coerceIn(0f, 1f)
        // Every alternate home flag is written, defaulting to false, so only the modes the preset
        // names stay on; DASHBOARD_ENABLED is turned off whatever the preset holds.
        p[Keys.MINIMAL_ENABLED] = preset.minimalEnabled ?: false
        p[Keys.MINIMAL_SETUP_ENABLED] = preset.forceMinimalLayout ?: false
        p[Keys.AGENDA_HOME] = preset.forceAgendaLayout ?: false
        p[Keys.DAYCUT_HOME] = preset.forceDaycutLayout ?: false
        p[Keys.SCENIC_HOME] = preset.forceScenicLayout ?: false
        p[Keys.TERMINAL_HOME] = preset.terminalHomeEnabled ?: false
        p[Keys.RETRO_HOME] = preset.forceRetroStyle ?: false
        p[Keys.PASTEL_HOME] = preset.forcePastelStyle ?: false
        p[Keys.NOCTAVIA_HOME] = preset.noctaviaHomeEnabled ?: false
        p[Keys.KLWP_DARK_HOME] = preset.klwpDarkHomeEnabled ?: false
        p[Keys.KLWP_LIGHT_HOME] = preset.klwpLightHomeEnabled ?: false
        p[Keys.MONOCHROME_MODULAR_HOME] = preset.forceMonochromeModular ?: false
        p[Keys.DASHBOARD_ENABLED] = false
        p[Keys.HOME_LAYOUT_STYLE] = (preset.forceHomeLayoutStyle ?: HomeLayoutStyle.GRID).name
        preset.homeLayoutAppCount?.let { p[Keys.HOME_LAYOUT_COUNT] = it.coerceIn(3, 12) }
        preset.homeListShowIcons?.let { p[Keys.HOME_LIST_ICONS] = it }
        p[Keys.DRAWER_LAYOUT] = (preset.drawerLayout ?: DrawerLayout.KORE).name
        p[Keys.DRAWER_STYLE] = (preset.drawerStyle ?: DrawerStyle.BOTTOM).name
        // Presets without an explicit value enable the drawer; the built-in default keeps the
        // stored choice and falls back to enabled.
        p[Keys.DRAWER_ENABLED] = preset.drawerEnabled
            ?: if (preset.id == "default") p[Keys.DRAWER_ENABLED] ?: true else true

        // Labels are shown on home and hidden in the dock for every preset, the same pair
        // migrateV31VisualDefaults writes.
        p[Keys.SHOW_LABELS] = true
        p[Keys.DOCK_LABELS_HIDDEN] = true

        // Example: an iconScale of 1.2 is stored as 1.00 on the general, home and drawer scales; a
        // preset with no iconScale leaves all three as they were.
        val previewScale = preset.iconScale
        if (previewScale != null) {
            val clamped = previewScale.coerceIn(ICON_SCALE_MIN, ICON_SCALE_MAX)
            p[Keys.ICON_SCALE] = clamped
            p[Keys.HOME_ICON_SCALE] = clamped
            p[Keys.DRAWER_ICON_SCALE] = clamped
        }
        // 0xFFFFFFFFUL.toLong() is 4294967295, the same Long as the 0xFFFFFFFFL used by
        // migrateV37AppearanceDefaults; both label colors are reset whatever the preset holds.
        p[Keys.HOME_LABEL_COLOR] = 0xFFFFFFFFUL.toLong()
        p[Keys.DRAWER_LABEL_COLOR] = 0xFFFFFFFFUL.toLong()

        // A preset that names a clock shows it; otherwise the explicit clockHidden decides.
        p[Keys.CLOCK_HIDDEN] = preset.clockHidden ?: preset.forceClock?.not() ?: false
        // 0.05 when the preset has none, the value migrateV38IconMetrics also writes; 0.5 would be
        // stored as 0.35.
        p[Keys.ICON_PADDING] = (preset.iconPadding ?: 0.05f).coerceIn(0f, 0.35f)

        p[Keys.LIQUID_GLASS_REFLECT] = (preset.liquidGlassReflection ?: 0.25f).coerceIn(0f, 1f)
        // Preset-shipped icon backdrop, NONE when the preset has none.
        p[Keys.ICON_BACKDROP] = (preset.iconBackdrop ?: IconBackdrop.NONE).name
        // Flat surfaces: an explicit per-preset value, else follows the preset's dynamic flag.
        p[Keys.FLAT_SURFACES] = preset.flatSurfaces ?: preset.dynamic
        // Liquid glass and the home battery widget go off unless the preset turns them on.
        p[Keys.LIQUID_GLASS] = preset.liquidGlass ?: false
        p[Keys.HOME_BATTERY_WIDGET] = preset.homeBatteryWidget ?: false

        // A solid color takes precedence, so the built-in wallpaper is ignored whenever
        // forceBackdropColor is set. With a LOCK-only target the home background keys are left
        // untouched.
        val solid = preset.forceBackdropColor
        // HOME and BOTH reach this block; a LOCK target skips it.
        if (wallpaperTarget != WallpaperTarget.LOCK) {
            if (solid != null) {
                // The solid branch also zeroes the dim and leaves BACKGROUND_SOURCE as it was
                // stored.
                p[Keys.BACKGROUND_TYPE] = BackgroundType.SOLID.name
                p[Keys.BACKGROUND_SOLID_COLOR] = solid
                p[Keys.BACKGROUND_DIM] = 0f
            } else {
                // Built-in backdrop: point the background source at the built-in image.
                preset.wallpaperAsset?.let {
                    // With neither a solid color nor an asset, the home background keys stay as
                    // they were.
                    p[Keys.BACKGROUND_TYPE] = BackgroundType.IMAGE.name
                    p[Keys.BACKGROUND_SOURCE] = "${LauncherSettings.BUILTIN_PREFIX}$it"
                }
            }
        }
    }

    /** Clears the dock background image. */
    suspend fun clearDockBackgroundImage() = edit {
        // The key is set to "" rather than removed; the copied file stays in filesDir/dock until
        // the next dock import empties that folder.
        it[Keys.DOCK_BG_IMAGE] = ""
    }

    // ── Backup ───────────────────────────────────────────────────────────

    /** Every stored setting as backup JSON (see [prefsToJson]). */
    suspend fun dumpPrefs(): JSONObject = prefsToJson(context.settingsDataStore.safeData.first())

    /**
     * Writes every typed entry of a [dumpPrefs] object into the store in one edit, each under the
     * type it was saved with. Keys the backup doesn't hold keep their current value.
     */
    suspend fun loadPrefs(json: JSONObject): Preferences =
        context.settingsDataStore.edit { it.loadPrefs(json) }

    // ── Imports ──────────────────────────────────────────────────────────

    private suspend fun copyToInternal(uri: Uri, prefix: String): String? = withContext(Dispatchers.IO) {
        // runCatching turns any failure, including the require below, into a null result, so
        // callers see either a path or null.
        runCatching {
            // One "backgrounds" folder holds both image and video copies, so importing a video
            // also deletes the previously copied image.
            val dir = File(context.filesDir, "backgrounds").also { it.mkdirs() }
            // The timestamp gives each pick a path different from the ones already there.
            val out = File(dir, "${prefix}_${System.currentTimeMillis()}")
            // openInputStream may return null; require then throws inside runCatching and the
            // result is null.
            context.contentResolver.openInputStream(uri).use { input ->
                require(input != null) { "Unable to open picked media" }
                // use closes both streams even when the copy throws partway.
                out.outputStream().use { input.copyTo(it) }
            }
            // After a successful copy, clears every other file in the folder, whatever its
            // prefix, so only the newest picked background is kept on disk.
            dir.listFiles()?.filter { it != out }?.forEach { it.delete() }
            // Example: the prefix "bg_image" gives a path ending in
            // /backgrounds/bg_image_<millis>.
            out.absolutePath
        }.getOrNull()
    }

    /** Copy a picked image with [copyToInternal] and apply it as the image background; false if the copy fails. */
    suspend fun importBackgroundImage(uri: Uri): Boolean {
        val path = copyToInternal(uri, "bg_image") ?: return false
        setImageBackground("file://$path")
        return true
    }

    /**
     * Same flow as importBackgroundImage with the "bg_video" prefix, switching BACKGROUND_TYPE to
     * VIDEO in the same edit as the source.
     */
    suspend fun importBackgroundVideo(uri: Uri): Boolean {
        val path = copyToInternal(uri, prefix = "bg_video") ?: return false
        setVideoBackground("file://$path")
        return true
    }

    // Copies a picked image into filesDir/[dirName], keeping only the newest; null on failure.
    private suspend fun copyPickedImage(uri: Uri, dirName: String): File? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; any failure, including a null stream, makes the result null.
        runCatching {
            val dir = File(context.filesDir, dirName)
            dir.mkdirs()
            // The folder is emptied before the copy starts, so after a failed copy it holds no
            // file, or a partly written one.
            dir.listFiles()?.forEach(File::delete)
            // removeSuffix yields the name stem: "dock" makes dock_bg_<millis> and "drawer_bg"
            // makes drawer_bg_<millis>.
            val file = File(dir, "${dirName.removeSuffix("_bg")}_bg_${System.currentTimeMillis()}")
            context.contentResolver.openInputStream(uri).use { input ->
                requireNotNull(input) { "Unable to open picked image" }
                FileOutputStream(file).use(input::copyTo)
            }
            file
        }.getOrNull()
    }

    suspend fun importDockBackgroundImage(uri: Uri): Boolean {
        // The stored path changes only after the copy has finished.
        val file = copyPickedImage(uri, "dock") ?: return false
        // A single-key write; because the path carries a timestamp it normally differs from the
        // stored one, so a new dock image is listed in recent changes.
        edit { it[Keys.DOCK_BG_IMAGE] = "file://${file.absolutePath}" }
        return true
    }

    suspend fun importDrawerBackgroundImage(uri: Uri): Boolean {
        // Path and IMAGE mode go into one edit; if the mode was already IMAGE only the path
        // changes and the edit is recorded.
        val file = copyPickedImage(uri, "drawer_bg") ?: return false
        edit {
            it[Keys.DRAWER_BG_IMAGE] = "file://${file.absolutePath}"
            // A picked image also switches the drawer to image mode.
            it[Keys.DRAWER_BG_MODE] = DrawerBackgroundMode.IMAGE.name
        }
        return true
    }

    /**
     * Copies a picked TTF/OTF into filesDir/fonts and selects it: the path and the IMPORTED choice
     * are written in one edit, so the imported font takes effect at once.
     */
    suspend fun importFont(uri: Uri): Boolean {
        // The copy runs on the IO dispatcher and any failure yields null, which returns false
        // before any preference is written.
        val path = withContext(Dispatchers.IO) {
            runCatching {
                val dir = File(context.filesDir, "fonts")
                dir.mkdirs()
                // Each import gets a fresh custom_<millis>.ttf name whatever the source format,
                // and earlier files in the folder are kept.
                val out = File(dir, "custom_${System.currentTimeMillis()}.ttf")
                context.contentResolver.openInputStream(uri).use { input ->
                    requireNotNull(input) { "Unable to open font" }
                    FileOutputStream(out).use(input::copyTo)
                }
                out.absolutePath
            }.getOrNull()
        } ?: return false
        // Writes FONT_PATH and FONT_CHOICE together; a first import changes both and is not
        // listed, while a later one with FONT_CHOICE already "IMPORTED" changes only the path and
        // is.
        edit { importFontPrefs(path, it) }
        return true
    }

    // ── Background colour and luminance ──────────────────────────────────

    suspend fun backgroundColor(type: BackgroundType, source: String): Int =
        withContext(Dispatchers.IO) {
            // Only IMAGE backgrounds are sampled; every other type, and an image
            // BitmapDecode.averageColor can't read, yields the fixed fallback 0xFF07070C.
            if (type != BackgroundType.IMAGE) 0xFF07070C.toInt()
            else BitmapDecode.averageColor(source.removePrefix("file://"))
                ?: 0xFF07070C.toInt()
        }

    /**
     * Mean perceived luminance (0..1) of an image background.
     * Null for non-image backgrounds or when the image can't be decoded.
     */
    suspend fun backgroundLuminance(type: BackgroundType, source: String): Float? =
        withContext(Dispatchers.IO) {
            if (type != BackgroundType.IMAGE) null
            else try {
                // Asks BitmapDecode for a 64 by 64 target, recycles the bitmap right after
                // sampling, and turns any throwable, including out-of-memory errors, into null.
                BitmapDecode.fromFile(source.removePrefix("file://"), 64, 64)?.let { bmp ->
                    meanLuminance(bmp).also { bmp.recycle() }
                }
            } catch (t: Throwable) { null }
        }

    // ── Wallpaper luminance ─────────────────────────────────────────────
    private fun wallpaperLuminance(c: Int): Double =
        ((c shr 16) and 0xFF) / 255.0 * 0.299 + ((c shr 8) and 0xFF) / 255.0 * 0.587 + (c and 0xFF) / 255.0 * 0.114

    /**
     * Luminance (0..1) of the system (home) wallpaper, read through
     * [WallpaperManager.getWallpaperColors]. On API 31+ a wallpaper that
     * reports it supports dark text counts as 0.85; otherwise the result is
     * the mean luminance of its primary/secondary/tertiary colors.
     * Null on failure.
     */
    internal fun systemWallpaperLuminance(): Float? = try {
        // Every WallpaperManager call sits inside the try, so any thrown exception gives null
        // rather than reaching the caller.
        val wm = WallpaperManager.getInstance(context)
        val wc = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
        if (wc == null) null
        else if (Build.VERSION.SDK_INT >= 31 &&
            (wc.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0) 0.85f
        else {
            // primaryColor is always added, so the list holds one to three colors. Example: a
            // white primary (1.0) and a black secondary (0.0) give (1.0 + 0.0) / 2 = 0.5.
            val colors = listOfNotNull(
                wc.primaryColor.toArgb(),
                wc.secondaryColor?.toArgb(),
                wc.tertiaryColor?.toArgb()
            )
            if (colors.isEmpty()) null
            else colors.sumOf { wallpaperLuminance(it) }.let { (it / colors.size).toFloat() }
        }
    } catch (t: Throwable) { null }

    /**
     * Mean luminance of a video's first frame, read with MediaMetadataRetriever.
     * Falls back to [systemWallpaperLuminance] when no frame can be read.
     */
    internal fun videoLuminance(source: String): Float? {
        // The retriever is released in finally on every path, including a failed setDataSource.
        val mmr = MediaMetadataRetriever()
        return try {
            when {
                source.startsWith("file://") -> mmr.setDataSource(Uri.parse(source).path)
                source.startsWith("content://") -> mmr.setDataSource(context, Uri.parse(source))
                else -> mmr.setDataSource(source)
            }
            // API 27 and later ask for a 64×64 frame at the sync frame closest to time 0; older
            // releases fetch the full-size frame at time 0.
            val frame = if (Build.VERSION.SDK_INT >= 27)
                mmr.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 64, 64)
            else mmr.getFrameAtTime(0)
            // A null frame, a thrown error or an empty bitmap all make the try yield null, and the
            // elvis operator after finally then falls back to the system wallpaper's luminance.
            frame?.let { bmp -> meanLuminance(bmp).also { bmp.recycle() } }
        } catch (t: Throwable) {
            null
        } finally {
            try { mmr.release() } catch (t: Throwable) { /* ignore */ }
        } ?: systemWallpaperLuminance()
    }

    // ── System wallpaper ─────────────────────────────────────────────────
    /**
     * Set the system wallpaper from an app source (builtin/file/content/path).
     * [target] picks home / lock / both. The image is decoded on
     * Dispatchers.IO and scaled down to the desired wallpaper size.
     */
    suspend fun applySystemWallpaper(source: String, target: WallpaperTarget): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching {
            val wm = WallpaperManager.getInstance(context)
            // Target size: the desired wallpaper size (or twice the screen width), capped at 2880px.
            val m = context.resources.displayMetrics
            // Example: with desiredMinimumWidth 0 on a 1080-pixel-wide screen the width is 2160; a
            // desired width of 4000 is capped at 2880.
            val preferredW = (wm.desiredMinimumWidth.takeIf { it > 0 } ?: (m.widthPixels * 2)).coerceAtMost(2880)
            // Height falls back to the screen height itself, not twice it, and is also capped at
            // 2880.
            val preferredH = (wm.desiredMinimumHeight.takeIf { it > 0 } ?: m.heightPixels).coerceAtMost(2880)
            var bmp = when {
                source.startsWith("builtin:") -> {
                    // An unknown builtin: source gives a null id and so no bitmap.
                    val id = BuiltInWallpapers.resForSource(source)
                    id?.let { BitmapDecode.fromResource(context.resources, it, preferredW, preferredH) }
                }
                source.startsWith("file://") -> Uri.parse(source).path?.let { BitmapDecode.fromFile(it, preferredW, preferredH) }
                source.startsWith("content://") -> BitmapDecode.fromStream(preferredW, preferredH) {
                    context.contentResolver.openInputStream(Uri.parse(source))
                }
                else -> BitmapDecode.fromFile(source, preferredW, preferredH)
            } ?: return@runCatching

            // Taking the larger ratio keeps both sides at or above the preferred size. Example: a
            // 4000×4000 bitmap with a preferred 2000×1500 gives max(0.5, 0.375) = 0.5 and becomes
            // 2000×2000.
            val scale = maxOf(preferredW / bmp.width.toFloat(), preferredH / bmp.height.toFloat())
            // Only shrinking happens; a bitmap already at or below the target keeps its size, and
            // createScaledBitmap with filter true smooths the reduced copy.
            if (scale < 1f) {
                val w = (bmp.width * scale).toInt().coerceAtLeast(1)
                val h = (bmp.height * scale).toInt().coerceAtLeast(1)
                bmp = Bitmap.createScaledBitmap(bmp, w, h, true)
            }

            // A failure on one target does not stop the other; the first failure is rethrown
            // afterwards so the Result reports it.
            var failure: Throwable? = null
            // A null crop hint uses the whole bitmap and true allows backup; HOME writes only
            // FLAG_SYSTEM, LOCK only FLAG_LOCK, and BOTH writes both in turn.
            if (target != WallpaperTarget.LOCK) { try { wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM) } catch (t: Throwable) { failure = t } }
            if (target != WallpaperTarget.HOME) { try { wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK) } catch (t: Throwable) { if (failure == null) failure = t } }
            if (failure != null) throw failure
        } }

    // A small HSV histogram over a coarse pixel sample: 24 hue bins, each
    // weighted by sum(S*V) over pixels with S and V above 0.2, so saturated,
    // bright pixels dominate the low-value neutrals. If no bin collected
    // anything, fall back to the average colour of all sampled pixels. Returns
    // null when the bitmap has no pixels at all.
    internal fun dominantVibrantColor(bmp: Bitmap): Int? {
        // Four parallel arrays index the same 24 hue bins of 15 degrees each: summed S·V weight,
        // summed S, summed V and pixel count.
        val weight = DoubleArray(24)
        val sumS = DoubleArray(24)
        val sumV = DoubleArray(24)
        val freq = IntArray(24)
        var rawR = 0.0; var rawG = 0.0; var rawB = 0.0
        var rawN = 0
        val hsv = FloatArray(3)
        // About 32 samples per side: a 100×50 bitmap steps by 3 across and 1 down, reading 34
        // columns by 50 rows; any side shorter than 32 pixels is read at every pixel.
        val stepX = (bmp.width / 32).coerceAtLeast(1)
        val stepY = (bmp.height / 32).coerceAtLeast(1)
        var x = 0
        while (x < bmp.width) {
            var y = 0
            while (y < bmp.height) {
                // Alpha is not read, so transparent pixels count by their RGB values.
                val p = bmp.getPixel(x, y)
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                Color.RGBToHSV(r, g, b, hsv)
                // Every sampled pixel feeds the plain RGB average used as the fallback, whatever
                // its saturation.
                rawR += r; rawG += g; rawB += b; rawN++
                if (hsv[1] > 0.20f && hsv[2] > 0.20f) {
                    // Hue 200° maps to bin 13 (200 / 360 × 24 = 13.3); the clamp keeps the index
                    // within 0..23.
                    val bin = (hsv[0] / 360f * 24).toInt().coerceIn(0, 23)
                    weight[bin] += hsv[1] * hsv[2]
                    sumS[bin] += hsv[1]
                    sumV[bin] += hsv[2]
                    freq[bin]++
                }
                y += stepY
            }
            x += stepX
        }
        // best stays -1 when no bin gained weight, as in a grayscale image, which leads to the RGB
        // average below.
        var best = -1
        var bestW = 0.0
        for (i in 0 until 24) if (weight[i] > bestW) { bestW = weight[i]; best = i }
        if (best >= 0 && freq[best] > 0) {
            // The hue is the bin centre, so bin 13 returns 202.5°; mean saturation and value are
            // pulled into 0.40..0.90 and 0.55..0.95, so a bin averaging S = 0.3 comes back at 0.4.
            return Color.HSVToColor(
                floatArrayOf(
                    (best + 0.5f) / 24f * 360f,
                    ((sumS[best] / freq[best]).toFloat()).coerceIn(0.40f, 0.90f),
                    ((sumV[best] / freq[best]).toFloat()).coerceIn(0.55f, 0.95f)
                )
            )
        }
        // Integer conversion truncates each averaged channel.
        if (rawN > 0) return Color.rgb((rawR / rawN).toInt(), (rawG / rawN).toInt(), (rawB / rawN).toInt())
        return null
    }

    // Mean luminance [0..1] of a bitmap over a coarse sample grid. Returns null
    // when there are no pixels.
    private fun meanLuminance(bmp: Bitmap): Float? {
        // Uses the same Rec. 601 luma weights as wallpaperLuminance on a roughly 24×24 grid: a
        // pure red pixel scores 0.299 and white scores 1.0.
        var sum = 0.0
        var n = 0
        val stepX = (bmp.width / 24).coerceAtLeast(1)
        val stepY = (bmp.height / 24).coerceAtLeast(1)
        var x = 0
        while (x < bmp.width) {
            var y = 0
            while (y < bmp.height) {
                val p = bmp.getPixel(x, y)
                val r = ((p shr 16) and 0xFF) / 255.0
                val g = ((p shr 8) and 0xFF) / 255.0
                val b = (p and 0xFF) / 255.0
                sum += 0.299 * r + 0.587 * g + 0.114 * b
                n++
                y += stepY
            }
            x += stepX
        }
        // n stays 0 only for a bitmap with zero width or height, which gives null.
        return if (n > 0) (sum / n).toFloat() else null
    }

    /**
     * Holds up to 32 package names with their last alert time, in memory only: entries are lost
     * when the repository is recreated, and adding a 33rd evicts the least recently used, which
     * then alerts again as if never seen.
     */
    private val coldSignalClose = android.util.LruCache<String, Long>(32)
    /**
     * Only reads the cache, and reading counts as a use in the LRU order; the caller has to call
     * markAlertedCloseSignal for the hour to start, and an unseen package has lastTime 0, so it
     * alerts at once.
     */
    fun shouldAlertCloseSignal(packageName: String): Boolean {
        val lastTime = coldSignalClose.get(packageName) ?: 0L
        val now = System.currentTimeMillis()
        // Strictly more than 3,600,000 ms must pass: exactly one hour after marking, it still
        // returns false.
        return (now - lastTime) > (60 * 60 * 1000L) // 1 Hour
    }
    /**
     * Overwrites any earlier time for the package, restarting its hour.
     */
    fun markAlertedCloseSignal(packageName: String) {
        coldSignalClose.put(packageName, System.currentTimeMillis())
    }

    /**
     * The companion functions take MutablePreferences so they can run inside a single edit; they
     * are private and reached only through the matching instance methods.
     */
    companion object {
        private fun importFontPrefs(path: String, p: MutablePreferences) {
            p[Keys.FONT_PATH] = path
            // Stored as a raw string, the same form setFontChoice writes with choice.name.
            p[Keys.FONT_CHOICE] = "IMPORTED"
        }

        // Switch the drawer animation to Morph once, then leave later choices alone.
        private fun migrateMorphDrawerDefault(p: MutablePreferences) {
            // != true treats a missing flag as not yet migrated; once it has run, a later
            // setDrawerAnimation choice is never overwritten.
            if (p[Keys.MORPH_DRAWER_MIGRATED] != true) {
                p[Keys.DRAWER_ANIM] = "MORPH"
                p[Keys.MORPH_DRAWER_MIGRATED] = true
            }
        }

        // Enable the Pixel drawer once, without disturbing the user's theme
        // preference.
        private fun migratePixelDrawerDefaultOn(p: MutablePreferences) {
            if (p[Keys.PIXEL_DRAWER_MIGRATED] != true) {
                // Only PIXEL_DRAWER is forced on; PIXEL_DRAWER_LAYOUT keeps its stored value.
                p[Keys.PIXEL_DRAWER] = true
                p[Keys.PIXEL_DRAWER_MIGRATED] = true
            }
        }

        // Once: dark theme, labels shown, dock labels hidden, rounded-square icons
        // and a 70% icon scale on every surface.
        private fun migrateV31VisualDefaults(p: MutablePreferences) {
            if (p[Keys.V31_VISUAL_DEFAULTS_MIGRATED] != true) {
                // The strings equal ThemeMode.DARK.name and IconShape.ROUNDED_SQUARE.name, the
                // form the enum setters store.
                p[Keys.THEME_MODE] = "DARK"
                p[Keys.SHOW_LABELS] = true
                p[Keys.DOCK_LABELS_HIDDEN] = true
                p[Keys.ICON_SHAPE] = "ROUNDED_SQUARE"
                p[Keys.ICON_SCALE] = 0.7f
                p[Keys.HOME_ICON_SCALE] = 0.7f
                p[Keys.DRAWER_ICON_SCALE] = 0.7f
                p[Keys.V31_VISUAL_DEFAULTS_MIGRATED] = true
            }
        }

        // Once: set the icon scales to 70% and give unset (0) home/drawer label
        // colours opaque white.
        private fun migrateV37AppearanceDefaults(p: MutablePreferences) {
            if (p[Keys.V37_APPEARANCE_DEFAULTS_MIGRATED] != true) {
                // The three scales are overwritten unconditionally, unlike the label colors, which
                // change only when missing or 0.
                p[Keys.ICON_SCALE] = 0.7f
                p[Keys.HOME_ICON_SCALE] = 0.7f
                p[Keys.DRAWER_ICON_SCALE] = 0.7f
                // Example: a stored 0 or no entry becomes 0xFFFFFFFFL; any other value, even
                // 0x00FFFFFF, is kept.
                if ((p[Keys.HOME_LABEL_COLOR] ?: 0L) == 0L) {
                    p[Keys.HOME_LABEL_COLOR] = 0xFFFFFFFFL
                }
                if ((p[Keys.DRAWER_LABEL_COLOR] ?: 0L) == 0L) {
                    p[Keys.DRAWER_LABEL_COLOR] = 0xFFFFFFFFL
                }
                p[Keys.V37_APPEARANCE_DEFAULTS_MIGRATED] = true
            }
        }

        // Once: set icon padding to 5% when it is unset or at 10%, and reset any
        // icon scale outside 10%..100% to 70%. Scales inside that range are kept.
        private fun migrateV38IconMetrics(p: MutablePreferences) {
            if (p[Keys.V38_ICON_METRICS_MIGRATED] == true) return
            val storedPadding = p[Keys.ICON_PADDING]
            // Within 0.001 of 0.10 counts as 10%: 0.1005 becomes 0.05, while 0.12 or 0.02 is kept.
            if (storedPadding == null || abs(storedPadding - 0.10f) < 0.001f) {
                p[Keys.ICON_PADDING] = 0.05f
            }
            for (key in listOf(Keys.ICON_SCALE, Keys.HOME_ICON_SCALE, Keys.DRAWER_ICON_SCALE)) {
                val value = p[key]
                // A missing scale stays missing; 0.05 or 1.2 becomes 0.70, and 0.5 is kept.
                if (value != null && (value < 0.10f || value > 1.00f)) p[key] = 0.70f
            }
            p[Keys.V38_ICON_METRICS_MIGRATED] = true
        }

        // Count drawer opens until the haptic prompt is marked done.
        private fun recordDrawerOpen(p: MutablePreferences) {
            // Once the prompt is done the count stops growing but keeps its last value.
            if (p[Keys.DRAWER_HAPTIC_PROMPT_DONE] == true) return
            // A missing count starts at 0, so the first open stores 1.
            val opens = (p[Keys.DRAWER_OPEN_COUNT] ?: 0) + 1
            p[Keys.DRAWER_OPEN_COUNT] = opens
        }
    }
}
