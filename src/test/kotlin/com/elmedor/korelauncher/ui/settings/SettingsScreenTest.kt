package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.settings.ThemeMode
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val repo = SettingsRepository(context)

    /**
     * Runs [block] on another thread while this (the main) thread keeps its looper turning: the
     * app posts work to the main thread that a store call may wait on.
     */
    private fun <T> io(block: suspend () -> T): T {
        val result = CompletableFuture<Result<T>>()
        Thread { result.complete(runCatching { runBlocking { block() } }) }.start()
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.get().getOrThrow()
    }

    private fun stored(): LauncherSettings = io { repo.settings.first() }

    private var controller: ActivityController<MainActivity>? = null

    /**
     * Ends the activity, and with it the view model's collectors: a collector left waiting on a
     * dead main looper would hold the process-wide store for the tests that follow.
     */
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher as the settings shortcut does, past the first-start walk-through. */
    private fun startInSettings(): ActivityController<MainActivity> {
        io { repo.setOnboardingComplete(true) }
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
            controller = it
            compose.waitUntil(10_000) { has("Motion & effects") }
        }
    }

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun open(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun aSectionToggleWritesItsSettingAndBackLeadsToTheHubThenHome() {
        val before = stored().gravityWell
        val controller = startInSettings()
        open("Motion & effects")
        open("Gravity well")
        compose.waitUntil(5_000) { stored().gravityWell != before }

        val back = controller.get().onBackPressedDispatcher
        back.onBackPressed()
        compose.waitUntil(5_000) { has("Motion & effects") && !has("Gravity well") }
        back.onBackPressed()
        compose.waitUntil(5_000) { !has("Motion & effects") }
    }

    @Test
    fun aChoiceRowWritesTheChosenEntry() {
        io { repo.setThemeMode(ThemeMode.SYSTEM) }
        startInSettings()
        open("Appearance")
        open("Dark")
        compose.waitUntil(5_000) { stored().themeMode == ThemeMode.DARK }
    }

    @Test
    fun aHomePressWhileSettingsIsOpenReturnsHome() {
        val controller = startInSettings()
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        compose.waitUntil(10_000) { !has("Motion & effects") }
    }
}
