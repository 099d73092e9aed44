package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.ui.CONTROL_CENTER_HOTSPOT_TAG
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The home's slots from the app's start: folders by drop, resizing, the clock's settings, widget
 * stacks, the minimal home, a grid size change, the drawer carried by a swipe and the lock a home
 * menu puts on the root's gestures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeSlotsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val settings = SettingsRepository(app)
    private val mail = "com.x.mail/com.x.mail.Main"
    private val camera = "com.x.camera/com.x.camera.Main"

    @Before
    fun setUp() = runBlocking {
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        settings.setOnboardingComplete(true)
        settings.setA11yDisclosureShown(true)
        // The stores live for the whole class, so each test starts from a plain, empty home.
        settings.setDashboardEnabled(false)
        settings.setDockEnabled(false)
        settings.setHomeLayoutStyle(HomeLayoutStyle.GRID)
        settings.setBentoMode(false)
        settings.setMinimalEnabled(false)
        settings.setClockAlignment(ClockAlignment.CENTER)
        app.homeRepository.resetLayout()
        Unit
    }

    private var controller: ActivityController<MainActivity>? = null

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
    }

    /** Ends the activity, whose view model's collectors would otherwise hold the stores for the next test. */
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for [condition], running the main looper the VM writes on. */
    private fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun layout() = runBlocking { app.homeRepository.layout.first() }

    private fun item(key: String) = layout().pages.flatMap { it.items }.firstOrNull { it.key == key }

    private fun longPressClock() {
        // The clock's time is the only text with a colon.
        waitUntil { shown(":") }
        compose.onAllNodesWithText(":", substring = true).onFirst().performTouchInput { longClick(center) }
    }

    @Test
    fun anAppDroppedOnAnotherMakesAFolderOfBoth() {
        runBlocking { app.homeRepository.pin(mail, 4, 6); app.homeRepository.pin(camera, 4, 6) }
        start()
        waitUntil { shown("Camera") }
        // A cell is a quarter of the 1233 px width: 350 px to the right is Camera's cell, held there.
        compose.onNodeWithText("Mail").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveBy(Offset(350f, 0f))
            advanceEventTime(600)
            moveBy(Offset(1f, 0f))
            up()
        }
        waitUntil { layout().pages.flatMap { it.folders }.any { it.appKeys.toSet() == setOf(mail, camera) } }
    }

    @Test
    fun bentoModeResizesAnAppFromItsMenu() {
        runBlocking { settings.setBentoMode(true); app.homeRepository.pin(mail, 4, 6) }
        start()
        waitUntil { shown("Mail") }
        compose.onNodeWithText("Mail").performTouchInput { longClick(center) }
        compose.onNodeWithText("Resize").performClick()
        compose.onNodeWithText("2 × 2").performClick()
        waitUntil { item(mail)?.let { it.spanX == 2 && it.spanY == 2 } == true }
    }

    @Test
    fun theClockWidgetsMenuSetsTheClockAlignment() {
        runBlocking { app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6) }
        start()
        longPressClock()
        compose.onNodeWithText("Align end").performClick()
        waitUntil { runBlocking { settings.settings.first() }.clockAlignment == ClockAlignment.END }
    }

    /** Stack records outlive a reset layout, so this one test makes the only stack of the class. */
    @Test
    fun aWidgetStackedFromItsMenuTurnsWithASwipe() {
        runBlocking {
            app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6)
            app.homeRepository.addNativeWidget("notes", 2, 2, 4, 6, 0, 6)
        }
        start()
        longPressClock()
        compose.onNodeWithText("Stack on Notes").performScrollTo().performClick()
        fun stack() = runBlocking { app.homeRepository.widgetStacks.first() }
            .firstOrNull { it.members.toSet() == setOf("native:clock", "native:notes") }
        // The clock, dropped on the notes, comes last and shows.
        waitUntil { stack()?.activeIndex == 1 && layout().pages.flatMap { it.items }.any { it.key == stack()?.id } }
        compose.waitForIdle()
        // Across the stack's width, at the clock's height.
        val y = compose.onAllNodesWithText(":", substring = true).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        compose.onRoot().performTouchInput { swipe(Offset(right - 60f, y), Offset(left + 60f, y), 300) }
        waitUntil { stack()?.activeIndex == 0 }
    }

    @Test
    fun theMinimalHomeTurnedOnInSettingsListsTheChosenApps() {
        runBlocking { app.homeRepository.setMinimalApps(setOf(camera)) }
        start(Intent().putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        waitUntil { shown("Home screen") }
        compose.onNodeWithText("Home screen").performScrollTo().performClick()
        waitUntil { shown("Minimal home") }
        compose.onNodeWithText("Minimal home").performClick()
        waitUntil { runBlocking { settings.settings.first() }.minimalEnabled }
        controller!!.get().onBackPressedDispatcher.onBackPressed()
        // Camera is on no home page; the minimal home lists it as chosen.
        waitUntil { shown("Camera") }
    }

    @Test
    fun fewerGridColumnsBringAnAppBackIntoTheGrid() {
        runBlocking {
            app.homeRepository.pin(mail, 4, 6)
            app.homeRepository.moveItem(mail, 0, 3, 0, 4, 6)
        }
        start(Intent().putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        waitUntil { shown("Layout") }
        compose.onNodeWithText("Layout").performScrollTo().performClick()
        waitUntil { shown("Columns") }
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        waitUntil { item(mail)?.let { it.col + it.spanX <= 3 } == true }
    }

    @Test
    fun aSwipeUpCarriesTheDrawerOpen() {
        runBlocking { app.homeRepository.pin(mail, 4, 6) }
        start()
        waitUntil { shown("Mail") }
        assertFalse(shown("Camera"))
        // A slow swipe from low on the page to near its top: the drawer follows and stays open.
        compose.onRoot().performTouchInput { swipeUp(startY = bottom * 0.8f, endY = top + 100f, durationMillis = 1_500) }
        waitUntil { shown("Camera") }
        compose.waitForIdle()
        compose.onNodeWithText("Camera").assertIsDisplayed()
    }

    @Test
    fun aHomeMenuHoldsBackTheControlCenterHotspot() {
        runBlocking { settings.setControlCenterEnabled(true) }
        start()
        waitUntil { compose.onAllNodesWithTag(CONTROL_CENTER_HOTSPOT_TAG).fetchSemanticsNodes().isNotEmpty() }
        compose.onRoot().performTouchInput { longClick(center) }
        waitUntil { shown("Add page") && compose.onAllNodesWithTag(CONTROL_CENTER_HOTSPOT_TAG).fetchSemanticsNodes().isEmpty() }
    }
}
