package com.elmedor.korelauncher.data.intelligence

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Schedules Kore Pill reminders as real, interrupting notifications (AlarmManager → ReminderReceiver).
 */
object ReminderScheduler {
    const val CHANNEL = "kore_reminders"
    const val EXTRA_TEXT = "kore_reminder_text"

    fun ensureChannel(context: Context) {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        // The channel is created only once. Later runs leave the existing channel as it is.
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_HIGH)
                    .apply { description = "Reminders you set through Kore Pill" },
            )
        }
    }

    /**
     * triggerAtMs is wall-clock epoch milliseconds, as RTC_WAKEUP expects.
     */
    fun schedule(context: Context, text: String, triggerAtMs: Long) {
        ensureChannel(context)
        val alarm = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        val intent = Intent(context, ReminderReceiver::class.java).putExtra(EXTRA_TEXT, text)
        val pending = PendingIntent.getBroadcast(
            context,
            (triggerAtMs and 0x7fffffff).toInt(),   // distinct per time → overlapping reminders both fire
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // setAndAllowWhileIdle: deferrable (OS may batch) but still fires in Doze — gentler on battery
        // than an exact alarm while still pinging on time.
        runCatching { alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pending) }
    }
}
