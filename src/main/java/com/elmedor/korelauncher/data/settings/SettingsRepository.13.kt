package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey as booleanKey
import androidx.datastore.preferences.core.floatPreferencesKey as floatKey
import androidx.datastore.preferences.core.intPreferencesKey as intKey
import androidx.datastore.preferences.core.longPreferencesKey as longKey
import androidx.datastore.preferences.core.stringPreferencesKey as stringKey

// Typed DataStore preference keys for each stored setting.
class SettingsRepository {

    /**
     * Private, so these keys are reachable only through this repository and callers never build
     * their own. Each string below is the stored identity of a setting. Renaming the Kotlin
     * property is harmless, but changing the string orphans every value already written under the
     * old name.
     */
    private object Keys {
        /**
         * Names must stay unique across this object. Two keys with the same string read and write
         * the same stored entry, and if their types differ, reading the entry as the other type
         * fails with a cast error. Only this key spells out its type; the rest infer it from the
         * key builder.
         */
        val NOCTAVIA_CARD_APPS: Preferences.Key<String> = stringKey("noctavia_card_apps")
        val SNAP_TO_GRID = booleanKey("snap_to_grid")      // align scattered-layout icons to a grid on release
        val DAYCUT_HOME = booleanKey("daycut_home")            // morph the home screen's colours with the day's cycle
        val SCENIC_HOME = booleanKey("scenic_home")            // rising particles + breathing icons on the home screen
        val SEARCH_ICON_HIDDEN = booleanKey("search_icon_hidden") // hide the search pill on the home screen
        val PAGE_DOTS_HIDDEN = booleanKey("page_dots_hidden")  // hide the home page-indicator dots
        val CATEGORY_RAIL = stringKey("category_rail")        // off / top / bottom — home category jump rail
        // Profile header shown above the home-mode picker.
        val PROFILE_NAME = stringKey("profile_name")          // custom name
        val PROFILE_SUBTITLE = stringKey("profile_subtitle")
        val PROFILE_LOCATION = stringKey("profile_location")
        val PROFILE_AVATAR = stringKey("profile_avatar")
        // Focus (zen) mode + focus hours.
        val ZEN_ENABLED = booleanKey("zen_enabled")
        val FOCUS_ENABLED = booleanKey("focus_enabled")
        /**
         * Both ends are plain Ints with no range or ordering enforced here, so start may be equal
         * to or later than end.
         */
        val FOCUS_START = intKey("focus_start")
        val FOCUS_END = intKey("focus_end")
        val BADGES_ENABLED = booleanKey("badges_enabled")
        val BADGE_STYLE = stringKey("badge_style") // "dot" | "count" | "ring"
        val FOLDER_COLOR = stringKey("folder_color")
        val FOLDER_OPEN_STYLE = stringKey("folder_open_style") // bloom / slide / wheel / grid / pop
        val PAGE_TRANSITION = stringKey("page_transition") // "off" / "slide" / "depth" / "fan"
        val TOOLTIP_FROSTED = booleanKey("tooltip_frosted")
        val BENTO_ENABLED = booleanKey("bento_enabled")
        // Theme + appearance
        val DYNAMIC_COLOR = booleanKey("dynamic_color")
        val THEME_ID = stringKey("theme_id")
        val ICON_PACK = stringKey("icon_pack")
        val FONT_CHOICE = stringKey("font_choice")   // noctavia / inter / roboto / mono / serif / custom
        val FONT_PATH = stringKey("font_path")       // absolute file path (custom)
        val FONT_SCALE = floatKey("font_scale")
        val CLOCK_SIZE = stringKey("clock_size")     // large / medium / small
        val CLOCK_ALIGN = stringKey("clock_align")   // start / center / end
        val CLOCK_HOUR_FORMAT = stringKey("clock_hour_format") // "12" | "24" | "" (system)
        val CLOCK_HIDDEN = booleanKey("clock_hidden")
        val CLOCK_SCALE = floatKey("clock_scale")    // size multiplier
        val NATIVE_CLOCK_SCALE = floatKey("native_clock_scale") // padded wrapper scale for framework clocks
        val NATIVE_CLOCK_REMOVE_BACKGROUND = booleanKey("native_clock_remove_background")
        val CLOCK_STYLE = stringKey("clock_style")   // "digital" | "analog" | "fluid"
        val CLOCK_SHOW_DATE = booleanKey("clock_show_date")
        val CLOCK_SHOW_BATTERY = booleanKey("clock_show_battery")
        val CLOCK_COLOR_FROM_WALLPAPER = booleanKey("clock_color_from_wallpaper")
        val SCHEDULE_DARK_START = intKey("schedule_dark_start")
        val SCHEDULE_DARK_END = intKey("schedule_dark_end")
        val IMMERSIVE_MODE = booleanKey("immersive_mode")
        // Status bar.
        val STATUS_BAR_ENABLED = booleanKey("status_bar_enabled")
        val STATUS_BAR_BATTERY_STYLE = stringKey("status_bar_battery_style") // line / wave
        val STATUS_BAR_BATTERY_PERCENT = booleanKey("status_bar_battery_percent")
        // "Network state" drives it per-transport.
        val STATUS_BAR_WIFI = booleanKey("status_bar_wifi")
        val STATUS_BAR_CELLULAR = booleanKey("status_bar_cellular")
        // Guided first-run home tour — next step to show.
        val HOME_TOUR_STEP = intKey("home_tour_step")
        val STATUS_BAR_BACKGROUND = booleanKey("status_bar_background") // draw its own translucent background
        val STATUS_BAR_BACKGROUND_OPACITY = floatKey("status_bar_background_opacity")
        val STATUS_BAR_DATE = booleanKey("status_bar_date")          // append the date after the time
        val STATUS_BAR_SECONDS = booleanKey("status_bar_seconds")    // show seconds in the status-bar clock
        val STATUS_BAR_SCALE = floatKey("status_bar_scale") // text size multiplier
        val BLUR_SCROLL_EDGES = booleanKey("blur_scroll_edges")   // soft-edges all scrollable content
        val STATUS_BAR_NOTIFICATIONS = booleanKey("status_bar_notifications")   // show the active notifications as status-bar icons
        val STATUS_BAR_NOTIFICATION_STYLE = stringKey("status_bar_notification_style") // "icons" | "count"
        // Wallpaper visual enhancements — applied to the home wallpaper image itself.
        val WALLPAPER_ZOOM = floatKey("wallpaper_zoom")
        val WALLPAPER_PARALLAX = booleanKey("wallpaper_parallax") // near images (folders) move more than far (wallpaper) on home swipes
        val WALLPAPER_BREATHING = booleanKey("wallpaper_breathing") // slow pulse + drift for video wallpapers' static frame
        val WALLPAPER_UNLOCK_ZOOM = booleanKey("wallpaper_unlock_zoom") // zoom the wallpaper on each lock→unlock transition
        // Swipe-down: a vertical swipe opens the drawer or notifications.
        val SWIPE_DOWN_ENABLED = booleanKey("swipe_down_enabled")
        val SWIPE_DOWN_AREA = floatKey("swipe_down_area")
        val SWIPE_DOWN_SENSITIVITY = floatKey("swipe_down_sensitivity")
        // Backend island: a glassy pill floating over launcher content.
        val ISLAND_ENABLED = booleanKey("island_enabled")
        val ISLAND_SCALE = floatKey("island_scale")          // island scale
        val ISLAND_WIDTH_SCALE = floatKey("island_width_scale")
        val ISLAND_HEIGHT_SCALE = floatKey("island_height_scale")
        val ISLAND_OFFSET_X = floatKey("island_offset_x")
        val ISLAND_OFFSET_Y = floatKey("island_offset_y")
        val ISLAND_NOTCH = booleanKey("island_notch")        // opaque black notch-window pill
        val ISLAND_FROSTED = booleanKey("island_frosted")
        val ISLAND_AUTOHIDE = booleanKey("island_autohide")
        val ISLAND_ANIM = stringKey("island_anim")           // glide / pop / expand
        // How an app/shortcut visually opens from the home screen —
        // slide (genie) | burst | melt | zoom (warp) | stack (cascade).
        val APP_OPEN_ANIM = stringKey("app_open_anim")
        val REMOVAL_ANIM = stringKey("removal_anim")          // how an icon leaves — evaporate/shatter/fold/implode
        val FOLDER_ANIM = stringKey("folder_anim")            // how folder icons animate — spin/orbit/pulse/float
        val SWAP_ANIM = stringKey("swap_anim")                // how icon positions glide — ease/bounce/snap/spring
        val DOCK_MAGNIFY = booleanKey("dock_magnify")          // recede/brighten the background while a folder/drawer is open
        val IDLE_SHIMMER = booleanKey("idle_shimmer")         // a slow light-sweep across a frequently-seen app's icon when the screen is idle
        val ICON_RAIN = booleanKey("icon_rain")               // the whole grid erupts as a gravity rain when an app is opened
        val GRAVITY_WELL = booleanKey("gravity_well")         // icons stream toward your touch while the edit overlay is open
        /**
         * The property and stored name differ here ("neon_drag_trail"), as they also do for
         * SEISMIC_WAVE, CONSTELLATION, DRAWER_DEPTH, DRAWER_TABSLAM, DOUBLE_TAP, RATE_DONE and
         * WIDGET_MONO. Go by the string, not the property name, when reading or migrating stored
         * data.
         */
        val NEON_TRAIL = booleanKey("neon_drag_trail")
        val SEISMIC_WAVE = booleanKey("tap_seismic_wave")
        // Rare ambient effects.
        val QUANTUM_TUNNEL = booleanKey("quantum_tunnel")
        // Weather-matched particles over the clock.
        val WEATHER_ICONS = booleanKey("weather_icons")
        val UNUSED_DUST = booleanKey("unused_dust")           // view-fade icons the longer you ignore them
        val FORCESTOP_FRACTURE = booleanKey("forcestop_fracture") // stopped apps render cracked/greyed for the hour after force-stop
        val CONSTELLATION = booleanKey("constellation_idle")      // icons drift to constellation shapes when left idle
        // App drawer (dedicated app page + search): the pop-over gets wake-on-
        // scroll, a choice of open animation (zoom/unfurl), and depth layering.
        val DRAWER_WAKE = booleanKey("drawer_wake")
        val DRAWER_ANIM = stringKey("drawer_anim")            // zoom | unfurl
        val DRAWER_DEPTH = booleanKey("drawer_depth_layers")
        // Bold tab-switch pushes for the drawer + private space.
        val DRAWER_TABSLAM = booleanKey("drawer_tab_slam")
        // Master switch for drawer tabs.
        val DRAWER_TABS_ENABLED = booleanKey("drawer_tabs_enabled")
        val ONBOARDING_DONE = booleanKey("onboarding_done")
        val APP_LANGUAGE = stringKey("app_language")           // BCP-47 tag, or "" = system default
        val LAST_CHANGELOG = intKey("last_changelog")          // last launched versionCode — drives the "what's new" sheet
        val A11Y_DISCLOSURE_SHOWN = booleanKey("a11y_disclosure_shown") // first-run accessibility-permission disclosure shown once
        val FLAT_SURFACES = booleanKey("flat_surfaces")
        val BLUR_STYLE = stringKey("blur_style") // "frost" / "gaussian" / "smoke"
        val BLUR_INTENSITY = floatKey("blur_intensity")   // 0..1
        val GLASS_OPACITY = floatKey("glass_opacity")     // 0..1
        val PERFORMANCE_MODE = stringKey("performance_mode") // high / balanced / battery
        val HOME_LAYOUT_STYLE = stringKey("home_layout_style") // grid / list
        val HOME_LIST_ICONS = booleanKey("home_list_icons")    // icon column in the list layout
        // Align the home list + app drawer to the end (right) edge instead of
        // the default start — icon + text both mirror with it.
        val HOME_LIST_ALIGN_END = booleanKey("home_list_align_end")
        // Homescreen icon layout by grid count — ONE layout for portrait AND landscape.
        val HOME_LAYOUT_COUNT = intKey("home_layout_count")
        // Widget surfaces.
        val WIDGET_BLUR = booleanKey("widget_blur")
        val WIDGET_OPACITY = floatKey("widget_opacity")
        val WIDGET_CORNER = floatKey("widget_corner")
        val WIDGET_MONO = booleanKey("widget_monochrome")
        val WIDGET_DETAIL = booleanKey("widget_detail")
        // "Enjoying the launcher?" rate prompt — change count + next-eligible time.
        val SETTINGS_CHANGE_COUNT = intKey("settings_change_count")
        /**
         * Long, because millisecond values pass Int.MAX_VALUE (2,147,483,647 ms) after about 24.8
         * days, so a point in time held in milliseconds would overflow an Int.
         */
        val RATE_NEXT_MILLIS = longKey("rate_next_millis")
        val RATE_DONE = booleanKey("rate_prompt_done")
        val CONTROL_CENTER = booleanKey("control_center")
        val CONTROL_CENTER_GESTURE = stringKey("control_center_gesture") // status_right / status_left / grabber / home_pull
        val LIQUID_GLASS = booleanKey("liquid_glass")
        val HOME_BATTERY_WIDGET = booleanKey("home_battery_widget")
        // Liquid Glass effect tuning.
        val LIQUID_GLASS_BLUR = floatKey("liquid_glass_blur")
        val LIQUID_GLASS_REFLECT = floatKey("liquid_glass_reflect")
        val LIQUID_GLASS_TINT = floatKey("liquid_glass_tint")
        val CORE_INTELLIGENCE = booleanKey("core_intelligence")
        val AI_API_KEY = stringKey("ai_api_key")
        val HOME_LOCKED = booleanKey("home_locked")
        val NEW_APPS_HOME = booleanKey("new_apps_home")
        val PREFERRED_MUSIC_APP = stringKey("preferred_music_app")
        val INFINITE_SCROLL = booleanKey("infinite_scroll")
        val DOUBLE_TAP = stringKey("double_tap_action")
        // Trigger → action bindings, one key per (trigger, action) pair. "app"
        // variants carry the package in the sibling "_app" key.
        val TWO_FINGER_ACTION = stringKey("two_finger_action")
        val TWO_FINGER_APP = stringKey("two_finger_app")
        val THREE_FINGER_ACTION = stringKey("three_finger_action")
        val THREE_FINGER_APP = stringKey("three_finger_app")
        val NOTCH_TAP_ACTION = stringKey("notch_tap_action")
        val NOTCH_TAP_APP = stringKey("notch_tap_app")
        val TWO_FINGER_HOLD_ACTION = stringKey("two_finger_hold_action")
        val TWO_FINGER_HOLD_APP = stringKey("two_finger_hold_app")
        val FOLDER_SWIPE_UP_ACTION = stringKey("folder_swipe_up_action")
        val FOLDER_SWIPE_UP_APP = stringKey("folder_swipe_up_app")
        val FOLDER_SWIPE_DOWN_ACTION = stringKey("folder_swipe_down_action")
        val FOLDER_SWIPE_DOWN_APP = stringKey("folder_swipe_down_app")
        val FOLDER_SWIPE_LEFT_ACTION = stringKey("folder_swipe_left_action")
        val FOLDER_SWIPE_LEFT_APP = stringKey("folder_swipe_left_app")
        val FOLDER_SWIPE_RIGHT_ACTION = stringKey("folder_swipe_right_action")
        val FOLDER_SWIPE_RIGHT_APP = stringKey("folder_swipe_right_app")
        val THREE_FINGER_HOLD_ACTION = stringKey("three_finger_hold_action")
        val THREE_FINGER_HOLD_APP = stringKey("three_finger_hold_app")
        val DRAWER_SORT = stringKey("drawer_sort") // alpha / recent / frequent / custom
        val DRAWER_VIEW = stringKey("drawer_view") // grid / list
        val SEARCH_POS = stringKey("search_pos")   // top / bottom
        val DRAWER_BLUR = floatKey("drawer_blur")
        val DRAWER_BG_MODE = stringKey("drawer_bg_mode")   // image / color / transparent
        /**
         * Long so the whole unsigned ARGB word fits. Opaque black, 0xFF000000, is 4,278,190,080,
         * which an Int could only hold as a negative number.
         */
        val DRAWER_BG_COLOR = longKey("drawer_bg_color")   // ARGB long, used when mode == color
        val DRAWER_BG_IMAGE = stringKey("drawer_bg_image") // file path, used when mode == image
        val LOCK_WIDGETS = booleanKey("lock_widgets")
        // Label overrides.
        val HOME_LABEL_COLOR = longKey("home_label_color")
        val DRAWER_LABEL_COLOR = longKey("drawer_label_color")
        val WIDGET_TEXT_COLOR = longKey("widget_text_color")
        val LABEL_POS = stringKey("label_pos") // under / hidden
        // Spacing between the icon and its name.
        val ICON_PADDING = floatKey("icon_padding")
        val ICON_FX_ENABLED = booleanKey("icon_fx_enabled")
        val ICON_FX_TILT_X = floatKey("icon_fx_tilt_x")
        val ICON_FX_TILT_Y = floatKey("icon_fx_tilt_y")
        val ICON_FX_GLOSS = floatKey("icon_fx_gloss")
        val ICON_FX_LIGHT_ANGLE = floatKey("icon_fx_light_angle")
        val ICON_FX_AMBIENT = floatKey("icon_fx_ambient")
        val ICON_FX_VIGNETTE = floatKey("icon_fx_vignette")
    }
}
