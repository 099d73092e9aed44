/*
 * Drives the assistant end to end against a local chat stub. setUp starts the stub, points the
 * assistant endpoint at it, registers a Maps launcher activity, allows overlays and notifications,
 * and saves an API key with Kore Intelligence on. One test opens the assistant from the island
 * service's overlay and checks an app launch, a reminder alarm that posts a notification, an
 * arithmetic answer and the no-key reply. The other sends a command through PillCommandRunner on a
 * LauncherViewModel. App starts are observed through the RecordingLauncherApps shadow.
 */
package com.elmedor.korelauncher.island

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.Endpoints
import com.elmedor.korelauncher.launcherActivity
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.PillCommandRunner
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowSettings

/** Records the apps started through LauncherApps, which Robolectric's own shadow passes on to no one. */
@Implements(LauncherApps::class)
class RecordingLauncherApps : ShadowLauncherApps() {
    @Implementation
    fun startMainActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        // Records the component in place of starting anything; the tests compare this list after
        // asking to open an app.
        started += component
    }

    companion object {
        /**
         * Kept in a companion, so it outlives each test; setUp clears it before every test.
         */
        val started = mutableListOf<ComponentName>()
    }
}

/** The assistant asked from the island overlay, against the chat stand-in (stubs/chat_server.py). */
@RunWith(RobolectricTestRunner::class)
// Native graphics: LauncherActivityInfo.getLabel measures glyphs to drop invisible labels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RecordingLauncherApps::class])
class IslandAssistantTest {
    /**
     * An empty compose rule: the test brings up its own windows, here the service's overlay,
     * rather than having the rule launch an activity.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private lateinit var stub: java.lang.Process

    /**
     * The assertions expect this activity as com.x.maps/com.x.maps.Main.
     */
    private fun mapsActivity(user: UserHandle) = launcherActivity(app, "com.x.maps", "Maps", user)

    @Before
    fun setUp() {
        RecordingLauncherApps.started.clear()
        stub = ProcessBuilder("python3", File("stubs/chat_server.py").absolutePath, "0").start()
        // The stub's first output line ends with its port.
        val port = stub.inputStream.bufferedReader().readLine().substringAfterLast(' ')
        Endpoints.setBaseUrl(app, Endpoints.ASSISTANT, "http://127.0.0.1:$port")
        val me = Process.myUserHandle()
        // Registers Maps for the current user in the shadow LauncherApps, so there is an app for
        // "open maps" to find.
        Shadow.extract<ShadowLauncherApps>(app.getSystemService(LauncherApps::class.java)).addActivity(me, mapsActivity(me))
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking {
            // The assistant's requests go to the stub set above, with this stored key.
            app.settingsRepository.setAiApiKey("gsk_user_key")
            // The assistant answers only while Kore Intelligence is on.
            app.settingsRepository.setCoreIntelligence(true)
        }
    }

    @After
    fun tearDown() = stub.destroy()

    /** Types [query] into the open assistant and waits for [reply]. */
    private fun ask(query: String, reply: String) {
        // Clearing first keeps the new question from joining text left in the field.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        // The IME action sends the question.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitUntil(15_000) {
            // The reply comes back on the main looper, which the condition alone does not run.
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(reply).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun opensAnAppSetsAReminderThatFiresAnswersAndSaysWhenNoKeyIsSaved() {
        // Waits until the app list has loaded, so "open maps" can find Maps.
        compose.waitUntil(10_000) { app.appRepository.apps.value.isNotEmpty() }
        val service = Robolectric.buildService(DynamicIslandService::class.java).create()
        // A long press on the island opens the assistant.
        compose.onRoot().performTouchInput { longClick() }

        ask("open maps", "Opening Maps")
        assertEquals(listOf(ComponentName("com.x.maps", "com.x.maps.Main")), RecordingLauncherApps.started)

        ask("remind me to stretch in 10 minutes", "I'll remind you in 10 min.")
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Exactly one alarm must be scheduled; single fails on none or on more than one.
        val alarm = alarms.scheduledAlarms.single()
        alarms.fireAlarm(alarm)
        // The alarm's broadcast reaches the reminder receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification's text is the reminder's subject taken from the request.
        assertEquals("stretch", shadowOf(posted).contentText)

        ask("what is 2 + 3", "2 + 3 = 5")

        // With the key cleared, the same command gets the no-key reply instead of an answer from
        // the stub.
        runBlocking { app.settingsRepository.setAiApiKey("") }
        ask("open maps", app.getString(R.string.assistant_no_key))
        service.destroy()
    }

    @Test
    fun theLauncherAsksTheAssistantThroughItsViewModel() {
        compose.waitUntil(10_000) { app.appRepository.apps.value.isNotEmpty() }
        val model = LauncherViewModel(app)
        // Asked once the store reads the switch setUp turned on.
        compose.waitUntil(10_000) { runBlocking { app.settingsRepository.settings.first().coreIntelligenceEnabled } }
        // The runner built on the model returns the reply as a string and starts Maps through the
        // same LauncherApps call the overlay uses.
        assertEquals("Opening Maps", runBlocking { PillCommandRunner(model)("open maps") })
        assertEquals(listOf(ComponentName("com.x.maps", "com.x.maps.Main")), RecordingLauncherApps.started)
    }
}
