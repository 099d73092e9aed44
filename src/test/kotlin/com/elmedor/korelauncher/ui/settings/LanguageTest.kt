package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.LocaleHelper
import com.elmedor.korelauncher.io
import java.util.Locale
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The languages onboarding offers, from the app's first start: a picked language is what the next
 * step, home's menu and a settings choice row read. Each text is compared with the resource read in
 * that locale, and that text with the English one, so no translated word is written here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LanguageTest : SettingsAppTest() {
    /** A first start on a home of its own, in the system's language. */
    @Before
    fun setUp() {
        startFreshOnOwnHome()
        LocaleHelper.persist(context, "")
        io {
            repo.setOnboardingComplete(false)
            repo.setAppLanguage("")
            repo.setDockEnabled(false)
            repo.setDashboardEnabled(false)
            repo.setLastChangelogCode(10000)
        }
    }

    /** [id]'s text in [tag], as a context configured for that locale reads it; it must differ from English. */
    private fun text(tag: String, id: Int): String {
        val config = Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
        return context.createConfigurationContext(config).getString(id).also {
            assertNotEquals("$tag has no text of its own for ${context.resources.getResourceEntryName(id)}", context.getString(id), it)
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        has(text)
    }

    /** Taps [text] where it stands: onboarding's rows and buttons are not in a scrolling list. */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /** Starts the app as Android starts a home app, on onboarding's first step, and picks [language]. */
    private fun pickInOnboarding(language: String) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(context, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitFor(context.getString(R.string.onboarding_next))
        tap(context.getString(R.string.onboarding_next))
        tap(language)
    }

    /** From the picked language's next step to the permissions step, both read in [tag]. */
    private fun nextStep(tag: String) {
        waitFor(text(tag, R.string.onboarding_next))
        tap(text(tag, R.string.onboarding_next))
        waitFor(text(tag, R.string.onboarding_perm_title))
    }

    /** Skips the rest of onboarding and opens Settings, Home through home's menu (a long press on the empty page), in [tag]. */
    private fun homeSection(tag: String) {
        tap(text(tag, R.string.onboarding_skip))
        compose.waitUntil(30_000) { !has(text(tag, R.string.onboarding_skip)) }
        compose.onRoot().performTouchInput { longClick(center) }
        waitFor(text(tag, R.string.pages_add))
        open(text(tag, R.string.cc_settings))
        open(text(tag, R.string.settings_section_home))
    }

    @Test
    fun deutschReadsGermanOnTheNextStepHomesMenuAndAChoiceRow() {
        pickInOnboarding("Deutsch")
        nextStep("de")
        homeSection("de")
        waitFor(text("de", R.string.clock_hour_12))
    }

    @Test
    fun bahasaIndonesiaReadsIndonesian() {
        pickInOnboarding("Bahasa Indonesia")
        nextStep("in")
    }

    /** Arabic mirrors the screens: a section's back arrow stands right of its title, a row's switch left of its text. */
    @Test
    fun arabicReadsRightToLeft() {
        pickInOnboarding("العربية")
        nextStep("ar")
        homeSection("ar")
        val arrow = compose.onNodeWithContentDescription(text("ar", R.string.cd_back)).fetchSemanticsNode().boundsInRoot
        val title = compose.onNodeWithText(text("ar", R.string.settings_section_home)).fetchSemanticsNode().boundsInRoot
        val row = compose.onNodeWithText(text("ar", R.string.home_infinite_title)).performScrollTo().fetchSemanticsNode().boundsInRoot
        val toggle = compose.onAllNodes(isToggleable()).fetchSemanticsNodes().map { it.boundsInRoot }
            .first { it.center.y in row.top - 80f..row.bottom + 80f }
        assertTrue("$arrow $title $row $toggle", arrow.left >= title.right && toggle.right < row.center.x)
    }
}
