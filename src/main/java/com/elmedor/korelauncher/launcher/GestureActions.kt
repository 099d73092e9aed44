/*
 * Turns a configured gesture action into behaviour and reports whether it was carried out. Drawer,
 * search and app launches are handed back to the caller's callbacks. Panels, recents, power menu
 * and screenshot go through the accessibility service or the status bar helpers, and a toast
 * explains the service requirement when they fail. Wi-Fi and Bluetooth open settings screens.
 */
package com.elmedor.korelauncher.launcher

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.data.settings.GestureAction

object GestureActions {

    private fun explain(context: Context) {
        Toast.makeText(context, context.getString(R.string.a11y_needs_service), Toast.LENGTH_LONG).show()
    }

    /**
     * Tries primary, then fallback. Because || short-circuits, the fallback starts only if
     * launching primary threw. NEW_TASK is added because the context need not be an activity.
     */
    private fun openPanel(context: Context, primary: Intent, fallback: Intent): Boolean {
        val launch: (Intent) -> Boolean = { intent ->
            runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true }
                .getOrDefault(false)
        }
        return launch(primary) || launch(fallback)
    }

    fun run(
        context: Context,
        action: GestureAction,
        targetPackage: String = "",
        onOpenDrawer: () -> Unit = {},
        onOpenSearch: () -> Unit = {},
        onOpenApp: (String) -> Unit = {},
    ): Boolean {
        return when (action) {
            GestureAction.NONE -> false
            GestureAction.APP_DRAWER -> {
                onOpenDrawer()
                true
            }
            GestureAction.SEARCH -> {
                onOpenSearch()
                true
            }
            GestureAction.OPEN_APP -> {
                // A blank package means no app was configured, so nothing runs and false is
                // returned.
                if (targetPackage.isBlank()) {
                    false
                } else {
                    onOpenApp(targetPackage)
                    true
                }
            }
            GestureAction.NOTIFICATIONS -> SystemPanels.expandNotifications(context).also { ok -> if (!ok) explain(context) }
            GestureAction.QUICK_SETTINGS -> SystemPanels.expandQuickSettings(context).also { ok -> if (!ok) explain(context) }
            GestureAction.RECENTS -> KoreAccessibilityService.openRecents().also { ok -> if (!ok) explain(context) }
            GestureAction.POWER_MENU -> KoreAccessibilityService.openPowerDialog().also { ok -> if (!ok) explain(context) }
            GestureAction.SCREENSHOT -> KoreAccessibilityService.takeScreenshot().also { ok -> if (!ok) explain(context) }
            // ScreenLocker shows its own toast on failure, so explain is not called here.
            GestureAction.LOCK_SCREEN -> ScreenLocker.lock(context)
            GestureAction.WIFI -> openPanel(
                context,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Intent(Settings.Panel.ACTION_WIFI)
                else Intent(Settings.ACTION_WIFI_SETTINGS),
                Intent(Settings.ACTION_WIFI_SETTINGS),
            )
            GestureAction.BLUETOOTH -> openPanel(
                context,
                Intent(Settings.ACTION_BLUETOOTH_SETTINGS),
                Intent(Settings.ACTION_SETTINGS),
            )
        }
    }
}
