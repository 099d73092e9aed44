/*
 * Drives MainActivity under Robolectric to check the launcher's own status bar clock, how the
 * control center opens and closes and what its torch tile does, and the permission chain that ends
 * with DynamicIslandService starting. Each test clears the shared settings store and marks
 * onboarding done. Then launch writes that test's settings through the repository before the
 * activity starts, so the first composition already sees them. waitFor and waitUntil poll the
 * Compose tree or a shadow, because settings reach the UI asynchronously. Camera, overlay access,
 * started intents and window views all come from Robolectric shadows, so the tests set and read
 * them directly.
 */
package com.elmedor.korelauncher.ui

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.provider.Settings
import android.text.format.DateFormat
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.island.DynamicIslandService
import com.elmedor.korelauncher.ui.statusbar.koreStatusBarTimePattern
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The system side over home: the own status bar, the control center and the island service. */
@RunWith(RobolectricTestRunner::class)
class SystemLayerTest {
    /**
     * An empty rule attaches to whatever Compose hierarchy the launched activity builds; each test
     * starts its own activity rather than setting content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    // The settings store lives for the whole test process; each test starts past onboarding.
    @Before
    fun pastOnboarding() = runBlocking<Unit> {
        // Clearing comes before the onboarding write because a clear after it would wipe the flag
        // again.
        app.settingsDataStore.edit { it.clear() }
        app.settingsRepository.setOnboardingComplete(true)
    }

    /**
     * runBlocking waits until every setting in setUp is written, and only then launches the
     * activity; let drops the Unit result. Callers close the returned scenario with use.
     */
    private fun launch(setUp: suspend SettingsRepository.() -> Unit) =
        runBlocking { app.settingsRepository.setUp() }.let { ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Retries find until it stops throwing, for up to 10 seconds; waitUntil fails with a timeout
     * if it never succeeds.
     */
    private fun waitFor(find: () -> Unit) = compose.waitUntil(10_000) { runCatching(find).isSuccess }

    @Test
    fun statusBarShowsTheTime() {
        launch { setStatusBarEnabled(true) }.use {
            // The pattern follows the 24-hour setting as reported for this context, so the
            // expected text uses the same format as the bar.
            val pattern = koreStatusBarTimePattern(false, false, DateFormat.is24HourFormat(app))
            // Formatted on each try, so a minute turning over while it waits still matches.
            waitFor {
                val now = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
                compose.onNodeWithText(now).assertExists()
            }
        }
    }

    @Test
    fun controlCenterOpensFromItsGestureAndTheTorchTileActs() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Gives camera "0" a flash unit in the shadow CameraManager, so the torch tile has a
        // camera to switch; the final assertion reads the same id.
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", flash)
        launch {
            setControlCenterEnabled(true)
            setControlCenterGesture(ControlCenterGesture.RIGHT_EDGE)
        }.use {
            // The hotspot only appears once the enabled flag and gesture reach the UI, so the test
            // waits for it before swiping.
            waitFor { compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG).assertExists() }
            compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG).performTouchInput { swipeDown() }
            waitFor { compose.onNodeWithContentDescription("Flashlight").assertExists() }
            compose.onNodeWithContentDescription("Flashlight").performClick()
            compose.waitForIdle()
            // The shadow records torch mode per camera id, so true here means the tile's click
            // reached CameraManager for "0".
            assertTrue(shadowOf(cameras).getTorchMode("0"))
        }
    }

    @Test
    fun aTapOffTheControlsClosesTheControlCenter() {
        launch {
            setControlCenterEnabled(true)
            setControlCenterGesture(ControlCenterGesture.RIGHT_EDGE)
        }.use {
            // The tile is looked up by its content description, read from the string resource
            // rather than written out.
            val flashlight = app.getString(R.string.cc_flashlight)
            waitFor { compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG).assertExists() }
            compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG).performTouchInput { swipeDown() }
            waitFor { compose.onNodeWithContentDescription(flashlight).assertExists() }
            // A tap on a card stays with the card.
            compose.onNodeWithText(app.getString(R.string.cc_media), useUnmergedTree = true).performClick()
            // After the tap on the media card, the flashlight tile still existing shows the panel
            // stayed open.
            compose.waitForIdle()
            compose.onNodeWithContentDescription(flashlight).assertExists()
            // The dev notice text is the tap spot off the controls; waiting for the tile to vanish
            // confirms that this tap closes the panel.
            compose.onNodeWithText(app.getString(R.string.cc_dev_notice), useUnmergedTree = true).performClick()
            waitFor { compose.onNodeWithContentDescription(flashlight).assertDoesNotExist() }
        }
    }

    @Test
    fun doubleSwipeDownNeedsTheSecondSwipe() {
        launch {
            setControlCenterEnabled(true)
            setControlCenterGesture(ControlCenterGesture.DOUBLE_SWIPE_DOWN)
        }.use {
            waitFor { compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG).assertExists() }
            val hotspot = compose.onNodeWithTag(CONTROL_CENTER_HOTSPOT_TAG)
            // A single swipe must leave the panel shut: after idling, the tile is absent.
            hotspot.performTouchInput { swipeDown() }
            compose.waitForIdle()
            compose.onNodeWithContentDescription("Flashlight").assertDoesNotExist()
            // The second swipe on the same hotspot is what opens it.
            hotspot.performTouchInput { swipeDown() }
            waitFor { compose.onNodeWithContentDescription("Flashlight").assertExists() }
        }
    }

    @Test
    fun turningTheIslandOnAsksForNotificationsThenDrawOverApps() {
        // With no setup the island starts off, so enabling it happens while the activity is
        // already running.
        launch {}.use { scenario ->
            compose.waitForIdle()
            // The flag is written while the activity runs, which is the change the permission
            // requests follow.
            runBlocking { app.settingsRepository.setDynamicIslandEnabled(true) }
            lateinit var activity: MainActivity
            // onActivity hands over the live instance, so lateinit is set before any use below.
            scenario.onActivity { activity = it }
            // Polls until the activity has asked for some permission, at most 10 seconds.
            compose.waitUntil(10_000) { shadowOf(activity).lastRequestedPermission != null }
            val asked = shadowOf(activity).lastRequestedPermission
            // The first request asks for POST_NOTIFICATIONS and nothing else.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
            // Feeds a grant back through the activity's own callback with the same request code,
            // standing in for the system dialog.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            compose.waitForIdle()
            // After the grant, the next started activity is the overlay permission screen;
            // nextStartedActivity also removes it from the queue.
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

            // Back from system settings with the access given, the island starts.
            ShadowSettings.setCanDrawOverlays(true)
            // Stepping back through STARTED to RESUMED runs the activity's resume path again, now
            // with overlay access granted.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            // peekNextStartedService leaves the intent queued, so the next line can still take it.
            compose.waitUntil(10_000) { shadowOf(app).peekNextStartedService() != null }
            assertEquals(ComponentName(app, DynamicIslandService::class.java), shadowOf(app).nextStartedService.component)
        }
    }

    @Test
    fun islandServiceStartsWhenEnabled() {
        // Overlay access is granted before launch, so enabling the island needs no trip through
        // system settings.
        ShadowSettings.setCanDrawOverlays(true)
        launch { setDynamicIslandEnabled(true) }.use {
            compose.waitUntil(10_000) { shadowOf(app).peekNextStartedService() != null }
            assertEquals(
                ComponentName(app, DynamicIslandService::class.java),
                shadowOf(app).nextStartedService.component,
            )
        }
        // Run by the system, the service puts the island over other apps.
        val service = Robolectric.buildService(DynamicIslandService::class.java).create()
        // The shadow of the service's own WindowManager lists every view added to it.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java))
        // Any ComposeView counts; the island view is not otherwise told apart.
        assertTrue(windows.views.any { it is ComposeView })
        // destroy drives the service through onDestroy.
        service.destroy()
    }
}
