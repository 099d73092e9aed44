/*
 * Enumerates the user behaviours that can be observed, each paired with a stable string id that
 * fromId maps back to its constant.
 */
package com.elmedor.korelauncher.data.discovery

/**
 * A user behaviour the discovery engine can observe, identified by a
 * stable string id.
 */
enum class DiscoverySignal(val id: String) {
    WALLPAPER_CHANGED("wallpaper_changed"),

    THEME_APPLIED("theme_applied"),

    THEME_APPLIED_REPEATEDLY("theme_applied_repeatedly"),

    FOLDER_CREATED("folder_created"),

    BLUR_ENABLED("blur_enabled"),

    WIDGET_ADDED("widget_added"),

    APP_HIDDEN("app_hidden"),

    DOCK_CHANGED("dock_changed"),

    LABELS_ON_WALLPAPER("labels_on_wallpaper"),

    DRAWER_OPENED_OFTEN("drawer_opened_often"),

    SETTLED_IN("settled_in"),

    PAGE_EDITOR_OPENED("page_editor_opened"),

    ICON_CHANGED("icon_changed");

    companion object {
        /**
         * Linear search over all entries; an unknown or mismatched id yields null instead of
         * throwing.
         */
        fun fromId(id: String): DiscoverySignal? = entries.firstOrNull { it.id == id }
    }
}
