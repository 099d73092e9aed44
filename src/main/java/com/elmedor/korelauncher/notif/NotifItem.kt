package com.elmedor.korelauncher.notif

import android.app.PendingIntent

/** One posted notification (what the drawer lists + opens). */
data class NotifItem(
    val key: String,
    val packageName: String,
    val title: String,
    val text: String,
    val postTime: Long,
    val contentIntent: PendingIntent?,
)
