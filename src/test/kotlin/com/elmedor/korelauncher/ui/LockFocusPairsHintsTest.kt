/*
 * Exercises app lock, focus mode, app pairs and discovery hints through MainActivity and its
 * LauncherViewModel under Robolectric. Before each test the shared view-model factory is reset and
 * onboarding is marked complete. Most tests then run inside withModel, which launches the activity
 * and hands the block its model. Conditions that depend on coroutines are polled with waitFor,
 * which idles the main looper between checks, or with compose.waitUntil for screen text. The PIN
 * pad and pattern grid are driven by real clicks and drags located from semantics nodes.
 */
package com.elmedor.korelauncher.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.discovery.DiscoverySignal
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.discovery.SuggestionEngine
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.search.SearchResult
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** App lock, focus mode, app pairs and feature hints, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LockFocusPairsHintsTest {
    @get:Rule val compose = createEmptyComposeRule()
    // Read each time: the runner builds the test before it sets up that test's application, so a
    // field would keep the previous test's one (and miss the activities started from this one).
    private val app get() = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * The lock and focus tests use these only by key and in lists, so they are never installed.
     */
    private val alpha = AppInfo("Alpha", "com.example.alpha", "com.example.alpha.Main", null)
    private val beta = AppInfo("Beta", "com.example.beta", "com.example.beta.Main", null)

    /**
     * The view models' default factory is a process-wide singleton that keeps the first test's
     * application; without this a later test's model would use that one (its apps, its started
     * activities) rather than this test's.
     */
    @Before
    fun freshViewModelFactory() =
        resetViewModelFactory()

    /**
     * Marks onboarding done before the activity starts, so it opens past the first-start screens.
     */
    @Before
    fun skipOnboarding() = runBlocking<Unit> { app.settingsRepository.setOnboardingComplete(true) }

    /**
     * The scenario closes when the block returns, so each test must finish its waits inside it.
     * The block runs in onActivity on the main thread, which is why waits there idle the looper
     * themselves.
     */
    private fun withModel(block: (LauncherViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { block(ViewModelProvider(it)[LauncherViewModel::class.java]) }
        }
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 400 checks 25 ms apart, about 10 s plus idling time, before failing.
        repeat(400) {
            // Idling runs work posted to the main looper, such as the state updates the condition
            // reads.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        // runCatching turns a missing node into false, so waitUntil keeps polling instead of
        // failing on the first check.
        runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    }

    /** Types [pin] on the PIN pad, then its unlabelled submit key, the one after "0". */
    private fun enterPin(pin: String) {
        pin.forEach { compose.onNodeWithText(it.toString()).performClick() }
        val keys = compose.onAllNodes(hasClickAction())
        // The submit key has no text, so it is found as the clickable node after the "0" key in
        // semantics order.
        val zero = keys.fetchSemanticsNodes().indexOfFirst { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "0" } == true
        }
        keys[zero + 1].performClick()
        compose.waitForIdle()
    }

    /** Lets the package manager resolve each of [apps]' launch intents. */
    private fun makeLaunchable(vararg apps: AppInfo) = apps.forEach { a ->
        val info = ResolveInfo().apply {
            // With this, the shadow package manager resolves a MAIN/LAUNCHER intent for the
            // package to this activity; the pair tests call this before launching.
            activityInfo = ActivityInfo().apply { packageName = a.packageName; name = a.activityName }
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.packageName)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, info)
    }

    /** Draws [dots] (0..8, row-major) on the pattern grid, centred between the prompt and the fingerprint key. */
    private fun drawPattern(vararg dots: Int) {
        // The grid's position is derived from the prompt above it and the fingerprint key below
        // it.
        val prompt = compose.onNodeWithText("Enter your lock to open").fetchSemanticsNode().boundsInRoot
        val fingerprint = compose.onNodeWithContentDescription("Use fingerprint").fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput {
            // The grid is the width less 16 dp of padding twice on each side; its dots are 34% of it apart.
            val gap = (width - 64.dp.toPx()) * 0.34f
            val centre = Offset(prompt.center.x, (prompt.bottom + 16.dp.toPx() + fingerprint.top) / 2f)
            // Dot d sits (d % 3 − 1, d / 3 − 1) gaps from the centre: dot 0 at (−1, −1), dot 4 at
            // the centre, dot 5 at (1, 0).
            val points = dots.map { centre + Offset((it % 3 - 1) * gap, (it / 3 - 1) * gap) }
            down(points.first())
            // Eight interpolated moves per segment keep the drag on the straight path between dots
            // instead of jumping.
            points.zipWithNext().forEach { (a, b) -> for (i in 1..8) moveTo(lerp(a, b, i / 8f)) }
            up()
        }
        compose.waitForIdle()
    }

    @Test
    fun masterPinAndAppPatternGuardLaunchesUntilRemoved() = withModel { model ->
        // The first lock becomes the master: type PIN (preselected), entered twice.
        model.requestLockApp(alpha)
        // Next accepts the preselected PIN type.
        waitForText("Next")
        compose.onNodeWithText("Next").performClick()
        enterPin("1234")
        enterPin("1234")
        // The lock is saved asynchronously, so the test polls for alpha's credential.
        waitFor { model.appLockState.value.credentialFor(alpha.key) != null }
        // A second app gets a pattern of its own.
        model.lockAppWithCustom(beta, LockType.PATTERN, "0-1-2-5")
        waitFor { model.appLockState.value.credentialFor(beta.key)?.type == LockType.PATTERN }
        // Beta's secret is its own pattern string; the master PIN does not open it.
        assertTrue(model.verifyAppSecret(beta, "0-1-2-5"))
        assertFalse(model.verifyAppSecret(beta, "1234"))

        var launched = false
        // For a locked app, the unlock screen shows instead of the block running.
        model.launchWithLock(alpha) { launched = true }
        waitForText("Unlock Alpha")
        // A wrong PIN keeps the screen open with an error, and the block stays unrun.
        enterPin("9999")
        waitForText("Wrong. Try again.")
        assertFalse(launched)
        enterPin("1234")
        waitFor { launched }

        // Once the lock is removed, launchWithLock runs the block at once, so no wait is needed
        // before the assertion.
        model.unlockApp(alpha)
        waitFor { alpha.key !in model.appLockState.value.lockedKeys }
        launched = false
        model.launchWithLock(alpha) { launched = true }
        assertTrue(launched)
    }

    @Test
    fun focusWindowAndAppsFilterTheApps() = withModel { model ->
        model.setFocusModeEnabled(true)
        // Minutes of the day: the window runs from 60 (01:00) to 120 (02:00).
        model.setFocusStart(60)
        model.setFocusEnd(120)
        model.toggleFocusApp(alpha.key)
        waitFor { model.settings.value.focusModeEnabled && model.settings.value.focusEndMinutes == 120 && model.focusApps.value == setOf(alpha.key) }
        // Minute 90 falls inside the window, so only focus apps remain; at minute 180, outside it,
        // both apps pass.
        assertEquals(listOf(alpha), model.focusFilter(listOf(alpha, beta), minuteOfDay = 90))
        assertEquals(listOf(alpha, beta), model.focusFilter(listOf(alpha, beta), minuteOfDay = 180))
    }

    @Test
    fun searchLeavesOutTheAppsFocusHides() {
        // Both names match the query "alp"; only Alpha is a focus app.
        installLauncherApp(app, "com.x.alpha", "Alpha")
        installLauncherApp(app, "com.x.alpine", "Alpine")
        // Equal ends make the window the whole day.
        io {
            app.settingsRepository.setFocusStart(0)
            app.settingsRepository.setFocusEnd(0)
            app.settingsRepository.setFocusModeEnabled(true)
            // Focus apps are named as package/activity.
            app.homeRepository.setFocusApps(setOf("com.x.alpha/com.x.alpha.Main"))
        }
        try {
            // Opened as the search gesture opens it: the drawer with its search field.
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, NAV_SEARCH)
            ActivityScenario.launch<MainActivity>(intent).use { scenario ->
                compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(hasSetTextAction()).performTextInput("alp")
                lateinit var model: LauncherViewModel
                scenario.onActivity { model = ViewModelProvider(it)[LauncherViewModel::class.java] }
                // Waits up to 10 s for the first results that include an app; earlier results
                // without apps are skipped.
                val apps = io { withTimeout(10_000) { model.searchResults.first { r -> r.any { it is SearchResult.App } } } }
                // Alpine is left out while focus is on all day.
                assertEquals(listOf("com.x.alpha"), apps.filterIsInstance<SearchResult.App>().map { it.app.packageName })
            }
        } finally {
            // The settings store outlives this test.
            io {
                // Turns focus off and clears the list even if the assertions fail.
                app.settingsRepository.setFocusModeEnabled(false)
                app.homeRepository.setFocusApps(emptySet())
            }
        }
    }

    @Test
    fun hintActionsOpenTheirOwnScreens() = withModel { model ->
        val hints = listOf(
            Triple(DiscoverySignal.APP_HIDDEN, "Open hidden apps", "Hidden apps"),
            Triple(DiscoverySignal.WALLPAPER_CHANGED, "Open themes", "Change the whole look with one tap"),
            Triple(DiscoverySignal.PAGE_EDITOR_OPENED, "Open home layout", "Apps as a list of names"),
        )
        // Each entry holds the signal, the hint's action text and a text from the screen that
        // action opens.
        for ((signal, action, screen) in hints) {
            // A cleared history, so the quiet period after the last hint doesn't hold this one back.
            model.resetHints()
            // A lastShownAt of 0 shows the reset has reached the model's state.
            waitFor { model.discoveryState.value?.lastShownAt == 0L }
            model.recordDiscoverySignal(signal)
            waitForText(action)
            compose.onNodeWithText(action).performClick()
            waitForText(screen)
            // The settings screen's "Motion & effects" is absent, so the action opened its own
            // screen rather than settings.
            compose.onNodeWithText("Motion & effects").assertDoesNotExist()
            // Returns home so the next hint appears over home.
            model.requestNav("home")
        }
        // Leaves the hint history cleared for later tests.
        model.resetHints()
    }

    @Test
    fun homePressClosesTheAppLockScreen() = withModel { model ->
        val title = app.getString(R.string.lock_section)
        model.requestNav(NAV_APP_LOCK)
        waitForText(title)
        // A home request must close the lock screen; the wait below checks for its title to
        // disappear.
        model.requestNav("home")
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText(title).assertDoesNotExist() }.isSuccess }
    }

    @Test
    fun pairIsCreatedLaunchedAndRemoved() = withModel { model ->
        // Apps of their own: the lock store outlives each test in the process.
        val alpha = AppInfo("Gamma", "com.example.gamma", "com.example.gamma.Main", null)
        val beta = AppInfo("Delta", "com.example.delta", "com.example.delta.Main", null)
        makeLaunchable(alpha, beta)
        model.addAppPair(alpha, beta)
        // Pairs are stored asynchronously; the test waits until the one pair appears.
        waitFor { model.appPairs.value.size == 1 }
        model.launchAppPair(alpha, beta)
        // The first app starts at once; each read of nextStartedActivity removes that intent from
        // the shadow's queue.
        assertEquals(alpha.packageName, shadowOf(app).nextStartedActivity.component?.packageName)
        var second: Intent? = null
        // The second app starts later, so the queue is polled until it holds an intent.
        waitFor { shadowOf(app).nextStartedActivity?.also { second = it } != null }
        assertEquals(beta.packageName, second!!.component?.packageName)
        // The second app is started with FLAG_ACTIVITY_LAUNCH_ADJACENT, to open beside the first.
        assertTrue(second!!.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT != 0)
        model.removeAppPair(model.appPairs.value.single().id)
        waitFor { model.appPairs.value.isEmpty() }
    }

    @Test
    fun hintShowsAfterItsSignalAndActingOrDismissingIsRemembered() = withModel { model ->
        model.recordDiscoverySignal(DiscoverySignal.FOLDER_CREATED)
        waitForText("Make folders")
        compose.onNodeWithText("Got it").performClick()
        // Acting on the hint records the folder feature as discovered, and the hint then
        // disappears.
        waitFor { model.discoveryState.value?.discovered?.contains(KoreFeature.FOLDER_CUSTOMIZATION.id) == true }
        compose.waitForIdle()
        compose.onNodeWithText("Make folders").assertDoesNotExist()

        // Dismissing a catalogue suggestion records its feature as dismissed.
        model.dismissSuggestion(SuggestionEngine.catalogue.first { it.feature == KoreFeature.HIDDEN_APPS })
        waitFor { model.discoveryState.value?.dismissed?.contains(KoreFeature.HIDDEN_APPS.id) == true }
    }

    @Test
    fun pairOfPatternLockedAppsAsksForEachPatternInTurn() = withModel { model ->
        // Apps of their own: the lock store outlives each test in the process.
        val first = AppInfo("Epsilon", "com.example.epsilon", "com.example.epsilon.Main", null)
        val second = AppInfo("Zeta", "com.example.zeta", "com.example.zeta.Main", null)
        // Made launchable so the pair launch can start them once both are unlocked.
        makeLaunchable(first, second)
        model.lockAppWithCustom(first, LockType.PATTERN, "0-1-2-5")
        model.lockAppWithCustom(second, LockType.PATTERN, "6-7-8-5")
        // Both credentials must be stored before the pair is launched.
        waitFor { listOf(first, second).all { model.appLockState.value.credentialFor(it.key) != null } }
        model.launchAppPair(first, second)
        waitForText("Unlock Epsilon")
        // Draws 0-1-2-5, the pattern set for Epsilon above.
        drawPattern(0, 1, 2, 5)
        // The same unlock screen now asks for the second app's pattern.
        waitForText("Unlock Zeta")
        drawPattern(6, 7, 8, 5)
        // Zeta's pattern was accepted, so no error shows.
        compose.onNodeWithText("Wrong. Try again.").assertDoesNotExist()
        // Each poll removes one started intent, so any earlier intent, such as Epsilon's launch,
        // is passed over until Zeta's appears.
        waitFor { shadowOf(app).nextStartedActivity?.component?.packageName == second.packageName }
    }
}
