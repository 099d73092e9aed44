/*
 * Holds the fixed list of route key strings for the settings sections.
 */
package com.elmedor.korelauncher.ui.settings

// Route keys of the settings sections.
object SettingsSections {
    /**
     * Holds 25 keys with none repeated, in the order written here rather than sorted.
     */
    val all = listOf(
        "default",
        "language",
        "drawer",
        "control_center",
        "text_colors",
        "icons2",
        "weather",
        "backup",
        "home",
        "widget",
        "island",
        "appopen",
        "appearance",
        "background",
        "layout",
        "notifications",
        "gestures",
        "apps",
        "themes",
        "productivity",
        "applock",
        "icons",
        "fonts",
        "reset",
        "about"
    )
}
