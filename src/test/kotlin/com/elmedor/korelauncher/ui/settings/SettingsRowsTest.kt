/*
 * Drives settings rows through the real activity under Robolectric and checks what they persist.
 * Each test first seeds known values into the settings and home repositories on the io helper,
 * before the activity starts. It then opens settings, operates rows and polls stored() until the
 * saved value matches. Toggles flip their current value, so they are seeded false so that one tap
 * must yield true. slide locates a slider only by its ProgressBarRangeInfo range and sets it
 * through the SetProgress semantics action, so no two sliders on a page may share a range.
 */
package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.data.settings.ClockHourFormat
import com.elmedor.korelauncher.data.settings.DrawerStyle
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
import com.elmedor.korelauncher.io
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The dock, drawer, clock and home-style rows, each set from the settings and read back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsRowsTest : SettingsAppTest() {
    @Before
    fun setUp() = startFreshOnOwnHome()

    /** Drags the slider over [range] (the only one on the page with it) to [value]. */
    private fun slide(range: ClosedFloatingPointRange<Float>, value: Float) =
        compose.onNode(SemanticsMatcher("range $range") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == range })
            .performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /**
     * Returns false instead of failing when no node carries the description, so it works both in
     * assertFalse and as a waitUntil condition.
     */
    private fun mailInDock() = compose.onAllNodesWithContentDescription("Mail icon").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theDockIsTurnedOnInHomeScreenAndShowsOnHome() {
        install("com.x.mail", "Mail")
        // Dock off, labels shown and a one-app dock list: the Dock toggle alone decides whether
        // the mail icon appears on home.
        io {
            repo.setDockEnabled(false)
            repo.setDockLabelsHidden(false)
            app.homeRepository.setDockApps(listOf("com.x.mail/com.x.mail.Main"))
        }
        val controller = startInSettings()
        waitForApps()
        // Home shows no dock while it is off.
        back()
        // Waits until settings has gone before asserting absence; otherwise assertFalse could pass
        // just because home is still covered.
        compose.waitUntil(5_000) { !has("Motion & effects") }
        assertFalse(mailInDock())
        // A new intent with EXTRA_NAV reopens settings on the same running activity rather than
        // building another one.
        controller.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        open("Home screen")
        // The dock's own rows show only once it is on.
        compose.waitUntil(5_000) { has("Dock") && !has("Hide dock labels") }
        open("Dock")
        compose.waitUntil(5_000) { stored().dockEnabled && has("Hide dock labels") }
        open("Hide dock labels")
        compose.waitUntil(5_000) { stored().dockLabelsHidden }
        // The dock height slider spans 0.7 to 1.4; 1.2 lies inside it and must be stored as
        // exactly 1.2f for the float equality below to hold.
        slide(0.7f..1.4f, 1.2f)
        compose.waitUntil(5_000) { stored().dockHeightScale == 1.2f }
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back()
        // The longer wait covers leaving settings and then drawing home with its dock.
        compose.waitUntil(10_000) { !has("Motion & effects") && mailInDock() }
    }

    @Test
    fun theDrawerRowsWriteTheDrawerStyleAndLook() {
        // Bottom style and three flags off, so "Full page" is a real change and each toggle is
        // expected to flip to true.
        io {
            repo.setDrawerStyle(DrawerStyle.BOTTOM)
            repo.setFadeDrawerOpen(false)
            repo.setPixelDrawer(false)
            repo.setPixelDrawerLayout(false)
        }
        startInSettings()
        open("App drawer")
        open("Full page")
        compose.waitUntil(5_000) { stored().drawerStyle == DrawerStyle.PAGE }
        open("Fade home behind the drawer")
        compose.waitUntil(5_000) { stored().fadeDrawerOpen }
        // The pixel drawer's own layout is offered only while the pixel drawer is on.
        open("Pixel drawer")
        compose.waitUntil(5_000) { stored().pixelDrawer && has("Pixel drawer layout") }
        open("Pixel drawer layout")
        compose.waitUntil(5_000) { stored().pixelDrawerLayout }
    }

    @Test
    fun theClockRowsWriteTheClockSettings() {
        // From SYSTEM the "12-hour" choice must store H12; the two flags start false and the scale
        // starts at 1, so each row's effect is visible.
        io {
            repo.setClockHourFormat(ClockHourFormat.SYSTEM)
            repo.setClockFirstPageOnly(false)
            repo.setNativeClockRemoveBackground(false)
            repo.setNativeClockScale(1f)
        }
        startInSettings()
        open("Home screen")
        open("12-hour")
        compose.waitUntil(5_000) { stored().clockHourFormat == ClockHourFormat.H12 }
        open("Clock on the first page only")
        compose.waitUntil(5_000) { stored().clockFirstPageOnly }
        open("Remove the clock widget's background")
        compose.waitUntil(5_000) { stored().nativeClockRemoveBackground }
        // The clock scale slider spans 0.6 to 1.8; 1.5 must be stored unchanged.
        slide(0.6f..1.8f, 1.5f)
        compose.waitUntil(5_000) { stored().nativeClockScale == 1.5f }
    }

    @Test
    fun theHomeStyleAndOtherRowsWriteTheirSettings() {
        io {
            repo.setBentoMode(false)
            repo.setTerminalHome(false)
            repo.setBadgeStyle(BadgeStyle.DOT)
            repo.setFolderOpenStyle(FolderOpenStyle.FULLSCREEN)
            repo.setTooltipFrosted(false)
            repo.setSnapToGrid(false)
            repo.setSwipeDownEnabled(false)
        }
        startInSettings()
        // Opens a section, runs its rows, goes back and waits for the hub's "Motion & effects"
        // title, so the next section's title can be found.
        val section = { title: String, rows: () -> Unit ->
            open(title)
            rows()
            back()
            compose.waitUntil(5_000) { has("Motion & effects") }
        }
        section("Home screen") {
            open("Bento mode")
            open("Terminal home")
            compose.waitUntil(5_000) { stored().bentoModeEnabled && stored().terminalHomeEnabled }
        }
        section("Status bar & notifications") {
            open("Aura")
            compose.waitUntil(5_000) { stored().badgeStyle == BadgeStyle.AURA }
        }
        section("Motion & effects") {
            open("Pop-up")
            compose.waitUntil(5_000) { stored().folderOpenStyle == FolderOpenStyle.POPUP }
        }
        section("Appearance") {
            open("Frosted tooltips")
            compose.waitUntil(5_000) { stored().tooltipFrosted }
        }
        section("Widgets") {
            open("Snap to grid")
            compose.waitUntil(5_000) { stored().snapToGrid }
        }
        section("Gestures") {
            open("Swipe down for notifications")
            // The swipe area slider spans 0.1 to 1; both the toggle and the area are checked in
            // one wait.
            slide(0.1f..1f, 0.5f)
            compose.waitUntil(5_000) { stored().swipeDownEnabled && stored().swipeDownArea == 0.5f }
        }
    }
}
