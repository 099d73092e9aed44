package com.elmedor.korelauncher.data

/**
 * One occurrence of a calendar event, as read by [CalendarRepository.upcomingEvents]; [begin] and
 * [end] are epoch milliseconds and [color] is the calendar's display colour (ARGB).
 */
data class CalendarEvent(
    val id: Long,
    val title: String,
    val begin: Long,
    val end: Long,
    val allDay: Boolean,
    val color: Int,
)
