/*
 * Posts a high-priority reminder notification when the alarm broadcast from ReminderScheduler
 * arrives. The reminder text comes from the intent extra, or "Reminder" if that extra is absent.
 */
package com.elmedor.korelauncher.data.intelligence

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Fires a Kore-Pill reminder as a high-priority notification.
 */
class ReminderReceiver : BroadcastReceiver() {
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val text = intent.getStringExtra(ReminderScheduler.EXTRA_TEXT) ?: "Reminder"
        // The channel must exist before the notification is posted under CHANNEL.
        ReminderScheduler.ensureChannel(context)
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        val notification = NotificationCompat.Builder(context, ReminderScheduler.CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("Kore reminder")
            .setContentText(text)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The id comes from the text's hash, so a second reminder with identical text replaces the
        // earlier notification instead of stacking. runCatching drops any exception from notify.
        runCatching { manager.notify(text.hashCode(), notification) }   // needs POST_NOTIFICATIONS
    }
}
