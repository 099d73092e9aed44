/*
 * Robolectric UI tests that store a theme preset through SettingsRepository, start MainActivity as
 * the home screen, and then wait up to ten seconds for a text that only the expected home draws.
 * setUp runs before every test. It installs a fake Mail app, marks onboarding complete and pins
 * Mail, so every home has at least one app to show. Each theme is stored before start(), so the
 * activity is built with it already in place. The last two tests check precedence: a separate home
 * flag beats the theme's own home, and a theme without its own home clears the flag an earlier
 * theme set.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Each family of themed homes shows from the app's start once its theme is applied, and the rules that pick one. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ThemedHomesTest {
    /**
     * The empty rule sets no content itself. It finds the Compose tree of whichever activity
     * start() builds.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * Built on the app's own context, because the tests rely on it writing the same settings that
     * the started activity reads.
     */
    private val settings = SettingsRepository(app)

    @Before
    fun setUp() = io {
        installLauncherApp(app, "com.x.mail", "Mail")
        settings.setOnboardingComplete(true)
        // The key has the form package/activity-class, the same form the launch-count map uses in
        // the terminal test.
        app.homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6)
        // Returning Unit makes setUp's result, and so the method's type, Unit, which JUnit needs
        // for a @Before method.
        Unit
    }

    /** Applies the theme as the theme screen does, starts the app and waits for [text]. */
    private fun startWith(themeId: String, text: String) {
        // Blocking here ensures the theme is fully stored before the activity starts.
        runBlocking { settings.applyTheme(ThemePresets.byId(themeId)) }
        start()
        waitFor(text)
    }

    private fun start() {
        // The HOME category plus an explicit class starts MainActivity the way the system opens a
        // launcher.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        // setup() drives the activity through create, start and resume, so its Compose content
        // exists when waiting begins.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Polls shown(text) until it is true and fails the test with a timeout after ten seconds.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { shown(text) }

    /**
     * Fetching nodes instead of asserting lets several matches count as shown and zero count as
     * not shown, without throwing.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Formats the current date in the default locale, so it matches a home that formats the date
     * with the same pattern.
     */
    private fun today(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    /**
     * Each family test only passes when that family's marker text appears, for example "CPU" for
     * the marble theme.
     */
    @Test fun dashboardFamily() = startWith("marble", "CPU")

    @Test fun premiumFamily() = startWith("orbit_index", "ORBIT INDEX")

    @Test fun fullPhoneFamily() = startWith("gallery_wall", "All apps")

    @Test fun signatureFamily() = startWith("blueprint", "PARTS SCHEDULE")

    @Test fun editorialFamily() = startWith("time_card", "HOURS")

    @Test fun canvasFamily() = startWith("gauge", "BAT")

    @Test fun referenceFamily() = startWith("klwp_dark", "No upcoming events")

    /**
     * The daycut and scenic homes are told apart by the order of day and month in the date they
     * draw.
     */
    @Test fun dayCutHome() = startWith("daycut", today("MMM d"))

    @Test fun scenicHome() = startWith("scenic", today("d MMM"))

    @Test fun pastelHome() = startWith("pastel", "Nothing playing")

    @Test fun agendaHome() = startWith("agenda", "Apps")

    @Test
    fun terminalHomeLaunchesAnAppAndOpensItsMenu() {
        startWith("terminal", "[cfg]")
        // A tap launches through the home's launcher, which records the launch.
        compose.onAllNodesWithText("mail").onFirst().performClick()
        // Idling the main looper on each poll runs the work the tap posted. The test then reads
        // the current launch counts once per pass.
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { app.homeRepository.launchCounts.first() }.containsKey("com.x.mail/com.x.mail.Main")
        }
        // The home's own app menu opens from a long press on an app of the themed home.
        compose.onAllNodesWithText("mail").onFirst().performTouchInput { longClick(center) }
        // This expects the English label, while the grid test uses the string resource for the
        // same text.
        waitFor("Remove from home")
    }

    @Test
    fun gridHomeOpensTheAppMenuOnALongPress() {
        startWith("grid", "Mail")
        compose.onAllNodesWithText("Mail").onFirst().performTouchInput { longClick(center) }
        waitFor(app.getString(R.string.action_remove_from_home))
    }

    @Test
    fun pocketHomeStartOpensTheDrawer() {
        startWith("pocket", "START")
        // Tapping START on the pocket home should open the drawer, which the drawer's search hint
        // confirms.
        compose.onAllNodesWithText("START").onFirst().performClick()
        waitFor(app.getString(R.string.drawer_search_hint))
    }

    @Test
    fun aHomeFlagWinsOverTheThemeId() {
        runBlocking {
            settings.applyTheme(ThemePresets.byId("orbit_index"))
            // The pastel flag is set after the orbit_index theme is applied, so both are stored
            // when the activity starts.
            settings.setPastelHome(true)
        }
        start()
        waitFor("Nothing playing")
        // Seeing "Nothing playing" alone is not enough; the orbit marker must also be absent,
        // which proves the flag replaced the theme's home.
        assertTrue(!shown("ORBIT INDEX"))
    }

    @Test
    fun aThemeWithoutItsOwnHomeClearsTheFlagsAndKeepsTheGrid() {
        runBlocking {
            settings.applyTheme(ThemePresets.byId("pastel"))
            // Applying focus after pastel must clear the pastel flag. Mail on the grid and no
            // pastel marker confirm this.
            settings.applyTheme(ThemePresets.byId("focus"))
        }
        start()
        waitFor("Mail")
        assertTrue(!shown("Nothing playing"))
    }
}
