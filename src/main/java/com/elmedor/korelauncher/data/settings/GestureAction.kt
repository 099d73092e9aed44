package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** What a gesture triggers. */
enum class GestureAction(@StringRes val labelRes: Int) {
    NONE(R.string.gesture_action_none),
    APP_DRAWER(R.string.gesture_action_drawer),
    NOTIFICATIONS(R.string.gesture_action_notifications),
    QUICK_SETTINGS(R.string.gesture_action_quick_settings),
    SEARCH(R.string.gesture_action_search),
    /**
     * LOCK_SCREEN, RECENTS, POWER_MENU and SCREENSHOT report needsAccessibility; a new
     * accessibility-only action must also be added to that check.
     */
    LOCK_SCREEN(R.string.gesture_action_lock),
    RECENTS(R.string.gesture_action_recents),
    POWER_MENU(R.string.gesture_action_power_menu),
    SCREENSHOT(R.string.gesture_action_screenshot),
    WIFI(R.string.gesture_action_wifi),
    BLUETOOTH(R.string.gesture_action_bluetooth),
    /** Open a user-picked app. */
    OPEN_APP(R.string.gesture_action_open_app),
    /**
     * This semicolon ends the constant list so the property can follow; new constants go above it.
     */
    ;

    /** True for actions that can only run via the accessibility service. */
    val needsAccessibility: Boolean
        get() = this == RECENTS || this == POWER_MENU || this == SCREENSHOT || this == LOCK_SCREEN
}
