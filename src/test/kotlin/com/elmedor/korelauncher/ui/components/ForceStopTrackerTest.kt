/*
 * Checks that ForceStopTracker, once registered on the app context, adds a package to fractured
 * when ACTION_PACKAGE_RESTARTED arrives for it and removes it after FRACTURE_MS. Robolectric's
 * paused main looper delivers the broadcast and any delayed work only when the test idles it, so
 * each step is timed by hand.
 */
package com.elmedor.korelauncher.ui.components

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForceStopTrackerTest {
    @Test
    fun aForceStoppedAppIsCrackedUntilItReforms() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val looper = shadowOf(Looper.getMainLooper())
        ForceStopTracker.register(context)

        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", "com.example.mail", null)))
        // Idling delivers the broadcast to the registered receiver.
        looper.idle()
        assertEquals(setOf("com.example.mail"), ForceStopTracker.fractured.value)

        // Advancing the clock by exactly FRACTURE_MS is enough for the package to leave the set.
        looper.idleFor(Duration.ofMillis(ForceStopTracker.FRACTURE_MS))
        assertEquals(emptySet<String>(), ForceStopTracker.fractured.value)
    }
}
