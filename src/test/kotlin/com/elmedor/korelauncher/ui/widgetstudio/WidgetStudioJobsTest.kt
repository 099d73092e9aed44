/*
 * Starts MainActivity straight into the widget studio to design, save and place a widget, and to
 * send an example AI prompt. It also calls renderShareImage directly on a small screenshot. Before
 * each test both datastores are cleared and onboarding is marked complete. After each test the
 * activity is torn down and the main looper drained, so that nothing collected in one test carries
 * into the next.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.data.widgetstudio.WidgetElementType
import com.elmedor.korelauncher.ui.share.renderShareImage
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A Widget Studio widget is designed, saved and placed on home; the shared home image is made. */
@RunWith(RobolectricTestRunner::class)
class WidgetStudioJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * Set only by tests that start the activity; it stays null in the share image test, so finish
     * then does nothing.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun clear() = io {
        app.settingsDataStore.edit { it.clear() }
        app.homeDataStore.edit { it.clear() }
        app.settingsRepository.setOnboardingComplete(true)
    }

    @After
    fun finish() {
        // Steps through pause, stop and destroy in lifecycle order, then idles the main looper so
        // the work they posted runs before the next test.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A check that does not fail, so it can serve as a waitUntil condition.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // A semantics click: the editor's panels may sit below the small test window's fold.
    private fun tap(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun aWidgetIsDesignedSavedAndPlacedOnHome() {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_WIDGET_STUDIO)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        compose.waitUntil(10_000) { has("New widget") }
        compose.onNodeWithText("New widget").performClick()
        tap("Time")
        // "Remove" appearing shows that the Time element was added and selected before the span is
        // changed.
        compose.waitUntil(5_000) { has("Remove") }
        tap("2×1")
        tap("Save")

        // Waits for the save to reach the repository; single() then requires exactly one widget.
        compose.waitUntil(10_000) { io { app.koreWidgetRepository.widgets.first() }.isNotEmpty() }
        val widget = io { app.koreWidgetRepository.widgets.first() }.single()
        assertEquals(2 to 1, widget.spanX to widget.spanY)
        // The Time element is stored as a TEXT element bound to "{time}".
        assertEquals(listOf(WidgetElementType.TEXT to "{time}"), widget.elements.map { it.type to it.binding })

        compose.waitUntil(5_000) { has("Add to home screen") }
        compose.onNodeWithText("Add to home screen").performClick()
        // A placed widget is keyed "kwidget:" plus its id; every page is searched, because the
        // test does not fix which page it lands on.
        compose.waitUntil(10_000) {
            io { app.homeRepository.layout.first() }.pages.any { page -> page.items.any { it.key == "kwidget:${widget.id}" } }
        }
    }

    @Test
    fun theAiChatOffersExamplePromptsThatSend() {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_WIDGET_STUDIO)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        compose.waitUntil(10_000) { has(app.getString(R.string.ai_widget_make_title)) }
        tap(app.getString(R.string.ai_widget_make_title))
        compose.waitUntil(5_000) { has(app.getString(R.string.ai_widget_title)) }
        // Lets composition settle, since the assertTrue below checks once instead of polling.
        compose.waitForIdle()
        // The chat opens with its notice and, above it, the example prompts.
        val example = app.getString(R.string.ai_widget_ex_battery)
        assertTrue(has(example))
        tap(example)
        // After the tap the "try" hint must be gone while the example text is still shown.
        compose.waitUntil(5_000) { !has(app.getString(R.string.ai_widget_try)) && has(example) }
    }

    @Test
    fun theShareImageIsMadeFromAScreenshot() {
        // Writes a 90×160 PNG into the cache directory to act as the screenshot.
        val shot = File(app.cacheDir, "shot.png").apply {
            outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Uses default settings, a fixed colour int and no wallpaper; the result must be
        // 1080×1620, which is not the 90×160 size of the input.
        val image = io { renderShareImage(app, LauncherSettings(), Uri.fromFile(shot), 0xFF223344.toInt(), useWallpaper = false) }!!
        assertEquals(1080 to 1620, image.width to image.height)
    }
}
