package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ClockHourFormat
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
 * The home's clock settings (the clock widget's hour format, size and background among them), the
 * dock's picked background, the suggested apps and the tour's editor steps, from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeClockDockTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val settings = SettingsRepository(app)
    private val mail = "com.x.mail/com.x.mail.Main"
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() = runBlocking {
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        settings.setOnboardingComplete(true)
        settings.setA11yDisclosureShown(true)
        // The stores live for the whole class, so each test starts from a plain home.
        settings.setDashboardEnabled(false)
        settings.setDockEnabled(false)
        settings.setHomeLayoutStyle(HomeLayoutStyle.GRID)
        settings.setAgendaHome(false)
        settings.setDockTabs(false)
        settings.setClockHidden(false)
        settings.setClockFirstPageOnly(false)
        settings.setHomeTourStep(-1)
        settings.setStatusBarEnabled(false)
        settings.setZenModeEnabled(false)
        settings.setMinimalEnabled(false)
        settings.setAppLanguage("")
        app.homeRepository.resetLayout()
        app.homeRepository.setDockApps(emptyList())
        Unit
    }

    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /** The clock's time is the only text with a colon. */
    private fun clockShown() = shown(":", substring = true)

    @Test
    fun hidingTheClockFromTheAgendaClockMenuLeavesTheHomeWithoutIt() {
        runBlocking { settings.setAgendaHome(true) }
        start()
        waitUntil(::clockShown)
        compose.onAllNodesWithText(":", substring = true).onFirst().performTouchInput { longClick(center) }
        compose.onNodeWithText("Hide clock").performScrollTo().performClick()
        // The store is written off the main thread; the home drops the clock once it reads it.
        waitUntil { runBlocking { settings.settings.first().clockHidden } }
        waitUntil { !clockShown() }
    }

    @Test
    fun theClockWidgetShowsOnTheFirstPageOnlyWhenSoSet() {
        runBlocking {
            settings.setClockFirstPageOnly(true)
            app.homeRepository.pin(mail, 4, 6)
            app.homeRepository.addPage()
            app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 1, 6)
        }
        start()
        waitUntil { shown("Mail") }
        compose.onRoot().performTouchInput { swipeLeft() }
        waitUntil { !shown("Mail") }
        compose.waitForIdle()
        assertEquals(false, clockShown())
        runBlocking { settings.setClockFirstPageOnly(false) }
        waitUntil(::clockShown)
    }

    @Test
    fun theDockDrawsItsPickedBackgroundImage() {
        val red = File(app.cacheDir, "red.png").apply {
            outputStream().use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        runBlocking {
            settings.setDockEnabled(true)
            app.homeRepository.setDockApps(listOf(mail))
            settings.importDockBackgroundImage(Uri.fromFile(red))
        }
        start()
        waitUntil { compose.onAllNodesWithContentDescription("Mail icon").fetchSemanticsNodes().isNotEmpty() }
        // Left of the dock's one app, in the middle of the dock, the dock shows the picked image.
        val icon = compose.onNodeWithContentDescription("Mail icon").fetchSemanticsNode().boundsInRoot
        waitUntil {
            val view = controller!!.get().window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            screen.getPixel((icon.left / 2).toInt(), icon.center.y.toInt()) == Color.RED
        }
        // The square image fills the dock's own size: the dock keeps its height at the bottom.
        val height = compose.onRoot().fetchSemanticsNode().size.height
        assertTrue(compose.onNodeWithContentDescription("Mail icon").fetchSemanticsNode().boundsInRoot.center.y > height * 0.75f)
    }

    @Test
    fun theDashboardStartsBelowTheCustomStatusBar() {
        runBlocking {
            settings.setStatusBarEnabled(true)
            settings.setDashboardEnabled(true)
        }
        start()
        // The dashboard is the page left of home.
        waitUntil { shown(":", substring = true) }
        compose.onRoot().performTouchInput { swipeRight() }
        waitUntil { shown("Good ", substring = true) }
        // The bar's time is the topmost text with a colon.
        val bar = compose.onAllNodesWithText(":", substring = true).fetchSemanticsNodes().minBy { it.boundsInRoot.top }
        val greeting = compose.onAllNodesWithText("Good ", substring = true).fetchSemanticsNodes().first()
        assertTrue(greeting.boundsInRoot.top >= bar.boundsInRoot.bottom)
    }

    @Test
    fun suggestedAppsLeadTheDocksCategoryTabs() {
        runBlocking {
            app.homeRepository.pin(mail, 4, 6)
            settings.setDockEnabled(true)
            settings.setDockTabs(true)
        }
        start()
        // The first tab starts open: the apps not on home yet.
        waitUntil { shown(app.getString(R.string.home_suggested)) && shown("Camera") }
    }

    @Test
    fun theToursEditorStepShowsInThePageEditor() {
        runBlocking { settings.setHomeTourStep(1); app.homeRepository.pin(mail, 4, 6) }
        start()
        waitUntil { shown("Mail") }
        // Past the tour's start delay, home alone shows no editor step.
        compose.mainClock.advanceTimeBy(3_000)
        assertEquals(false, shown(app.getString(R.string.tour_next)))
        // Low on the page, clear of the clock widget the first start puts at the top.
        compose.onRoot().performTouchInput { longClick(Offset(centerX, height * 0.85f)) }
        waitUntil { shown("Add page") && shown(app.getString(R.string.tour_next)) }
        compose.onNodeWithText(app.getString(R.string.tour_next)).performClick()
        waitUntil { shown(app.getString(R.string.tut_widgets_title)) }
        assertEquals(2, runBlocking { settings.settings.first().homeTourStep })
    }

    /** Opens the settings over home, at the Home screen section. */
    private fun homeSettings() {
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        compose.onNodeWithText("Home screen").performScrollTo().performClick()
    }

    /** Back from the Home screen section and the settings to home. */
    private fun backHome() {
        repeat(2) { controller!!.get().onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
        waitUntil { !shown("Motion & effects") }
    }

    /** Set to H24 in the settings, the grid's clock widget shows an afternoon hour as 15, not 3. */
    @Test
    fun theClockWidgetFollowsTheClockHourFormatRow() {
        val zone = TimeZone.getDefault()
        // A zone in which it is now three in the afternoon, an hour that reads apart in 12 and 24 hours.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format((15 - utcHour + 36) % 24 - 12)))
        try {
            runBlocking {
                settings.setClockHourFormat(ClockHourFormat.H12)
                app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6)
            }
            start()
            waitUntil { shown(SimpleDateFormat("h:mm", Locale.getDefault()).format(Date())) }
            homeSettings()
            compose.onNodeWithText(app.getString(R.string.clock_hour_24)).performScrollTo().performClick()
            backHome()
            waitUntil { shown(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())) }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * The Clock widget size and Remove background rows set in the settings grow the clock and take its card away; at
     * the size row's largest the 4x2 clock's 24-hour time still stands whole in its card.
     */
    @Test
    fun theClockWidgetTakesItsSizeAndBackgroundFromTheSettings() {
        runBlocking {
            settings.setNativeClockScale(1f)
            settings.setNativeClockRemoveBackground(false)
            settings.setClockHourFormat(ClockHourFormat.H24)
            app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6)
        }
        start()
        waitUntil(::clockShown)
        // The time's own text: the cell merges it with the date.
        val time = { compose.onAllNodesWithText(":", substring = true, useUnmergedTree = true).onFirst().fetchSemanticsNode().boundsInRoot }
        val before = time()
        // Inside the card's padding, left of the time.
        val x = (before.left - 20f).toInt()
        val y = (before.top + 20f).toInt()
        val card = pixel(x, y)
        homeSettings()
        compose.onNode(SemanticsMatcher("range 0.6..1.8") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 0.6f..1.8f })
            .performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.8f) }
        compose.onNodeWithText("Remove the clock widget's background").performScrollTo().performClick()
        backHome()
        waitUntil {
            time().height > before.height * 1.4f && pixel(x, y) != card
        }
        val layout = mutableListOf<TextLayoutResult>()
        compose.onAllNodesWithText(":", substring = true, useUnmergedTree = true).onFirst()
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        with(layout.single()) {
            // All of the time on its one line, not "03:3" with the last digit wrapped away, and none of it cut off.
            assertEquals(layoutInput.text.length, getLineEnd(0, visibleEnd = true))
            assertFalse(hasVisualOverflow)
        }
    }

    /** With Deutsch picked in the settings' Language section, the grid clock's date reads German, not the phone's English. */
    @Test
    fun theClockWidgetsDateReadsThePickedLanguage() {
        runBlocking { app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6) }
        start()
        waitUntil(::clockShown)
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        compose.onNodeWithText(app.getString(R.string.settings_section_language)).performScrollTo().performClick()
        compose.onNodeWithText("Deutsch").performScrollTo().performClick()
        // The activity starts again in German.
        waitUntil { shown(SimpleDateFormat("EEEE, d MMMM", Locale.GERMAN).format(Date()), substring = true) }
    }

    /** The colour at [x], [y] of the window as drawn. */
    private fun pixel(x: Int, y: Int): Int {
        val view = controller!!.get().window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        return screen.getPixel(x, y)
    }

    /** Zen mode turned on in the settings hides the dock, the home's labels and the dashboard page. */
    @Test
    fun zenModeHidesTheDockTheLabelsAndTheDashboard() {
        runBlocking {
            settings.setDockEnabled(true)
            settings.setDashboardEnabled(true)
            app.homeRepository.setDockApps(listOf("com.x.camera/com.x.camera.Main"))
            app.homeRepository.pin(mail, 4, 6)
        }
        start()
        val cameraInDock = { compose.onAllNodesWithContentDescription("Camera icon").fetchSemanticsNodes().isNotEmpty() }
        waitUntil { shown("Mail") && cameraInDock() }
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        compose.onNodeWithText("Productivity").performScrollTo().performClick()
        compose.onNodeWithText("Zen mode").performScrollTo().performClick()
        backHome()
        waitUntil { !shown("Mail") && !cameraInDock() && compose.onAllNodesWithContentDescription("Mail icon").fetchSemanticsNodes().isNotEmpty() }
        // No dashboard left of the home page.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        assertEquals(false, shown("Good ", substring = true))
    }

    /** On the minimal home the clock's menu sets the clock's size: Small draws the time smaller than Large. */
    @Test
    fun theClockMenuSetsTheClockSize() {
        runBlocking { settings.setClockSize(ClockSize.LARGE); settings.setMinimalEnabled(true) }
        start()
        waitUntil(::clockShown)
        val time = { compose.onAllNodesWithText(":", substring = true).onFirst().fetchSemanticsNode().boundsInRoot }
        val large = time()
        compose.onAllNodesWithText(":", substring = true).onFirst().performTouchInput { longClick(center) }
        compose.onNodeWithText("Clock size").performScrollTo().performClick()
        compose.onNodeWithText("Small").performScrollTo().performClick()
        waitUntil { time().height < large.height * 0.7f }
    }
}
