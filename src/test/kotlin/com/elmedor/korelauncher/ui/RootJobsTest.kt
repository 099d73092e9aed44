/*
 * Robolectric tests that start MainActivity through ActivityScenario and check work the root
 * screen does on its own: the launch animator a tapped icon feeds, the island screen reached from
 * settings, feature discovery marks and signals, the rate dialog, the tour after onboarding, and
 * the ambient effect layer. Before each test, pastOnboarding clears the settings store and marks
 * onboarding and the accessibility disclosure as done, so the home opens with those two prompts
 * already answered. launch then applies any extra settings before the activity starts. Store
 * writes land off the main thread, so waitForStore idles the main looper and reads the store again
 * until its check holds or ten seconds pass.
 */
package com.elmedor.korelauncher.ui

import android.content.Intent
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.discovery.DiscoverySignal
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.AmbientEffect
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import com.elmedor.korelauncher.ui.discovery.KoreTourStep
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The root's jobs, each from the app's start: locals, island screen, hints, rate dialog, tour, ambient effects. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RootJobsTest {
    /**
     * An empty rule starts no activity itself; it finds the Compose content of whatever activity
     * ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Read through a getter, so each use asks ApplicationProvider again rather than holding one
     * value in a field.
     */
    private val app get() = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun pastOnboarding() = runBlocking<Unit> {
        resetViewModelFactory()
        // Clearing the whole store and then setting two flags leaves every other setting at its
        // default.
        app.settingsDataStore.edit { it.clear() }
        // With both flags set, the first start skips onboarding and the disclosure prompt that the
        // other tests show when these are unset.
        app.settingsRepository.setOnboardingComplete(true)
        app.settingsRepository.setA11yDisclosureShown(true)
        // A home of its own, so the first start lays no app shelf beside the drawer.
        app.homeRepository.resetLayout()
    }

    /**
     * Runs setUp against the settings repository before the activity exists, so the first
     * composition already reads those values. When nav is given, it goes in as
     * MainActivity.EXTRA_NAV. The caller closes the returned scenario, here through use.
     */
    private fun launch(nav: String? = null, setUp: suspend SettingsRepository.() -> Unit = {}): ActivityScenario<MainActivity> {
        runBlocking { app.settingsRepository.setUp() }
        val intent = Intent(app, MainActivity::class.java)
        nav?.let { intent.putExtra(MainActivity.EXTRA_NAV, it) }
        return ActivityScenario.launch(intent)
    }

    /**
     * onActivity runs its block on the main thread before it returns, so model is assigned by the
     * time it is returned. ViewModelProvider on the activity gives the activity-scoped instance.
     */
    private fun model(scenario: ActivityScenario<MainActivity>): LauncherViewModel {
        lateinit var model: LauncherViewModel
        scenario.onActivity { model = ViewModelProvider(it)[LauncherViewModel::class.java] }
        return model
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so this
     * can be polled inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = compose.waitUntil(10_000) { shown(text) }

    /**
     * Each poll first idles the main looper so posted work, such as a flow collection, runs under
     * Robolectric. The suspend check is then run blocking, and here it reads the first value of a
     * store flow.
     */
    private fun waitForStore(done: suspend () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { done() }
    }

    @Test
    fun aTappedIconHandsItsBoundsToTheLaunch() {
        // Installed before the launch, so the drawer lists the app on its first load.
        installLauncherApp(app, "com.example.alpha", "Alpha")
        launch(NAV_DRAWER).use { scenario ->
            // Robolectric lists the app under its package name.
            waitForText("com.example.alpha")
            compose.onNodeWithText("com.example.alpha").performClick()
            compose.waitForIdle()
            // The tile found the root's launch animator (its capture comes with the launch haptic),
            // and the launch took what it captured.
            assertEquals(VibrationEffect.EFFECT_CLICK, shadowOf(app.getSystemService(Vibrator::class.java)).effectId)
            // Null from consume means no captured bounds remain for a later launch to pick up.
            assertNull(model(scenario).launchAnimator.consume())
        }
    }

    @Test
    fun theIslandSectionOpensTheIslandScreen() {
        launch(MainActivity.NAV_SETTINGS).use {
            waitForText("Dynamic island")
            // Scrolled to before the click, since the section can lie below the visible part of
            // the list in this window size.
            compose.onNodeWithText("Dynamic island").performScrollTo().performClick()
            waitForText("Preview of your island")
            compose.onNodeWithText("Preview of your island").performScrollTo().performClick()
            // The drag hint only appears on the island screen, so finding it confirms that the
            // preview tap went there.
            waitForText("Drag the island to move it")
        }
    }

    @Test
    fun visitsMarkFeaturesAndChangesRecordSignals() {
        launch(NAV_WALLPAPER).use { scenario ->
            waitForStore { KoreFeature.WALLPAPER.id in app.featureDiscoveryRepository.state.first().discovered }
            // Changing the dock through the model rather than the UI still has to raise the dock
            // signal.
            model(scenario).toggleDock(AppInfo("Alpha", "com.example.alpha", "com.example.alpha.Main", null))
            waitForStore { app.featureDiscoveryRepository.state.first().pendingSignal == DiscoverySignal.DOCK_CHANGED }
        }
    }

    @Test
    fun theRateDialogShowsOnceDueAndLaterPutsItOff() {
        // This version's changelog already seen, so it can't come first and hold the dialog back.
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
        // Grid size and changelog code are written before the activity starts, so the root sees
        // them on its first read.
        launch { setGridRows(5); setGridColumns(4); setLastChangelogCode(versionCode) }.use {
            // Moves the Compose test clock on 31 seconds, so timed prompts can come due without a
            // real wait.
            compose.mainClock.advanceTimeBy(31_000)
            waitForText("Enjoying Kore?")
            compose.onNodeWithText("Later").performClick()
            // Later stores a next-prompt time in the future. Waiting for that write keeps the
            // absence check below from running ahead of it.
            waitForStore { app.settingsRepository.settings.first().ratePromptNextMillis > System.currentTimeMillis() }
            compose.onNodeWithText("Enjoying Kore?").assertDoesNotExist()
        }
    }

    @Test
    fun theTourFollowsAFirstOnboarding() {
        // This clears the store again, undoing pastOnboarding's flags, so this start begins at
        // onboarding.
        runBlocking { app.settingsDataStore.edit { it.clear() } }
        // Launched directly rather than through launch(), so no nav extra and no setup run.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Skip")
            compose.onNodeWithText("Skip").performClick()
            // Two seconds of test clock pass after Skip before the tour's first step is looked
            // for.
            compose.mainClock.advanceTimeBy(2_000)
            waitForText("Home screen")
            compose.onNodeWithText("Next").performClick()
            // The store keeps the step as KoreTourStep's ordinal; after one Next it must equal
            // EDITOR_HOME_LAYOUT's.
            waitForStore { app.settingsRepository.settings.first().homeTourStep == KoreTourStep.EDITOR_HOME_LAYOUT.ordinal }
        }
    }

    @Test
    fun theAmbientEffectDrawsOverTheWallpaper() {
        launch { setAmbientEffect(AmbientEffect.SNOW) }.use {
            // runCatching turns assertExists' failure into false, so waitUntil keeps polling
            // instead of failing at once.
            compose.waitUntil(10_000) { runCatching { compose.onNodeWithTag(AMBIENT_EFFECT_TAG).assertExists() }.isSuccess }
        }
        // Written after the first scenario has closed, so the second start reads NONE from the
        // store.
        runBlocking { app.settingsRepository.setAmbientEffect(AmbientEffect.NONE) }
        launch().use {
            compose.waitForIdle()
            // waitForIdle lets the first composition settle first, so a missing tag is a real
            // absence.
            compose.onNodeWithTag(AMBIENT_EFFECT_TAG).assertDoesNotExist()
        }
    }
}
