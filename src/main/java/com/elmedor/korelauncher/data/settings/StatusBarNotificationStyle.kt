package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/** How active notifications show in the status bar. */
enum class StatusBarNotificationStyle(val labelRes: Int) {
    /**
     * Stored by name; an unknown or renamed entry reads back as DOTS.
     */
    DOTS(R.string.status_bar_notification_dots),
    ICONS(R.string.status_bar_notification_icons),
}
