package com.elmedor.korelauncher.ui.settings

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.io
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.util.ReflectionHelpers

/** The dock, swipe-down, tooltip and fracture rows, each changed in the settings and read on home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsHomeDockTest : SettingsAppTest() {
    private val mail = "com.x.mail/com.x.mail.Main"

    @Before
    fun setUp() {
        startFreshOnOwnHome()
        install("com.x.mail", "Mail")
        // The stores live for the whole class, so each test starts without a dock.
        io {
            repo.setStatusBarEnabled(false)
            repo.setDockEnabled(false)
        }
    }

    /** Starts in the settings and goes home once the apps are in. */
    private fun startOnHome() {
        startInSettings()
        waitForApps()
        back()
        compose.waitUntil(10_000) { !has("Motion & effects") }
    }

    /** Opens the settings [section] from home, changes its [rows], and goes back home. */
    private fun settings(section: String, rows: () -> Unit) {
        controller!!.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        compose.waitUntil(5_000) { has("Motion & effects") }
        open(section)
        rows()
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back()
        compose.waitUntil(10_000) { !has("Motion & effects") }
    }

    /** Drags the last slider over [range] on the page to [value]. */
    private fun slide(range: ClosedFloatingPointRange<Float>, value: Float) {
        val matcher = SemanticsMatcher("range $range") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == range }
        val sliders = compose.onAllNodes(matcher)
        sliders[sliders.fetchSemanticsNodes().size - 1].performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    }

    private fun mailIcon(): Rect = compose.onNodeWithContentDescription("Mail icon").fetchSemanticsNode().boundsInRoot

    private fun mailIconShown() = compose.onAllNodesWithContentDescription("Mail icon").fetchSemanticsNodes().isNotEmpty()

    private fun allAppsButton() = compose.onAllNodesWithContentDescription("All apps").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theDockRowsSizeAndPlaceTheDock() {
        io {
            repo.setDockEnabled(true)
            repo.setDockWidthScale(1f)
            repo.setDockHeightScale(1f)
            repo.setDockOffsetX(0f)
            repo.setDockOffsetY(0f)
            app.homeRepository.setDockApps(listOf(mail))
        }
        startOnHome()
        compose.waitUntil(5_000) { mailIconShown() }
        val before = mailIcon()
        val root = compose.onRoot().fetchSemanticsNode().size
        settings("Home screen") {
            slide(0.5f..1f, 0.75f)
            slide(0.7f..1.4f, 1.4f)
            slide(-1f..1f, -1f)
            // The dock's vertical position is the last 0..1 slider, below opacity and corners.
            slide(0f..1f, 0.5f)
            compose.waitUntil(5_000) { stored().dockOffsetY == 0.5f && stored().dockOffsetX == -1f }
        }
        // Taller icons, as tall as a slot of the narrower dock lets them be.
        compose.waitUntil(5_000) { mailIcon().height > before.height * 1.15f }
        val after = mailIcon()
        // Three quarters as wide, flush left; lifted half-way up home.
        assertTrue(after.right < root.width / 2f)
        assertTrue(after.center.y < before.center.y - root.height * 0.3f)
    }

    @Test
    fun theDockShowsItsLabelsAndTheAllAppsButtonAsTheirRowsSet() {
        // Hidden dock labels are what a first start sets (migrateV31VisualDefaults).
        io {
            repo.setDockEnabled(true)
            repo.setDockLabelsHidden(true)
            repo.setShowAllAppsButton(true)
            app.homeRepository.setDockApps(listOf(mail))
        }
        startOnHome()
        compose.waitUntil(5_000) { mailIconShown() && allAppsButton() }
        assertFalse(has("Mail"))
        // The button opens the drawer.
        compose.onNodeWithContentDescription("All apps").performClick()
        compose.waitUntil(5_000) { has("Search apps") }
        back()
        compose.waitUntil(5_000) { !has("Search apps") }
        settings("Home screen") {
            open("Hide dock labels")
            open("All apps button")
            compose.waitUntil(5_000) { !stored().dockLabelsHidden && !stored().showAllAppsButton }
        }
        compose.waitUntil(5_000) { has("Mail") && !allAppsButton() }
    }

    @Test
    fun aSwipeDownPullsThePanelOnlyFromTheAreaItsRowSets() {
        io { repo.setSwipeDownEnabled(false) }
        startOnHome()
        val service = Robolectric.buildService(KoreAccessibilityService::class.java).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        settings("Gestures") {
            open("Swipe down for notifications")
            slide(0.1f..1f, 0.1f)
            compose.waitUntil(5_000) { stored().swipeDownEnabled && stored().swipeDownArea == 0.1f }
        }
        // From 60 % of the height nothing opens; from the top tenth the notifications do.
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.2f, height * 0.6f), Offset(width * 0.2f, height * 0.95f), 300) }
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.2f, height * 0.05f), Offset(width * 0.2f, height * 0.5f), 300) }
        compose.waitForIdle()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(service).globalActionsPerformed)
    }

    /** The launcher's window as it draws. */
    private fun screen(): Bitmap {
        val view = controller!!.get().window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Opens Mail's menu on home and reads the card's colour left of its entries, then closes it. */
    private fun menuCardPixel(): Int {
        compose.onNodeWithText("Mail").performTouchInput { longClick(center) }
        val uninstall = app.getString(R.string.action_uninstall)
        compose.waitUntil(5_000) { has(uninstall) }
        compose.waitForIdle()
        val row = compose.onNodeWithText(uninstall).fetchSemanticsNode().boundsInRoot
        val pixel = screen().getPixel(8, row.center.y.toInt())
        back()
        compose.waitUntil(5_000) { !has(uninstall) }
        return pixel
    }

    @Test
    fun frostedTooltipsTurnTheAppMenuToGlass() {
        io {
            repo.setTooltipFrosted(false)
            // Robolectric's software canvas can't run Haze's blur: over the system wallpaper the
            // glass is its translucent fill.
            repo.setBackgroundType(BackgroundType.SYSTEM_WALLPAPER)
            app.homeRepository.pin(mail, 4, 6)
        }
        startOnHome()
        compose.waitUntil(5_000) { has("Mail") }
        val plain = menuCardPixel()
        settings("Appearance") {
            open("Frosted tooltips")
            compose.waitUntil(5_000) { stored().tooltipFrosted }
        }
        compose.waitUntil(5_000) { has("Mail") }
        assertNotEquals(plain, menuCardPixel())
    }

    /** Mail's icon as home draws it. */
    private fun mailIconPixels(): IntArray {
        compose.waitForIdle()
        val icon = mailIcon()
        val image = Bitmap.createBitmap(screen(), icon.left.toInt(), icon.top.toInt(), icon.width.toInt(), icon.height.toInt())
        return IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
    }

    /** The system's word that all of [pkg]'s processes were stopped. */
    private fun forceStop(pkg: String) =
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", pkg, null)))

    @Test
    fun aForceStoppedAppsIconCracksOnlyWithTheFractureRowOn() {
        io {
            repo.setForceStopFracture(false)
            app.homeRepository.pin(mail, 4, 6)
        }
        startOnHome()
        compose.waitUntil(5_000) { mailIconShown() }
        val whole = mailIconPixels()
        forceStop("com.x.mail")
        assertArrayEquals(whole, mailIconPixels())
        settings("Motion & effects") {
            open("Force-stop fracture")
            compose.waitUntil(5_000) { stored().forceStopFracture }
        }
        forceStop("com.x.mail")
        compose.waitUntil(5_000) { !mailIconPixels().contentEquals(whole) }
    }
}
