/*
 * Queries the calendar provider's Instances table for event occurrences in the window from now to
 * a number of days ahead, returning them as CalendarEvent values ordered by start time.
 * hasPermission gates the query, so upcomingEvents yields an empty list until READ_CALENDAR is
 * granted. The query runs on the IO dispatcher, and any exception it throws is absorbed by
 * runCatching, so the rows collected before it are still returned.
 */
package com.elmedor.korelauncher.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads upcoming calendar events via the standard CalendarContract provider.
 * Requires READ_CALENDAR at runtime; without it no events are returned.
 */
class CalendarRepository(private val context: Context) {

    fun hasPermission(): Boolean = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CALENDAR,
    ) == PackageManager.PERMISSION_GRANTED

    suspend fun upcomingEvents(daysAhead: Int = 7, limit: Int = 20): List<CalendarEvent> =
        withContext(Dispatchers.IO) {
            if (!hasPermission()) return@withContext emptyList()

            val now = System.currentTimeMillis()
            // 24L makes the product Long before it can overflow Int; for daysAhead = 7 the window
            // is 604,800,000 ms.
            val end = now + daysAhead * 24L * 60L * 60L * 1_000L
            // The Instances URI carries the window's begin and end as two appended millisecond
            // path segments.
            val uri: Uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
                .appendPath(now.toString())
                .appendPath(end.toString())
                .build()

            val projection = arrayOf(
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY,
                CalendarContract.Instances.DISPLAY_COLOR,
            )
            val out = mutableListOf<CalendarEvent>()
            runCatching {
                context.contentResolver.query(
                    uri,
                    projection,
                    null,
                    null,
                    "${CalendarContract.Instances.BEGIN} ASC",
                )?.use { c ->
                    while (c.moveToNext() && out.size < limit) {
                        // Rows with a null or blank title are skipped without counting toward
                        // limit; column indexes follow projection order.
                        val title = c.getString(1)?.takeIf { it.isNotBlank() } ?: continue
                        out += CalendarEvent(
                            id = c.getLong(0),
                            title = title,
                            begin = c.getLong(2),
                            end = c.getLong(3),
                            allDay = c.getInt(4) == 1,
                            color = c.getInt(5),
                        )
                    }
                }
            }
            out
        }
}
