package com.elmedor.korelauncher.ui.home

/**
 * A read of the device's specs and current status.
 *
 * Battery is in whole percent; RAM and storage are in GB.
 */
internal data class DeviceSnapshot(
    val cores: Int,
    val battery: Int,
    val ramUsedGb: Float,
    val ramTotalGb: Float,
    val storageUsedGb: Float,
    val storageTotalGb: Float,
    val model: String,
    val androidRelease: String,
)
