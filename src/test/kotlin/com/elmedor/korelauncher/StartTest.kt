/*
 * Launches MainActivity through ActivityScenario against a cleared settings store and drives the
 * first-run flow through the Compose tree. The @Before step resets the view-model factory, the
 * preference store and the persisted locale, because all three outlive a single test. Store writes
 * land off the main thread. waitForStore turns the main looper and polls the settings until a
 * condition holds, while waitForText waits on the Compose tree.
 */
package com.elmedor.korelauncher

import android.Manifest
import android.content.res.Configuration
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.data.settings.LocaleHelper
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.settings.settingsDataStore
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app starts as Android starts a home app: a first start walks through onboarding. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The rule is empty because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    // The settings store lives for the whole test process.
    @Before
    fun firstStart() = runBlocking<Unit> {
        // Reset before each launch, so the activity's view models bind to this test's application.
        resetViewModelFactory()
        app.settingsDataStore.edit { it.clear() }
        LocaleHelper.persist(app, "")
    }

    /**
     * Reads the current settings once, blocking until the flow emits.
     */
    private fun settings() = runBlocking { app.settingsRepository.settings.first() }

    /** Waits for a store write that a click started: it lands off the main thread. */
    private fun waitForStore(done: () -> Boolean) {
        // Tries up to 200 times, 25ms apart, which is about five seconds plus idle time, before
        // failing.
        repeat(200) {
            // Idling the main looper first runs work the app posted there, which the store write
            // may be waiting on.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("store not written")
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    }

    @Test
    fun onboardingStoresTheLanguageAndCompletes() {
        // Granted up front, so the permission step answers at once instead of showing the system's dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Welcome to Kore")
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Español").performClick()
            // The picked language must reach the store before the next step's text is checked.
            waitForStore { settings().appLanguage == "es" }
            // The picked language applies from the next step on.
            val spanish = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale("es")) })
            // Found by the Spanish resource text, so the test holds whatever the translation says.
            waitForText(spanish.getString(R.string.onboarding_next))
            compose.onNodeWithText(spanish.getString(R.string.onboarding_next)).performClick()
            compose.onNodeWithText(spanish.getString(R.string.onboarding_continue)).performClick()
            waitForStore { settings().onboardingComplete }
            compose.waitForIdle()
            compose.onNodeWithText("Welcome to Kore").assertDoesNotExist()
        }
    }

    @Test
    fun skipEndsOnboarding() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Skip")
            compose.onNodeWithText("Skip").performClick()
            waitForStore { settings().onboardingComplete }
            // Skipping leaves appLanguage as @Before stored it.
            assertEquals("", settings().appLanguage)
        }
    }

    @Test
    fun firstStartSeedsTheNewDefaultsTheAppShelfAndTheClockOnce() {
        installLauncherApp(app, "com.x.mail", "Mail")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Re-reads the stored layout on each call and returns the keys of the first page.
            val firstPage = { runBlocking { app.homeRepository.layout.first() }.pages[0].items.map { it.key }.toSet() }
            // Waits for the clock, because the seeding is written after launch.
            waitForStore { "native:clock" in firstPage() }
            assertEquals(setOf("com.x.mail/com.x.mail.Main", "native:clock"), firstPage())
            // Checks the defaults seeded on a first start: dark theme, pixel drawer on, icon scale
            // 0.7.
            settings().let { assertEquals(listOf(ThemeMode.DARK, true, 0.7f), listOf(it.themeMode, it.pixelDrawer, it.iconScale)) }
        }
        // Each migration runs once: a later run keeps the user's choice.
        runBlocking {
            app.settingsRepository.setPixelDrawer(false)
            // Runs the migration again after the user has turned the option off. The assertion
            // below shows the option stays off.
            app.settingsRepository.migratePixelDrawerDefaultOn()
        }
        assertEquals(false, settings().pixelDrawer)
    }
}
