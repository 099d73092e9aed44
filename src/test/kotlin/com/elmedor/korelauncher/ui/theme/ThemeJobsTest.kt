package com.elmedor.korelauncher.ui.theme

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.data.theme.ThemePresets
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** From the app's start: a preset applies (the Minimal one sets up the minimal home) and reverts; a Theme Studio theme is saved, applied and drawn on home. */
@RunWith(RobolectricTestRunner::class)
class ThemeJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private var controller: ActivityController<MainActivity>? = null

    private fun stored(): LauncherSettings = io { app.settingsRepository.settings.first() }

    @Before
    fun clear() = io {
        app.settingsDataStore.edit { it.clear() }
        app.homeDataStore.edit { it.clear() }
        app.settingsRepository.setOnboardingComplete(true)
    }

    // Ends the activity, so no collector holds the process-wide stores for the next test.
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Starts in settings, opens the Themes section and its row named [row]. */
    private fun openFromSettings(row: String) {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        compose.waitUntil(10_000) { has("Themes") }
        compose.onNodeWithText("Themes").performScrollTo().performClick()
        compose.waitUntil(5_000) { has(row) && compose.onAllNodesWithText(row).fetchSemanticsNodes().size >= (if (row == "Themes") 2 else 1) }
        compose.onAllNodesWithText(row).onLast().performClick()
    }

    // The theme list: the last vertical lazy list, drawn over the home's pager.
    private fun themeList() = compose.onAllNodes(
        hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange),
    ).onLast()

    @Test
    fun aPresetAppliesFromItsDetailPageAndReverts() {
        // Starts from a preset, so the revert has one to go back to.
        io { app.settingsRepository.applyTheme(ThemePresets.all.first { it.id == "focus" }, WallpaperTarget.HOME) }
        openFromSettings("Themes")
        compose.waitUntil(10_000) { has("Change the whole look with one tap") }
        // "Minimal" (minimal_setup) sits in the grid of all themes; its card's preview is above its name.
        themeList().performScrollToNode(hasText("Minimal"))
        compose.onAllNodesWithText("Minimal").onLast().performTouchInput { click(Offset(centerX, top - 60f)) }
        compose.waitUntil(5_000) { has("Apply") }
        compose.onNodeWithText("Apply").performClick()
        // The wallpaper-target dialog: its own Apply confirms "Home and lock screen".
        compose.waitUntil(5_000) { has("Set wallpaper on") }
        compose.onAllNodesWithText("Apply").onLast().performClick()
        compose.waitUntil(10_000) { stored().themeId == "minimal_setup" }
        // Home, under the themes, is the minimal one the theme sets up: a clock over the list of apps.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(app.getString(R.string.minimal_edit)).fetchSemanticsNodes().isNotEmpty() }

        // Within the revert window the screen offers to go back.
        themeList().performScrollToNode(hasText("Revert"))
        compose.onNodeWithText("Revert").performClick()
        compose.waitUntil(10_000) { stored().themeId == "focus" }
    }

    @Test
    fun aStudioThemeIsDesignedAppliedAndDrawnOnHome() {
        openFromSettings("Theme studio")
        compose.waitUntil(10_000) { has("Text") }
        compose.onNodeWithText("Text").performClick()
        compose.waitUntil(5_000) { has("Hello") }
        // Each edit is one undo step, and redo brings it back.
        compose.onNodeWithText("Undo").performClick()
        compose.waitUntil(5_000) { !has("Hello") }
        compose.onNodeWithText("Redo").performClick()
        compose.waitUntil(5_000) { has("Hello") }
        compose.onNodeWithText("Apply").performClick()
        compose.waitUntil(10_000) { stored().themeId.startsWith("imported:") }
        val id = stored().themeId.removePrefix("imported:")
        val saved = io { app.let { com.elmedor.korelauncher.data.theme.ThemeStudioRepository(it).load(id) } }!!
        assertEquals(listOf("Hello"), saved.pages.flatMap { p -> p.elements.map { it.text }.filter { it.isNotEmpty() } })
        // The studio closes on apply, and the home draws the saved page with its text.
        compose.waitUntil(10_000) { !has("Undo") && has("Hello") }

        // A preset applied after it gives the home back to the grid.
        io { app.settingsRepository.applyTheme(ThemePresets.all.first { it.id == "focus" }, WallpaperTarget.HOME) }
        compose.waitUntil(10_000) { !has("Hello") }
    }
}
