package com.elmedor.korelauncher.data

/**
 * The id is the creation millisecond assigned by DashboardRepository.addTask.
 */
data class DashboardTask(
    val id: Long,
    val title: String,
    val timeMillis: Long?  // null = no specific time
) {
    val hasTime: Boolean get() = timeMillis != null
}
