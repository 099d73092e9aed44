package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/** How the status-bar battery indicator is drawn. */
enum class StatusBarBatteryStyle(val labelRes: Int) {
    /**
     * Entries are stored by name. Renaming one makes saved choices fall back to OUTLINE. Only
     * FILLED and SOLID print the level inside.
     */
    OUTLINE(R.string.status_bar_battery_outline),
    PILL(R.string.status_bar_battery_pill),
    CIRCLE(R.string.status_bar_battery_circle),
    FILLED(R.string.status_bar_battery_filled),
    SOLID(R.string.status_bar_battery_solid);

    /** Whether this style prints the charge level inside the indicator. */
    val printsLevelInside: Boolean get() = this == FILLED || this == SOLID
}
