package com.elmedor.korelauncher.data.widgetstudio

/**
 * What a widget element does when tapped: open an app or URL, jump to a settings
 * panel, or control media playback. NONE by default.
 */
enum class WidgetTapAction {
    /**
     * Persisted by name; renaming a constant makes saved elements fall back to NONE.
     */
    NONE,
    OPEN_APP,           // launch an app (tapTarget holds the package)
    OPEN_URL,           // open tapTarget as a URL
    WIFI_SETTINGS,
    BLUETOOTH_SETTINGS,
    BATTERY_SETTINGS,
    SYSTEM_SETTINGS,
    MUSIC_PLAY_PAUSE,
    MUSIC_NEXT,
    MUSIC_PREV,
    MUSIC_OPEN
}
