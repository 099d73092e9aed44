package com.elmedor.korelauncher.notif

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.service.notification.NotificationListenerService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared state between the launcher UI and [KoreNotificationListener].
 */
object NotificationBadges {

    private val _counts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val counts: StateFlow<Map<String, Int>> = _counts.asStateFlow()

    /** Active notifications as last reported by the listener. */
    private val _active = MutableStateFlow<List<NotifItem>>(emptyList())
    val active: StateFlow<List<NotifItem>> = _active.asStateFlow()

    /**
     * Whether the listener service is currently connected. Set by
     * [onListenerConnected] and cleared by [onListenerDisconnected].
     */
    private val _listenerConnected = MutableStateFlow(false)
    val listenerConnected: StateFlow<Boolean> = _listenerConnected.asStateFlow()

    /** True when the user granted Notification Access in system settings. */
    fun isAccessGranted(context: Context): Boolean {
        // A null setting means no listeners are enabled.
        val flat = Settings.Secure.getString(
            context.contentResolver, "enabled_notification_listeners",
        ) ?: return false
        val mine = ComponentName(context, KoreNotificationListener::class.java)
        // The setting holds flattened component names joined by ':'. Malformed entries unflatten
        // to null and never match this listener.
        return flat.split(":").any { ComponentName.unflattenFromString(it) == mine }
    }

    /**
     * Leaving out active clears the list rather than keeping the previous one.
     */
    internal fun update(counts: Map<String, Int>, active: List<NotifItem> = emptyList()) {
        _counts.value = counts
        _active.value = active
    }

    /** Marks the listener as connected. */
    internal fun onListenerConnected() { _listenerConnected.value = true }

    /**
     * Marks the listener as disconnected and clears the counts and the
     * active notifications.
     */
    internal fun onListenerDisconnected() {
        _listenerConnected.value = false
        // Clearing here stops stale badges and entries from showing while no listener reports.
        update(emptyMap(), emptyList())
    }
    fun open(context: Context, item: NotifItem): Boolean {
        // 1) The notification's own content intent.
        val deepLinked = item.contentIntent?.let {
            // A failed send, such as on a cancelled PendingIntent, counts as not opened, so the
            // app launch below is tried instead.
            runCatching { it.send(context, 0, null); true }.getOrDefault(false)
        } ?: false
        if (deepLinked) return true

        // 2) Fall back: just launch the app's own icon.
        val launch = context.packageManager
            .getLaunchIntentForPackage(item.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Returns false when the package has no launch intent or the start throws.
        return launch?.let { runCatching { context.startActivity(it); true }.getOrDefault(false) }
            ?: false
    }

    /**
     * Asks Android to rebind the granted listener. Notification access itself
     * stays controlled by Android system settings.
     */
    fun requestRebind(context: Context) {
        if (!isAccessGranted(context)) return
        // Any exception from the rebind request is swallowed, so callers get no result.
        runCatching {
            NotificationListenerService.requestRebind(
                ComponentName(context.applicationContext, KoreNotificationListener::class.java),
            )
        }
    }
}
