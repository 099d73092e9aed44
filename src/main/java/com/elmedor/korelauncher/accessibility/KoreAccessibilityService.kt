/*
 * Runs global system actions (back, recents, notifications, quick settings, power dialog, lock,
 * screenshot) through static calls backed by a running accessibility service. On connection the
 * service stores itself in a companion field, and it clears that field on unbind or destroy. Every
 * action reads the field, so a call before connection or after teardown returns false. isEnabled
 * reads the secure settings list instead, which can say enabled while no instance is bound.
 */
package com.elmedor.korelauncher.accessibility

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent

/**
 * AccessibilityService used for global actions. All public actions return false
 * if the service is not connected.
 */
class KoreAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    override fun onInterrupt() = Unit
    override fun onAccessibilityEvent(event: AccessibilityEvent?) = Unit

    companion object {
        /**
         * Volatile so that a write made in the service callbacks is seen by callers on other
         * threads.
         */
        @Volatile private var instance: KoreAccessibilityService? = null

        fun isConnected(): Boolean = instance != null

        /** Open the system accessibility settings screen. */
        fun settingsIntent(): Intent =
            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        fun isEnabled(context: Context): Boolean = runCatching {
            val expected = "${context.packageName}/${KoreAccessibilityService::class.java.name}"
            val enabled = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ) ?: ""
            // The setting is a colon-separated list of components, so "a/a.X:pkg/pkg.Svc" yields
            // two entries and matches the second, ignoring case. A null setting becomes empty and
            // gives false.
            enabled.split(':').any { it.equals(expected, ignoreCase = true) }
        }.getOrDefault(false)

        private fun perform(action: Int): Boolean = runCatching {
            // The lambda is inline, so this returns false from perform itself, and any exception
            // from performGlobalAction also ends as false.
            val svc = instance ?: return false
            svc.performGlobalAction(action)
        }.getOrDefault(false)

        /**
         * Screenshot needs API 30 and lock needs API 28, so older devices get false without the
         * service being touched.
         */
        fun takeScreenshot(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                perform(GLOBAL_ACTION_TAKE_SCREENSHOT)
            } else false

        fun lockScreen(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                perform(GLOBAL_ACTION_LOCK_SCREEN)
            } else false

        fun openRecents(): Boolean = perform(GLOBAL_ACTION_RECENTS)
        fun openPowerDialog(): Boolean = perform(GLOBAL_ACTION_POWER_DIALOG)
        fun openNotifications(): Boolean = perform(GLOBAL_ACTION_NOTIFICATIONS)
        fun openQuickSettings(): Boolean = perform(GLOBAL_ACTION_QUICK_SETTINGS)
        fun pressBack(): Boolean = perform(GLOBAL_ACTION_BACK)
    }
}
