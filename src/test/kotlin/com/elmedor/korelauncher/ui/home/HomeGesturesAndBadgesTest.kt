/*
 * Robolectric tests that drive home's touch gestures and notification badges from the app's start,
 * then check the outcome through Robolectric shadows. setUp installs three launcher apps (Mail,
 * plus Chess and Tube with game and video categories) and pins Mail. start writes each test's
 * settings before MainActivity is built, then waits for the Mail label as the sign that home is
 * drawn. Gestures are injected into the root node. Their effects are read back as the latest
 * toast, the global actions recorded on the accessibility service's shadow, or the queue of
 * started activity intents. The badge test feeds notifications to the listener by hand.
 */
package com.elmedor.korelauncher.ui.home

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.GestureAction
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.notif.KoreNotificationListener
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The home's gesture settings run their actions; a posted notification puts a badge on its app's icon. */
@RunWith(RobolectricTestRunner::class)
// Native graphics: LauncherActivityInfo.getLabel measures glyphs to drop invisible labels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeGesturesAndBadgesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * The test's own SettingsRepository, written in setUp and start; the badge test later writes
     * through app.settingsRepository instead.
     */
    private val repo = SettingsRepository(app)

    @Before
    fun setUp() = io {
        installLauncherApp(app, "com.x.mail", "Mail")
        // Two apps in categories of their own, for the dock's category tabs.
        installLauncherApp(app, "com.x.chess", "Chess", ApplicationInfo.CATEGORY_GAME)
        installLauncherApp(app, "com.x.tube", "Tube", ApplicationInfo.CATEGORY_VIDEO)
        repo.setOnboardingComplete(true)
        // Pinning Mail puts its label on home, which start waits for.
        app.homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6)
        Unit
    }

    /**
     * The suspend lambda runs with the repository as receiver and completes before the activity is
     * built, so home's first composition already sees those settings. The default does nothing.
     */
    private fun start(setUp: suspend SettingsRepository.() -> Unit = {}) {
        runBlocking { repo.setUp() }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitForText("Mail")
    }

    /**
     * Unlike the rule's own idling, this poll only reads the semantics tree; it fails after 10 s.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The accessibility service as the system binds it once the user has enabled it. */
    private fun connectAccessibilityService(): AccessibilityService {
        // The service is only created by Robolectric here, not bound by the system.
        val service = Robolectric.buildService(KoreAccessibilityService::class.java).create().get()
        // onServiceConnected is protected in AccessibilityService, so it is called through
        // reflection to reach the connected state.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        return service
    }

    @Test
    fun doubleTapAndSwipeDownRunTheirActionsThroughTheAccessibilityService() {
        start {
            setDoubleTapAction(DoubleTapAction.LOCK_SCREEN)
            setSwipeDownEnabled(true)
        }
        // Without the service the user is told it is needed.
        compose.onRoot().performTouchInput { doubleClick(Offset(centerX, height * 0.6f)) }
        // The toast checked next is the one raised by the double tap before any service is
        // connected.
        compose.waitForIdle()
        assertEquals(app.getString(R.string.a11y_needs_service), ShadowToast.getTextOfLatestToast())

        // The service is connected only after the first tap, so that tap can show the toast and
        // the later taps can reach the service.
        val service = connectAccessibilityService()
        // This is the same tap at 60% of the height, the point both double-tap tests use.
        compose.onRoot().performTouchInput { doubleClick(Offset(centerX, height * 0.6f)) }
        // A swipe down from the top area on the left half pulls the notifications, on the right half quick settings.
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.2f, height * 0.2f), Offset(width * 0.2f, height * 0.7f), 300) }
        // This swipe is the same as the one before but at 80% of the width, the right half. The
        // height is 891dp × 3 = 2673 px, so each swipe runs from about y=535 to y=1871.
        compose.onRoot().performTouchInput {
            swipe(Offset(width * 0.8f, height * 0.2f), Offset(width * 0.8f, height * 0.7f), 300)
        }
        compose.waitForIdle()
        // List equality checks order, so the lock, notifications and quick settings actions must
        // be recorded once each, in the order the gestures were made.
        assertEquals(
            listOf(
                AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS,
            ),
            shadowOf(service).globalActionsPerformed,
        )
    }

    @Test
    fun doubleTapFollowsItsSettingChangedWhileHomeIsOpen() {
        start { setDoubleTapAction(DoubleTapAction.LOCK_SCREEN) }
        compose.onRoot().performTouchInput { doubleClick(Offset(centerX, height * 0.6f)) }
        compose.waitForIdle()
        // With no service connected the double tap cannot lock, and the drawer's "Search apps"
        // field must not appear.
        assertEquals(0, compose.onAllNodesWithText("Search apps").fetchSemanticsNodes().size)
        // The setting changes while the activity is already open. The idle that follows lets the
        // new value reach home before the next tap.
        io { repo.setDoubleTapAction(DoubleTapAction.DRAWER) }
        compose.waitForIdle()
        compose.onRoot().performTouchInput { doubleClick(Offset(centerX, height * 0.6f)) }
        waitForText("Search apps")
    }

    @Test
    fun twoFingerSwipeDownOpensTheWifiPanel() {
        start { setTwoFingerSwipe(GestureAction.WIFI, "") }
        compose.onRoot().performTouchInput {
            // The two fingers start 300 px apart at 30% of the height (about y=802 of 2673 px).
            down(0, Offset(centerX - 150f, height * 0.3f))
            down(1, Offset(centerX + 150f, height * 0.3f))
            repeat(10) { step ->
                val y = height * 0.3f + (step + 1) * 60f
                updatePointerTo(0, Offset(centerX - 150f, y))
                updatePointerTo(1, Offset(centerX + 150f, y))
                move()
            }
            up(0)
            up(1)
        }
        compose.waitForIdle()
        // nextStartedActivity removes the intent it returns, so each check sees the next launch.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun twoFingerHoldAndNotchTapRunTheirActions() {
        start {
            setTwoFingerHold(GestureAction.WIFI, "")
            setNotchTap(GestureAction.BLUETOOTH, "")
        }
        // Two fingers held still on empty cells: the hold's action, not the page manager.
        compose.onRoot().performTouchInput {
            down(0, Offset(centerX - 150f, height * 0.4f))
            down(1, Offset(centerX + 150f, height * 0.4f))
            // Both fingers stay still for 1000 ms before lifting.
            advanceEventTime(1_000)
            up(0)
            up(1)
        }
        compose.waitForIdle()
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).nextStartedActivity?.action)
        // The hold must not open the page manager, whose "Add page" text would then be on screen.
        assertEquals(0, compose.onAllNodesWithText("Add page").fetchSemanticsNodes().size)

        // The tap is 4 px below the top edge, inside the notch area.
        compose.onRoot().performTouchInput { click(Offset(centerX, 4f)) }
        compose.waitForIdle()
        // The WiFi intent was already taken from the queue above, so this reads the notch tap's
        // launch.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun theCategoryTabsDockShowsEachCategorysApps() {
        start {
            setDockEnabled(true)
            setDockTabs(true)
        }
        // The first tab starts open; another tab shows its own apps instead.
        waitForText("Chess")
        // Index 0 is the first node carrying the video category's label, taken as its tab.
        compose.onAllNodesWithText(app.getString(R.string.library_cat_video))[0].performClick()
        waitForText("Tube")
        // Switching tabs replaces the game tab's apps, so Chess must disappear.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Chess").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aPostedNotificationPutsACountOnItsAppsIcon() {
        // The count style shows the number; the default dot shows none.
        start {
            setBadgeStyle(BadgeStyle.COUNT)
            setBadgesEnabled(true)
        }
        // The listener is created by Robolectric without a system binding, so notifications are
        // added to its shadow directly.
        val listener = Robolectric.buildService(KoreNotificationListener::class.java).create().get()
        val notification = Notification.Builder(app, "mail").setContentTitle("New mail").build()
        // Two active notifications for Mail's package, with ids 1 and 2, are expected to give a
        // count of 2.
        shadowOf(listener).addActiveNotification("com.x.mail", 1, notification)
        shadowOf(listener).addActiveNotification("com.x.mail", 2, notification)
        // The argument is null, so the badge count of 2 can only come from the two active
        // notifications added above.
        listener.onNotificationPosted(null)
        waitForText("2")
        // Turning the badges off takes the count away.
        runBlocking { app.settingsRepository.setBadgesEnabled(false) }
        // The count text must leave within 5 s once the setting is written.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("2").fetchSemanticsNodes().isEmpty() }
    }
}
