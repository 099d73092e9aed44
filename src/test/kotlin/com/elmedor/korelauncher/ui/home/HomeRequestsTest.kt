/*
 * Checks that home acts on each one-shot request from the view model only once, across later
 * redraws. The test clears the home store, seeds settings and a two-page grid with Mail on the
 * first page and Camera on the second, then starts MainActivity as the home app. It waits until
 * the clock is placed and `scrollToPage` has gone back to null, swipes to the second page, and
 * checks that a layout change leaves it there. A nav intent then opens the layout picker, and two
 * theme changes redraw home without reopening it. The activity controller is kept in a field so
 * `finish` can tear it down after each test.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.NAV_HOME_LAYOUT
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertTrue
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
 * The one-shot requests to home, from the app's start, are each acted on once: the first start's
 * scroll to the clock's page, and a hint's "Open home layout".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeRequestsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val mail = "com.x.mail/com.x.mail.Main"
    private val camera = "com.x.camera/com.x.camera.Main"
    /**
     * Null until the test builds the activity; `finish` uses the safe calls so teardown is skipped
     * if setup never got that far.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        // Runs the work that pause, stop and destroy left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each poll first drains the main looper, because the view model's writes wait there and the
     * condition alone would never run them.
     */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Matches whole text only, so "Mail" must be a node's entire label.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Reads the stored layout synchronously and gives one key list per page, in page order.
     */
    private fun pageKeys() = io { app.homeRepository.layout.first() }.pages.map { page -> page.items.map { it.key } }

    @Test
    fun theClockPageAndTheLayoutPickerAreShownOnceEach() {
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        installLauncherApp(app, "com.x.radio", "Radio")
        io {
            // A first start: the clock is still to be placed, on the first page, and home scrolls there.
            app.homeDataStore.edit { it.clear() }
            app.settingsRepository.run {
                setOnboardingComplete(true); setA11yDisclosureShown(true); setDockEnabled(false); setDashboardEnabled(false)
                setHomeLayoutStyle(HomeLayoutStyle.GRID)
            }
            // Both pins go to page 0 of a 4 by 6 grid, then Camera is moved to the new page at
            // index 1.
            app.homeRepository.pin(mail, 4, 6)
            app.homeRepository.pin(camera, 4, 6)
            app.homeRepository.addPage()
            app.homeRepository.moveItemToPage(camera, 1, 4, 6)
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Asked from the activity, the provider hands back the view model held in the activity's
        // own store.
        val model = ViewModelProvider(controller!!.get())[LauncherViewModel::class.java]
        // All three must hold together: the clock was placed, the scroll request was consumed, and
        // page 0 is showing.
        waitUntil { "native:clock" in pageKeys().flatten() && model.scrollToPage.value == null && shown("Mail") }
        // Moves the compose clock on so that any delayed scroll would have run before the swipe.
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
        compose.onRoot().performTouchInput { swipeLeft() }
        // Camera alone means the pager now rests on page 1.
        waitUntil { shown("Camera") && !shown("Mail") }
        // A later change of the layout leaves home on the page the user went to.
        io { app.homeRepository.pin("com.x.radio/com.x.radio.Main", 4, 6) }
        waitUntil { pageKeys().flatten().contains("com.x.radio/com.x.radio.Main") }
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
        // Still page 1 after the layout write, so the consumed scroll request was not replayed.
        assertTrue(shown("Camera") && !shown("Mail"))

        // "Open home layout" opens the picker once: home drawn anew after a studio theme doesn't reopen it.
        val title = app.getString(R.string.home_layout_title)
        // Delivered through `onNewIntent`, so the same activity and view model handle the request.
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, NAV_HOME_LAYOUT))
        waitUntil { shown(title) }
        model.saveStudioTheme(ThemeDocument(name = "Dusk"))
        // The studio theme takes home's pages off screen; Camera disappearing marks that.
        waitUntil { !shown("Camera") }
        // Applying the default preset brings home back and so draws it anew.
        io { app.settingsRepository.applyTheme(ThemePresets.all.first { it.id == "default" }, WallpaperTarget.HOME) }
        waitUntil { shown("Mail") }
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
        // The title gone after the redraw shows the picker request was consumed on its first use.
        assertTrue(!shown(title))
    }
}
