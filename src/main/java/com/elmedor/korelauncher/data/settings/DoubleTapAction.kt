package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** What a double-tap on the home-screen wallpaper does. */
enum class DoubleTapAction(@StringRes val labelRes: Int) {
    /**
     * NONE means no action, so the double-tap needs no separate on/off setting.
     */
    NONE(R.string.dtap_none),
    DRAWER(R.string.dtap_drawer),
    NOTIFICATIONS(R.string.dtap_notifications),
    QUICK_SETTINGS(R.string.dtap_quick_settings),
    LOCK_SCREEN(R.string.dtap_lock),
}
