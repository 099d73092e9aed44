/*
 * Reports whether this app is the current home-screen handler and builds the intent that lets the
 * user change that. On Android 10 and later it uses a role request while the home role is
 * available and not yet held; otherwise it opens the system home settings screen.
 */
package com.elmedor.korelauncher.launcher

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

class DefaultLauncherManager(private val context: Context) {

    fun isDefaultLauncher(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolveInfo = context.packageManager.resolveActivity(intent, 0)
        // If nothing resolves, current is null, so the result is false.
        val current = resolveInfo?.activityInfo?.packageName
        return current == context.packageName
    }

    fun createSetDefaultIntent(): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = ContextCompat.getSystemService(context, RoleManager::class.java)
            // A role that is already held or is unavailable falls through to the settings screen,
            // because a role request would have nothing to ask.
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME) &&
                !roleManager.isRoleHeld(RoleManager.ROLE_HOME)
            ) {
                roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME)
            } else {
                Intent(Settings.ACTION_HOME_SETTINGS)
            }
        } else {
            Intent(Settings.ACTION_HOME_SETTINGS)
        }
    }
}
