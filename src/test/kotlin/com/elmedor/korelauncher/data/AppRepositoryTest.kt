/*
 * Builds AppRepository over Robolectric shadows of UserManager, PackageManager and LauncherApps,
 * then checks what its apps flow and packageAddedKeys report. The repository gets an Unconfined
 * scope, so coroutines it launches start on the calling thread. Each test calls reload() before
 * reading apps.value. The second test also idles the main looper so that a package-added notice
 * posted there is handled.
 */
package com.elmedor.korelauncher.data

import com.elmedor.korelauncher.launcherActivity
import android.app.Application
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.UserInfo
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps

/**
 * The catalog lists every profile's launcher activities with label, install time and profile, and
 * reloads when an app is installed.
 */
@RunWith(RobolectricTestRunner::class)
// Native graphics: LauncherActivityInfo.getLabel measures glyphs to drop invisible labels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class AppRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun listsAppsOfEveryProfile() = runBlocking {
        val me = Process.myUserHandle()
        val work = UserHandle.of(10)
        val users = shadowOf(context.getSystemService(UserManager::class.java))
        // Registers user 10 as a managed profile of the current user. Serial 7, not the user id,
        // appears as the #u7 suffix in the key checked below.
        users.addProfile(me.identifier, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE)
        users.setSerialNumberForUser(work, 7L)
        // Only the mail package gets an install time, and the current user's mail entry reads 1234
        // from it.
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { packageName = "com.x.mail"; firstInstallTime = 1234L },
        )
        val launcher: ShadowLauncherApps = Shadow.extract(context.getSystemService(LauncherApps::class.java))
        launcher.addActivity(me, launcherActivity(context, "com.x.mail", "Mail", me))
        launcher.addActivity(me, launcherActivity(context, "com.x.camera", "Camera", me))
        launcher.addActivity(work, launcherActivity(context, "com.x.mail", "Mail", work))

        val repo = AppRepository(context, CoroutineScope(Dispatchers.Unconfined))
        repo.reload()
        val apps = repo.apps.value

        // Entries come sorted by label: Camera first, then Mail once for each profile.
        assertEquals(listOf("Camera", "Mail", "Mail"), apps.map { it.label })
        // Current-user entries have a null user, and only the work-profile entry carries its
        // handle.
        val (mine, theirs) = apps.filter { it.packageName == "com.x.mail" }.partition { it.user == null }
        assertEquals("com.x.mail/com.x.mail.Main", mine.single().key)
        assertEquals(1234L, mine.single().installTime)
        assertEquals(work, theirs.single().user)
        // The same component in another profile gets a distinct key, so the two Mail entries don't
        // collide.
        assertEquals("com.x.mail/com.x.mail.Main#u7", theirs.single().key)
    }

    @Test
    fun newInstallIsReloadedAndAnnounced() = runBlocking {
        val me = Process.myUserHandle()
        val launcher: ShadowLauncherApps = Shadow.extract(context.getSystemService(LauncherApps::class.java))
        val repo = AppRepository(context, CoroutineScope(Dispatchers.Unconfined))
        repo.reload()
        // Started UNDISPATCHED so the collector subscribes before the install is announced. A
        // dispatched start could subscribe too late and miss the emission.
        val added = async(start = CoroutineStart.UNDISPATCHED) { repo.packageAddedKeys.first() }

        launcher.addActivity(me, launcherActivity(context, "com.x.notes", "Notes", me))
        launcher.notifyPackageAdded("com.x.notes")
        // The package-added notice is handled on the main looper, so it must be idled before the
        // result is awaited.
        shadowOf(Looper.getMainLooper()).idle()

        // Waits at most five seconds for the announced key list.
        assertEquals(listOf("com.x.notes/com.x.notes.Main"), withTimeout(5_000) { added.await() })
        assertEquals(listOf("Notes"), repo.apps.value.map { it.label })
    }
}
