/*
 * Expands the notification shade or quick settings. It tries the accessibility service first and,
 * if that returns false, calls a StatusBarManager method looked up by name through reflection.
 */
package com.elmedor.korelauncher.launcher

import android.content.Context
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService

object SystemPanels {

    /**
     * A missing service or method, or any exception thrown during the call, yields false.
     */
    private fun invoke(context: Context, method: String): Boolean = runCatching {
        val service = context.getSystemService("statusbar") ?: return false
        Class.forName("android.app.StatusBarManager")
            .getMethod(method)
            .invoke(service)
        true
    }.getOrDefault(false)

    fun expandNotifications(context: Context): Boolean =
        KoreAccessibilityService.openNotifications() || invoke(context, "expandNotificationsPanel")

    fun expandQuickSettings(context: Context): Boolean =
        KoreAccessibilityService.openQuickSettings() || invoke(context, "expandSettingsPanel")
}
