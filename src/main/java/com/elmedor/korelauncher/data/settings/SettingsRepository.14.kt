package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

class SettingsRepository {

    /**
     * Each string below is the name a value is stored under. Renaming one leaves the old value
     * behind, and the setting then reads as unset. Property names can differ from stored names, as
     * CONSTELLATION does.
     */
    private object Keys {
        /**
         * Stored names must be unique within this object, because two keys with the same name
         * would point at the same stored entry.
         */
        val ACCENT = stringPreferencesKey("accent")
        val CONSTELLATION    = booleanPreferencesKey("constellation_idle")
        val BACKGROUND_TYPE = stringPreferencesKey("background_type")
        val BACKGROUND_SOURCE = stringPreferencesKey("background_source")
        val BACKGROUND_DIM = floatPreferencesKey("background_dim")
        /**
         * A stored name is tied to its value type. Reusing this name with a non-Long key would not
         * match values already written as Long.
         */
        val BACKGROUND_SOLID_COLOR = longPreferencesKey("background_solid_color")
        val BACKGROUND_BLUR = floatPreferencesKey("background_blur")
        val ICON_BACKDROP = stringPreferencesKey("icon_backdrop")
        val ICON_FX_RIM = floatPreferencesKey("icon_fx_rim")
        val GRAYSCALE_ICONS = booleanPreferencesKey("grayscale_icons")
        val THEMED_ICONS = booleanPreferencesKey("themed_icons")
        val THEMED_ICON_COLOR = longPreferencesKey("themed_icon_color")
        val LIQUID_ICONS = booleanPreferencesKey("liquid_icons")
        val BADGE_COLOR = longPreferencesKey("badge_color")
        val RAIN_EFFECT = booleanPreferencesKey("rain_effect")
        val FAKE_RAIN   = booleanPreferencesKey("fake_rain")
        val AMBIENT_EFFECT = stringPreferencesKey("ambient_effect")
        val APP_OPEN_ANIM          = stringPreferencesKey("app_open_anim")
        val CONTROL_CENTER         = booleanPreferencesKey("control_center")
        val CONTROL_CENTER_GESTURE = stringPreferencesKey("control_center_gesture")
        val BLUR_STYLE = stringPreferencesKey("blur_style")
        val BLUR_INTENSITY = floatPreferencesKey("blur_intensity")
        val CORE_INTELLIGENCE = booleanPreferencesKey("core_intelligence")
        // User-supplied AI API key.
        val AI_API_KEY        = stringPreferencesKey("ai_api_key")
        val CLOCK_FIRST_PAGE = booleanPreferencesKey("clock_first_page")
        val DASHBOARD_ENABLED = booleanPreferencesKey("dashboard_enabled")
        val DASH_NOW_PLAYING  = booleanPreferencesKey("dash_now_playing")
        val DASH_COUNTDOWN    = booleanPreferencesKey("dash_countdown")
        val DASH_QUOTE        = booleanPreferencesKey("dash_quote")
        val DASH_SUMMARY      = booleanPreferencesKey("dash_summary")
        val AGENDA_HOME       = booleanPreferencesKey("agenda_home"); val AGENDA_MUSIC_CARD = booleanPreferencesKey("agenda_music_card")
        val DAYCUT_HOME       = booleanPreferencesKey("daycut_home"); val CATEGORY_RAIL = stringPreferencesKey("category_rail")
        val BADGES_ENABLED    = booleanPreferencesKey("badges_enabled")
        val BADGE_STYLE       = stringPreferencesKey("badge_style")
        val BENTO_ENABLED     = booleanPreferencesKey("bento_enabled")
        val CLOCK_SIZE        = stringPreferencesKey("clock_size")
        val CLOCK_ALIGN       = stringPreferencesKey("clock_align")
        val CLOCK_HOUR_FORMAT = stringPreferencesKey("clock_hour_format")
        val CLOCK_HIDDEN      = booleanPreferencesKey("clock_hidden")
        val CLOCK_SCALE       = floatPreferencesKey("clock_scale")
        val BLUR_SCROLL_EDGES = booleanPreferencesKey("blur_scroll_edges")
        val CLOCK_STYLE       = stringPreferencesKey("clock_style")
        val CLOCK_SHOW_DATE   = booleanPreferencesKey("clock_show_date")
        val CLOCK_COLOR_FROM_WALLPAPER = booleanPreferencesKey("clock_color_from_wallpaper")
        val CLOCK_SHOW_BATTERY = booleanPreferencesKey("clock_show_battery")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        /**
         * This key is absent until it is first written, so a lookup before then returns null
         * rather than false.
         */
        val A11Y_DISCLOSURE_SHOWN = booleanPreferencesKey("a11y_disclosure_shown")
    }
}
