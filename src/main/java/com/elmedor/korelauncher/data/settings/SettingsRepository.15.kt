package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

/*
 * SettingsRepository: the nested Keys holder, which exposes the preference keys
 * used by the settings store.
 */
class SettingsRepository {

    // ── Key registry ──────────────────────────────────────────────────────────

    internal object Keys {
        /**
         * These strings are the names under which values are persisted. Editing one leaves earlier
         * saved values behind, and the key then reads as absent. Names must stay unique across the
         * registry, because two keys that share a name, even with different types, address the
         * same stored entry.
         */
        val IDLE_SHIMMER: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("idle_shimmer")
        val ISLAND_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("island_enabled")
        val MORPH_DRAWER_MIGRATED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("morph_drawer_migrated")
        val KORE_ICON_STYLE: Preferences.Key<String> = PreferencesKeys.stringKey("kore_icon_style")
        val MINIMAL_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("minimal_enabled")
        val MINIMAL_SETUP_ENABLED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("minimal_setup_enabled")
        val NOCTAVIA_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("noctavia_home")
        val KLWP_DARK_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("klwp_dark_home")
        val KLWP_LIGHT_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("klwp_light_home")
        val MONOCHROME_MODULAR_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("monochrome_modular_home")
        val NOCTAVIA_CARD_APPS: Preferences.Key<String> = PreferencesKeys.stringKey("noctavia_card_apps")
        val NATIVE_CLOCK_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("native_clock_scale")
        val NATIVE_CLOCK_REMOVE_BACKGROUND: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("native_clock_remove_background")
        val IMMERSIVE_MODE: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("immersive_mode")
        val ISLAND_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("island_scale")
        val ISLAND_WIDTH_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("island_width_scale")
        val ISLAND_HEIGHT_SCALE: Preferences.Key<Float> = PreferencesKeys.floatKey("island_height_scale")
        val ISLAND_OFFSET_X: Preferences.Key<Float> = PreferencesKeys.floatKey("island_offset_x")
        val ISLAND_OFFSET_Y: Preferences.Key<Float> = PreferencesKeys.floatKey("island_offset_y")
        val ISLAND_NOTCH: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("island_notch")
        val ISLAND_FROSTED: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("island_frosted")
        val ISLAND_AUTOHIDE: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("island_autohide")
        val ISLAND_ANIM: Preferences.Key<String> = PreferencesKeys.stringKey("island_anim")
        val LIQUID_GLASS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("liquid_glass")
        val LIQUID_GLASS_BLUR: Preferences.Key<Float> = PreferencesKeys.floatKey("liquid_glass_blur")
        val LIQUID_GLASS_REFLECT: Preferences.Key<Float> = PreferencesKeys.floatKey("liquid_glass_reflect")
        val LIQUID_GLASS_TINT: Preferences.Key<Float> = PreferencesKeys.floatKey("liquid_glass_tint")
        val ONBOARDING_DONE: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("onboarding_done")
        /**
         * This key holds an Int. Switching it to another numeric type under the same name would
         * meet the previously stored Int on read and fail the cast.
         */
        val LAST_CHANGELOG: Preferences.Key<Int> = PreferencesKeys.intKey("last_changelog")
        /**
         * The stored name "neon_drag_trail" differs from the property name. The property can be
         * renamed freely, but changing the string makes values already saved under it unreachable.
         */
        val NEON_TRAIL: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("neon_drag_trail")
        val NEW_APPS_HOME: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("new_apps_home")
        val INFINITE_SCROLL: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("infinite_scroll")
        val NOTCH_TAP_ACTION: Preferences.Key<String> = PreferencesKeys.stringKey("notch_tap_action")
        val NOTCH_TAP_APP: Preferences.Key<String> = PreferencesKeys.stringKey("notch_tap_app")
        val LOCK_WIDGETS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("lock_widgets")
        val LABEL_POS: Preferences.Key<String> = PreferencesKeys.stringKey("label_pos")
        val LIQUID_ICONS: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("liquid_icons")
    }
}
