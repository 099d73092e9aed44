package com.elmedor.korelauncher.ui.home

/**
 * Point-in-time read of battery, charging and Bluetooth state.
 * [bluetoothEnabled] is null when the Bluetooth state is not known.
 */
internal data class DeviceStatusSnapshot(
    val batteryPercent: Int = 0,
    val charging: Boolean = false,
    val bluetoothEnabled: Boolean? = null,
)
