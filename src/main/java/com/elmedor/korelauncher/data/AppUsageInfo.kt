package com.elmedor.korelauncher.data

/**
 * How much an app is used, from the launches the launcher recorded (HomeRepository.launchCounts
 * and lastOpened) summed over every entry of [packageName].
 */
data class AppUsageInfo(
    val packageName: String?,
    val launchCount: Int,
    val lastOpenedMillis: Long?,
)
