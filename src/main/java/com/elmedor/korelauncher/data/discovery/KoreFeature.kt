/*
 * Enumerates the features that can be suggested, each with a stable string id; fromId turns a
 * stored id back into its constant.
 */
package com.elmedor.korelauncher.data.discovery

/**
 * A feature the discovery engine can suggest, identified by a stable
 * string id.
 */
enum class KoreFeature(val id: String) {
    THEMES("themes"),
    THEME_STUDIO("theme_studio"),
    WIDGET_STUDIO("widget_studio"),
    WALLPAPER("wallpaper"),
    TEXT_COLORS("text_colors"),
    BLUR_EFFECTS("blur_effects"),
    DRAWER_BACKGROUND("drawer_background"),
    DRAWER_TABS("drawer_tabs"),
    FOLDER_CUSTOMIZATION("folder_customization"),
    ICON_PACKS("icon_packs"),
    CUSTOM_ICONS("custom_icons"),
    HIDDEN_APPS("hidden_apps"),
    APP_LOCK("app_lock"),
    APP_PAIRS("app_pairs"),
    DASHBOARD("dashboard"),
    CONTROL_CENTER("control_center"),
    DYNAMIC_ISLAND("dynamic_island"),
    GESTURES("gestures"),
    BACKUP("backup"),
    PAGE_EDITOR("page_editor"),
    HOME_LAYOUT("home_layout"),
    WIDGET_SHAPES("widget_shapes"),
    DRAWER_SORT("drawer_sort"),
    ICON_QUICK_EDIT("icon_quick_edit");

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose id matches exactly, so
         * matching is case-sensitive; an unknown id gives null rather than throwing.
         */
        fun fromId(id: String): KoreFeature? = entries.firstOrNull { it.id == id }
    }
}
