/*
 * Robolectric tests that open home with a single built-in widget and check what it draws. setUp
 * marks onboarding, the accessibility disclosure and the HOME_LAYOUT feature as done and resets
 * the home layout, so every test starts from the same empty home. Each test then calls startWith,
 * which stores the widget before MainActivity is built so the first composition already holds it.
 * Finally it polls the Compose semantics tree with waitFor until the expected text shows or the
 * timeout throws.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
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

/** The clock designs, colour widgets and Pixel widgets placed on the home from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeClockPixelWidgetsTest {
    /**
     * An empty rule starts no activity itself; it finds the Compose content of the MainActivity
     * that Robolectric builds in startWith.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = io {
        resetViewModelFactory()
        // With both flags set before any activity starts, the tests begin with these steps already
        // done.
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        app.featureDiscoveryRepository.markDiscovered(KoreFeature.HOME_LAYOUT)
        app.homeRepository.resetLayout()
        // Ending the block on Unit stops its value from being the reset call's result.
        Unit
    }

    /** Starts the app with the built-in widget [type] on the first page. */
    private fun startWith(type: String, spanX: Int, spanY: Int) {
        // runBlocking waits for the widget to be written, so the activity built on the next lines
        // reads a layout that already contains it.
        runBlocking { app.homeRepository.addNativeWidget(type, spanX, spanY, 4, 6, 0, 6) }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        // setup() takes the activity through create, start and resume, so home is composed once it
        // returns.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Robolectric keeps the main looper paused, so each poll idles it first. This lets posted work
     * and flow updates reach the UI before the condition is checked again.
     */
    private fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * fetchSemanticsNodes does not assert, so a missing node gives false rather than failing the
     * poll. substring lets the text match inside a longer label.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theColourClockShowsTheTimeAndDate() {
        startWith("clock_color", 2, 2)
        waitFor {
            // The accepted strings are rebuilt on each poll. At 14:00:10 any of "14:00", "2:00",
            // "13:59" or "1:59" is accepted.
            val now = Date()
            // Either clock format, this minute or the one before (the face ticks every 20 s).
            listOf(now, Date(now.time - 60_000)).any { t -> listOf("HH:mm", "h:mm").any { shows(SimpleDateFormat(it).format(t)) } } &&
                shows(SimpleDateFormat("EEEE, d MMM").format(now))
        }
    }

    @Test
    fun theDateClockShowsTodaysDate() {
        startWith("clock_date", 4, 2)
        // The expected date is computed inside the poll, so a day change during the wait is
        // followed.
        waitFor { shows(SimpleDateFormat("d MMMM yyyy").format(Date())) }
    }

    @Test
    fun thePixelNoteShowsANoteTypedIntoIt() {
        startWith("exp_note", 2, 2)
        val hint = app.getString(R.string.nw_notes_hint)
        // The wait is longer than the 10 s default.
        waitFor(30_000) { shows(hint) }
        compose.onNodeWithText(hint).performClick()
        // onNode needs exactly one editable node, so the opened editor must show a single text
        // field.
        compose.onNode(hasSetTextAction()).performTextInput("Call the bank")
        compose.onNodeWithText(app.getString(R.string.common_save)).performClick()
        waitFor { shows("Call the bank") }
        // The note lands in the store the notes widget reads.
        assertEquals("Call the bank", app.getSharedPreferences("native_widget_notes", Context.MODE_PRIVATE).getString("note", null))
    }

    @Test
    fun thePixelBatteryShowsTheBatteryLevel() {
        // The capacity is set on the BatteryManager shadow before home starts, so the widget's
        // first reading is 57 and it should show "57%".
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        startWith("exp_battery", 2, 2)
        waitFor(30_000) { shows("57%") }
    }
}
