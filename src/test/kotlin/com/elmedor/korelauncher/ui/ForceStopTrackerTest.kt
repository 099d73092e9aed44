package com.elmedor.korelauncher.ui

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.ui.components.ForceStopTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForceStopTrackerTest {
    private val pm = ApplicationProvider.getApplicationContext<Application>().packageManager
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    private fun apps(vararg stopped: Pair<String, Boolean>) {
        stopped.forEach { (pkg, isStopped) ->
            shadowOf(pm).removeResolveInfosForIntent(launcher, pkg)
            shadowOf(pm).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    packageName = pkg
                    name = "$pkg.Main"
                    applicationInfo = ApplicationInfo().apply {
                        packageName = pkg
                        flags = if (isStopped) ApplicationInfo.FLAG_STOPPED else 0
                    }
                }
            })
        }
    }

    /** Only an app stopped after the first look fractures; it reforms when started or after an hour. */
    @Test
    fun forceStoppedAppFracturesForAnHour() {
        apps("a.never" to true, "b.app" to false, "c.app" to false)
        ForceStopTracker.scan(pm, 0L)
        assertEquals(emptySet<String>(), ForceStopTracker.fractured.value)
        apps("a.never" to true, "b.app" to true, "c.app" to true)
        ForceStopTracker.scan(pm, 1_000L)
        assertEquals(setOf("b.app", "c.app"), ForceStopTracker.fractured.value)
        apps("a.never" to true, "b.app" to true, "c.app" to false)
        ForceStopTracker.scan(pm, 2_000L)
        assertEquals(setOf("b.app"), ForceStopTracker.fractured.value)
        ForceStopTracker.scan(pm, 1_000L + 60 * 60 * 1000L)
        assertEquals(emptySet<String>(), ForceStopTracker.fractured.value)
    }
}
