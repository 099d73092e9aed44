/*
 * Checks two helpers against Robolectric's package manager and secure settings.
 * MediaNowPlaying.openMusicApp is expected to start the preferred player over the one now playing.
 * NotificationBadges.isAccessGranted is expected to report access only when this app's
 * KoreNotificationListener is among the enabled notification listeners.
 */
package com.elmedor.korelauncher.notif

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaAndBadgesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Installs pkg with a Main activity that answers MAIN/LAUNCHER, so a launch intent can be
     * resolved for it.
     */
    private fun installLaunchable(pkg: String) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        pm.addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
        pm.addIntentFilterForActivity(ComponentName(pkg, "$pkg.Main"), android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun theMusicButtonOpensThePreferredAppBeforeThePlayingOne() {
        installLaunchable("com.example.player")
        installLaunchable("com.example.radio")
        // preferredApp is set on MediaNowPlaying itself rather than passed to the call.
        MediaNowPlaying.preferredApp = "com.example.player"

        MediaNowPlaying.openMusicApp(context, "com.example.radio")

        // Both apps are launchable, yet the started activity belongs to the preferred app, not to
        // the playing one passed in.
        assertEquals("com.example.player", shadowOf(context).nextStartedActivity.component?.packageName)
    }

    @Test
    fun accessIsGrantedOnlyWhenThisListenerIsEnabled() {
        val key = "enabled_notification_listeners"
        val other = ComponentName("com.example.other", "com.example.other.Listener").flattenToString()
        // The setting lists only another app's listener, so access is reported as not granted.
        Settings.Secure.putString(context.contentResolver, key, other)
        assertFalse(NotificationBadges.isAccessGranted(context))
        val mine = ComponentName(context, KoreNotificationListener::class.java).flattenToString()
        // Entries are colon-separated flattened component names; once this app's listener is among
        // them, access is granted.
        Settings.Secure.putString(context.contentResolver, key, "$other:$mine")
        assertTrue(NotificationBadges.isAccessGranted(context))
    }
}
