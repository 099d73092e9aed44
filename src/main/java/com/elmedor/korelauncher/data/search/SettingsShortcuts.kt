/*
 * Builds a fixed catalog of system Settings destinations that the launcher's search can offer as
 * results, each an instance of SearchResult.Setting. Every entry pairs a unique id and a string
 * resource with a primary Settings action string, and then with keywords that a query can hit.
 * Most entries also pass a second list of related action strings in the fourth position. Entries
 * without that list pass only `keywords =` by name, so the Setting default fills that slot.
 * Everything is built once and never changes, and nothing here runs a search or launches an
 * intent.
 */
package com.elmedor.korelauncher.data.search

import android.provider.Settings
import com.elmedor.korelauncher.R

/**
 * Stateless singleton with no functions, so readers only ever read `all`, and the constructor
 * calls inside it run once when the object is first touched.
 */
object SettingsShortcuts {
    /**
     * Raw intent action strings, used where the entries below do not use the matching
     * Settings.ACTION_* constant. A few other actions, such as the notification and battery
     * settings strings, appear as inline literals rather than here, so renaming one means editing
     * every spot where it occurs.
     */
    private const val ACCOUNTS = "android.settings.SYNC_SETTINGS"
    private const val BATTERY_OPTIMIZATION = "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"
    private const val DARK_THEME = "android.settings.DARK_THEME_SETTINGS"
    private const val DEFAULT_APPS = "android.settings.MANAGE_DEFAULT_APPS_SETTINGS"
    private const val HOME_APP = "android.settings.HOME_SETTINGS"
    private const val NIGHT_DISPLAY = "android.settings.NIGHT_DISPLAY_SETTINGS"
    private const val NOTIFICATION_HISTORY = "android.settings.NOTIFICATION_HISTORY"
    /**
     * These four are the system's Settings panel actions, which open a small sheet over the
     * current app instead of a full Settings screen. Each one is used only as the primary action
     * of the matching entry in the Panels group of `all`. Those entries then list full-screen
     * Settings actions in their second list.
     */
    private const val PANEL_INTERNET = "android.settings.panel.action.INTERNET_CONNECTIVITY"
    private const val PANEL_NFC = "android.settings.panel.action.NFC"
    private const val PANEL_VOLUME = "android.settings.panel.action.VOLUME"
    private const val PANEL_WIFI = "android.settings.panel.action.WIFI"
    private const val PRINTING = "android.settings.PRINT_SETTINGS"
    private const val PRIVACY = "android.settings.PRIVACY_SETTINGS"
    /**
     * MOBILE_NETWORK appears in four entries. It is the primary action for mobile_network and sits
     * in the second list of internet_panel, sim and data_usage. DATA_USAGE is listed back under
     * mobile_network, so those two entries name each other, and changing either string affects
     * both.
     */
    private const val MOBILE_NETWORK = "android.settings.NETWORK_OPERATOR_SETTINGS"
    private const val PRIVATE_DNS = "android.settings.PRIVATE_DNS_SETTINGS"
    private const val DATA_USAGE = "android.settings.DATA_USAGE_SETTINGS"
    private const val ACCESSIBILITY = "android.settings.ACCESSIBILITY_SETTINGS"
    private const val CAST = "android.settings.CAST_SETTINGS"
    private const val TETHERING = "android.settings.TETHER_SETTINGS"
    private const val SIM_SUBSCRIPTIONS = "android.settings.SIM_SUBSCRIPTION_SETTINGS"
    private const val VPN = "android.settings.VPN_SETTINGS"
    /**
     * INPUT_METHOD and Settings.ACTION_LOCALE_SETTINGS name each other. keyboard uses INPUT_METHOD
     * as its primary action and lists the locale action, while language does the reverse.
     */
    private const val INPUT_METHOD = "android.settings.INPUT_METHOD_SETTINGS"
    /**
     * ZEN_MODE is the action string the platform uses for Do Not Disturb. It is the primary action
     * of the do_not_disturb entry, which lists sound and notification settings in its second list.
     */
    private const val DO_NOT_DISTURB = "android.settings.ZEN_MODE_SETTINGS"

    /**
     * Holds 39 entries in a fixed order, grouped by the inline comments, with ids that are all
     * distinct. Keywords overlap on purpose across entries. For example, "wifi" appears in
     * wifi_toggle, internet_panel and wifi, and "internet" appears in wifi_toggle, internet_panel
     * and network. A single word can therefore match several entries, and any ranking has to come
     * from the list order or the caller. Every keyword is lowercase, and some are multi-word
     * phrases such as "turn on wifi". The final "all" entry opens the top-level Settings screen as
     * a general catch-all.
     */
    val all: List<SearchResult.Setting> = listOf(
        // Panels
        SearchResult.Setting("wifi_toggle", R.string.search_action_wifi_toggle, PANEL_WIFI,
            listOf(Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("wifi", "wi-fi", "wireless", "turn on wifi", "turn off wifi", "connect wifi", "enable wifi", "disable wifi", "internet")),
        SearchResult.Setting("internet_panel", R.string.search_action_internet, PANEL_INTERNET,
            listOf(MOBILE_NETWORK, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("internet", "mobile data", "data", "cellular", "wifi", "network", "connectivity")),
        SearchResult.Setting("volume_panel", R.string.search_action_volume, PANEL_VOLUME,
            listOf(Settings.ACTION_SOUND_SETTINGS),
            listOf("volume", "sound", "loud", "mute", "ringer", "media volume")),
        SearchResult.Setting("nfc_panel", R.string.search_action_nfc, PANEL_NFC,
            listOf(Settings.ACTION_NFC_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("nfc", "tap to pay", "contactless")),

        // Network
        SearchResult.Setting("wifi", R.string.search_setting_wifi, Settings.ACTION_WIFI_SETTINGS,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("wifi", "wi-fi", "wireless", "connect wifi", "networks", "saved networks")),
        SearchResult.Setting("bluetooth", R.string.search_setting_bluetooth, Settings.ACTION_BLUETOOTH_SETTINGS,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("bluetooth", "bt", "turn on bluetooth", "turn off bluetooth", "connect bluetooth", "pair", "earbuds", "headphones")),
        SearchResult.Setting("mobile_network", R.string.search_setting_mobile_network, MOBILE_NETWORK,
            listOf(DATA_USAGE, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("mobile network", "cellular", "carrier", "network operator", "5g", "4g", "lte", "roaming")),
        SearchResult.Setting("sim", R.string.search_setting_sim, SIM_SUBSCRIPTIONS,
            listOf(MOBILE_NETWORK, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("sim", "esim", "dual sim", "sim card", "mobile plan", "subscriptions")),
        SearchResult.Setting("data_usage", R.string.search_setting_data_usage, DATA_USAGE,
            listOf(MOBILE_NETWORK, Settings.ACTION_WIRELESS_SETTINGS),
            listOf("data usage", "mobile data", "cellular data", "data saver", "data limit")),
        SearchResult.Setting("hotspot", R.string.search_setting_hotspot, TETHERING,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("hotspot", "tethering", "wifi hotspot", "share internet", "usb tethering")),
        SearchResult.Setting("vpn", R.string.search_setting_vpn, VPN,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("vpn", "virtual private network", "work vpn")),
        SearchResult.Setting("private_dns", R.string.search_setting_private_dns, PRIVATE_DNS,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("private dns", "dns", "secure dns")),
        SearchResult.Setting("airplane", R.string.search_setting_airplane, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
            listOf(Settings.ACTION_WIRELESS_SETTINGS),
            listOf("airplane", "flight mode", "aeroplane", "flight")),

        // Display & theme
        SearchResult.Setting("display", R.string.search_setting_display, Settings.ACTION_DISPLAY_SETTINGS,
            keywords = listOf("display", "brightness", "screen", "font size", "refresh rate")),
        SearchResult.Setting("dark_theme", R.string.search_setting_dark_theme, DARK_THEME,
            listOf(Settings.ACTION_DISPLAY_SETTINGS),
            listOf("dark theme", "dark mode", "night theme", "appearance")),
        SearchResult.Setting("night_display", R.string.search_setting_night_display, NIGHT_DISPLAY,
            listOf(Settings.ACTION_DISPLAY_SETTINGS),
            listOf("night light", "night display", "blue light", "eye comfort", "reading mode")),

        // Sound
        SearchResult.Setting("sound", R.string.search_setting_sound, Settings.ACTION_SOUND_SETTINGS,
            keywords = listOf("sound", "ringtone", "volume", "vibration")),
        SearchResult.Setting("do_not_disturb", R.string.search_setting_do_not_disturb, DO_NOT_DISTURB,
            listOf(Settings.ACTION_SOUND_SETTINGS, "android.settings.NOTIFICATION_SETTINGS"),
            listOf("do not disturb", "dnd", "silent mode", "focus mode", "zen mode")),

        // Notifications & battery
        SearchResult.Setting("notifications", R.string.search_setting_notifications, "android.settings.NOTIFICATION_SETTINGS",
            listOf(Settings.ACTION_APPLICATION_SETTINGS),
            listOf("notifications", "alerts", "badges")),
        SearchResult.Setting("notification_history", R.string.search_setting_notification_history, NOTIFICATION_HISTORY,
            listOf("android.settings.NOTIFICATION_SETTINGS"),
            listOf("notification history", "past notifications", "dismissed notifications", "notification log")),
        SearchResult.Setting("battery", R.string.search_setting_battery, Settings.ACTION_BATTERY_SAVER_SETTINGS,
            listOf("android.settings.BATTERY_SETTINGS"),
            listOf("battery", "power", "saver", "charge", "power saving")),
        SearchResult.Setting("battery_optimization", R.string.search_setting_battery_optimization, BATTERY_OPTIMIZATION,
            listOf(Settings.ACTION_BATTERY_SAVER_SETTINGS, "android.settings.BATTERY_SETTINGS"),
            listOf("battery optimization", "optimize battery", "unrestricted battery", "background battery")),

        // Apps & storage
        SearchResult.Setting("apps", R.string.search_setting_apps, Settings.ACTION_APPLICATION_SETTINGS,
            listOf(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
            listOf("apps", "applications", "manage apps", "uninstall")),
        SearchResult.Setting("default_apps", R.string.search_setting_default_apps, DEFAULT_APPS,
            listOf(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, Settings.ACTION_APPLICATION_SETTINGS),
            listOf("default apps", "browser app", "phone app", "sms app", "opening links")),
        SearchResult.Setting("home_app", R.string.search_setting_home_app, HOME_APP,
            listOf(DEFAULT_APPS, Settings.ACTION_APPLICATION_SETTINGS),
            listOf("home app", "default launcher", "launcher", "home screen app")),
        SearchResult.Setting("storage", R.string.search_setting_storage, Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
            keywords = listOf("storage", "space", "free up", "memory")),
        SearchResult.Setting("location", R.string.search_setting_location, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            keywords = listOf("location", "gps", "turn on location", "turn off location")),

        // Network, security & accessibility
        SearchResult.Setting("network", R.string.search_setting_network, Settings.ACTION_WIRELESS_SETTINGS,
            keywords = listOf("network", "internet", "mobile", "sim", "hotspot", "data")),
        SearchResult.Setting("security", R.string.search_setting_security, Settings.ACTION_SECURITY_SETTINGS,
            keywords = listOf("security", "lock", "password", "fingerprint", "face")),
        SearchResult.Setting("privacy", R.string.search_setting_privacy, PRIVACY,
            listOf(Settings.ACTION_SECURITY_SETTINGS),
            listOf("privacy", "permission manager", "camera access", "microphone access", "privacy dashboard")),
        SearchResult.Setting("accessibility", R.string.search_setting_accessibility, ACCESSIBILITY,
            keywords = listOf("accessibility", "talkback", "screen reader", "magnification", "hearing", "captions")),

        // System
        SearchResult.Setting("language", R.string.search_setting_language, Settings.ACTION_LOCALE_SETTINGS,
            listOf(INPUT_METHOD),
            listOf("language", "locale", "region")),
        SearchResult.Setting("keyboard", R.string.search_setting_keyboard, INPUT_METHOD,
            listOf(Settings.ACTION_LOCALE_SETTINGS),
            listOf("keyboard", "input method", "gboard", "typing", "spell checker")),
        SearchResult.Setting("accounts", R.string.search_setting_accounts, ACCOUNTS,
            keywords = listOf("accounts", "sync", "google account", "add account", "backup account")),
        SearchResult.Setting("cast", R.string.search_setting_cast, CAST,
            listOf(Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS),
            listOf("cast", "screen cast", "screen mirroring", "wireless display", "smart view")),
        SearchResult.Setting("printing", R.string.search_setting_printing, PRINTING,
            keywords = listOf("printing", "printer", "print service")),
        SearchResult.Setting("datetime", R.string.search_setting_datetime, Settings.ACTION_DATE_SETTINGS,
            keywords = listOf("date", "time", "clock", "timezone", "alarm")),
        SearchResult.Setting("developer", R.string.search_setting_developer,
            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
            keywords = listOf("developer", "usb debugging", "adb")),
        SearchResult.Setting("all", R.string.search_setting_all, Settings.ACTION_SETTINGS,
            keywords = listOf("settings", "system settings", "phone settings"))
    )
}
