/*
 * Robolectric tests of two prompts the home shows once onboarding is done: a "what's new" sheet
 * after the app's version rises, and an accessibility disclosure until it is answered. The @Before
 * step stores a last changelog code one below the installed version, so every start reads as just
 * updated. Each test then sets the other prompt's flag through launch, so only one prompt competes
 * for the screen. After a button press, waitForStore polls the store until the write lands, and
 * the test clock is moved on again to show the prompt does not return.
 */
package com.elmedor.korelauncher.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.settings.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The prompts of a settled home: the "what's new" sheet after an update, the accessibility disclosure. */
@RunWith(RobolectricTestRunner::class)
class RootPromptsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    /** The version the build gives the app (the pom's). */
    private val version = app.packageManager.getPackageInfo(app.packageName, 0)
    /**
     * Narrowed to Int so it compares directly with the stored lastChangelogCode.
     */
    private val versionCode = version.longVersionCode.toInt()

    @Before
    fun updatedFromThePreviousVersion() = runBlocking<Unit> {
        app.settingsDataStore.edit { it.clear() }
        app.settingsRepository.setOnboardingComplete(true)
        // One below the installed code, for example 41 when the build is 42, so the stored code is
        // older and the sheet counts as due.
        app.settingsRepository.setLastChangelogCode(versionCode - 1)
    }

    private fun launch(setUp: suspend SettingsRepository.() -> Unit) =
        runBlocking { app.settingsRepository.setUp() }.let { ActivityScenario.launch(MainActivity::class.java) }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits for a store write that a click started: it lands off the main thread. */
    private fun waitForStore(done: suspend SettingsRepository.() -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { app.settingsRepository.done() }
    }

    @Test
    fun theChangelogShowsOnceAfterAnUpdate() {
        // Marking the disclosure as shown keeps it from taking the screen before the changelog.
        launch { setA11yDisclosureShown(true) }.use {
            compose.mainClock.advanceTimeBy(21_000)
            compose.waitUntil(10_000) { shown("What's new") }
            // The sheet names the installed versionName, which is read from the same package info.
            compose.onNodeWithText("New in version ${version.versionName}").assertExists()
            compose.onNodeWithText("Done").performClick()
            // Done stores the current code, so the stored code is no longer older than the build.
            waitForStore { settings.first().lastChangelogCode == versionCode }
            compose.mainClock.advanceTimeBy(21_000)
            compose.onNodeWithText("What's new").assertDoesNotExist()
        }
    }

    @Test
    fun theAccessibilityDisclosureShowsUntilAnswered() {
        // With the changelog code current, only the disclosure is due.
        launch { setLastChangelogCode(versionCode) }.use {
            compose.mainClock.advanceTimeBy(3_000)
            compose.waitUntil(10_000) { shown("Allow accessibility access") }
            compose.onNodeWithText("Not now").performClick()
            // Not now still sets a11yDisclosureShown, so this answer also ends the prompt.
            waitForStore { settings.first().a11yDisclosureShown }
            compose.mainClock.advanceTimeBy(3_000)
            compose.onNodeWithText("Allow accessibility access").assertDoesNotExist()
        }
    }
}
