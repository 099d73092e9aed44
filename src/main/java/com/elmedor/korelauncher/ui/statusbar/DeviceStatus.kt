/*
 * Plain value holder for battery level, charging state and network availability flags.
 */
package com.elmedor.korelauncher.ui.statusbar

data class DeviceStatus(
    val batteryPercent: Int = 0,
    val charging: Boolean = false,
    val connected: Boolean = false,
    val wifiAvailable: Boolean = false,
    val cellularAvailable: Boolean = false,
)
