package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performClick
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.DrawerAnimation
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.data.settings.settingsDataStore
import androidx.datastore.preferences.core.edit
import com.elmedor.korelauncher.ui.BACKGROUND_TAG
import com.elmedor.korelauncher.ui.NAV_DRAWER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.abs

/** The drawer, wallpaper and icon rows, each changed in Settings and read off the screen it shapes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DrawerWallpaperIconRowsTest : SettingsAppTest() {
    /** Each test starts from the default settings: the store outlives a test in this process. */
    @Before
    fun setUp() {
        io { app.settingsDataStore.edit { it.clear() } }
        startFreshOnOwnHome()
    }

    private fun nav(to: String) =
        controller!!.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, to))

    /** Closes the section and the settings, back to home. */
    private fun backHome() {
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back()
        compose.waitUntil(5_000) { !has("Motion & effects") }
    }

    /** Clicks the row [title] through its click action: scrolled to the top, it may sit under the section's header. */
    private fun tap(title: String) =
        compose.onNodeWithText(title).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    /** Moves the [index]th slider on screen to [to], as a drag to there and a let-go do. */
    private fun slide(index: Int, to: Float) =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(to) }

    /** How many times its laid-out width the node is drawn: its layers' scale, with any turn taken out. */
    private fun drawnScale(node: SemanticsNodeInteraction): Float {
        val coords = node.fetchSemanticsNode().layoutInfo.coordinates
        val w = coords.size.width.toFloat()
        return (coords.localToRoot(Offset(w, 0f)) - coords.localToRoot(Offset.Zero)).getDistance() / w
    }

    /** Where the node's centre is drawn, in the root. */
    private fun drawnCenter(node: SemanticsNodeInteraction): Offset {
        val coords = node.fetchSemanticsNode().layoutInfo.coordinates
        return coords.localToRoot(Offset(coords.size.width / 2f, coords.size.height / 2f))
    }

    /**
     * How far, on average, the screen inside home's Tunes icon stands off the background (the
     * screen's corner): a fade behind the drawer lowers it.
     */
    private fun homeIconContrast(): Float {
        compose.waitForIdle()
        val view = controller!!.get().window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val box = compose.onAllNodesWithContentDescription(context.getString(R.string.cd_app_icon, "Tunes"))
            .fetchSemanticsNodes().minBy { it.boundsInRoot.top }.boundsInRoot
        val corner = image.getPixel(0, 0)
        var sum = 0f
        for (y in box.top.toInt() until box.bottom.toInt()) for (x in box.left.toInt() until box.right.toInt()) {
            val p = image.getPixel(x, y)
            sum += abs(Color.red(p) - Color.red(corner)) + abs(Color.green(p) - Color.green(corner)) + abs(Color.blue(p) - Color.blue(corner))
        }
        return sum / (box.width * box.height)
    }

    @Test
    fun drawerRowsFadeHomeAndAnimateAHeldSwipe() {
        // An app on home, to see home behind the drawer by.
        install("com.x.tunes", "Tunes")
        io { app.homeRepository.pin("com.x.tunes/com.x.tunes.Main", 4, 6) }
        startInSettings()
        open("App drawer")
        tap(context.getString(R.string.fade_drawer_title))
        tap("Vortex")
        tap(context.getString(R.string.drawer_haptic_title))
        compose.waitUntil(5_000) { stored().run { fadeDrawerOpen && drawerAnimation == DrawerAnimation.VORTEX && drawerHaptics } }
        backHome()
        val homeContrast = homeIconContrast()
        compose.onRoot().performTouchInput {
            down(Offset(centerX, height * 0.8f))
            repeat(10) { moveBy(Offset(0f, -height * 0.04f)) }
        }
        compose.waitUntil(5_000) { has("Search apps") }
        // Part way open: home is faded behind it; the drawer spins in, still small.
        val heldContrast = homeIconContrast()
        assertTrue("$heldContrast of $homeContrast", heldContrast < homeContrast * 0.8f)
        assertTrue(drawnScale(compose.onNodeWithText("Search apps")) < 0.8f)
        compose.onRoot().performTouchInput {
            moveBy(Offset(0f, -height * 0.3f))
            up()
        }
        // Let go past half way, it settles open at full size.
        compose.waitUntil(5_000) { abs(drawnScale(compose.onNodeWithText("Search apps")) - 1f) < 0.01f }
    }

    @Test
    fun theDrawerShowsItsBannerOnceThenAsksAboutHapticsOnItsThirdOpen() {
        startInSettings()
        back()
        compose.waitUntil(5_000) { !has("Motion & effects") }
        val bannerTitle = context.getString(R.string.drawer_banner_title)
        val promptTitle = context.getString(R.string.drawer_haptic_prompt_title)
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has(bannerTitle) }
        // Dismissed, it is done with.
        compose.onNodeWithText(context.getString(R.string.drawer_banner_dismiss)).performClick()
        compose.waitUntil(5_000) { has("Search apps") && !has(bannerTitle) }
        back()
        compose.waitUntil(5_000) { !has("Search apps") }
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has("Search apps") }
        assertTrue(!has(bannerTitle) && !has(promptTitle))
        back()
        compose.waitUntil(5_000) { !has("Search apps") }
        // The third open asks about haptics; its answer turns them on and ends the question.
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has(promptTitle) }
        compose.onNodeWithText(context.getString(R.string.drawer_haptic_prompt_keep)).performClick()
        compose.waitUntil(5_000) { !has(promptTitle) && stored().drawerHaptics }
        back()
        compose.waitUntil(5_000) { !has("Search apps") }
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has("Search apps") }
        assertTrue(!has(promptTitle))
    }

    @Test
    fun backClosesSettingsOverTheDrawerFirstAndAPullDownShutsTheDrawer() {
        install("com.x.tunes", "Tunes")
        startInSettings()
        back()
        compose.waitUntil(5_000) { !has("Motion & effects") }
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has("Tunes") }
        // The banner's "Drawer settings" opens its section over the drawer; Back leaves it, then Settings.
        compose.onNodeWithText(context.getString(R.string.drawer_banner_enable)).performClick()
        compose.waitUntil(5_000) { has(context.getString(R.string.fade_drawer_title)) }
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back()
        compose.waitUntil(5_000) { !has("Motion & effects") }
        assertTrue(has("Search apps"))
        // A pull down on the list at its top takes the drawer down and shut.
        compose.onRoot().performTouchInput {
            down(Offset(centerX, height * 0.3f))
            repeat(10) { moveBy(Offset(0f, height * 0.05f)) }
            up()
        }
        compose.waitUntil(5_000) { !has("Search apps") }
    }

    @Test
    fun wallpaperRowsZoomTiltZoomOnUnlockAndBreathe() {
        val sensors = context.getSystemService(SensorManager::class.java)
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(gravity)
        startInSettings()
        open(context.getString(R.string.settings_group_background))
        open(context.getString(R.string.background_solid))
        // The sliders: dim, blur, zoom.
        slide(2, 2f)
        tap(context.getString(R.string.settings_parallax_title))
        tap(context.getString(R.string.settings_unlock_zoom_title))
        compose.waitUntil(5_000) {
            stored().run { backgroundType == BackgroundType.SOLID && wallpaperZoom == 2f && wallpaperParallax && wallpaperUnlockZoom }
        }
        val background = compose.onNodeWithTag(BACKGROUND_TAG, useUnmergedTree = true)
        val width = compose.onRoot().fetchSemanticsNode().size.width
        // Twice as large, and a little more, so that a tilt keeps its edges off screen.
        compose.waitUntil(5_000) { abs(drawnScale(background) - 2f * 1.12f) < 0.01f }
        assertEquals(width / 2f, drawnCenter(background).x, 1f)
        // Tilted to the right, it slides left.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floatArrayOf(-4.9f, 8.5f, 0f)).build())
        compose.waitUntil(5_000) { drawnCenter(background).x < width / 2f - 20f }
        // On unlock it starts closer and settles back.
        compose.mainClock.autoAdvance = false
        context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        compose.mainClock.advanceTimeByFrame()
        assertTrue(drawnScale(background) > 2f * 1.12f * 1.15f)
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(2f * 1.12f, drawnScale(background), 0.01f)
        // Breathing, it slowly grows and shrinks.
        open(context.getString(R.string.settings_breathing_title))
        compose.waitUntil(5_000) { stored().wallpaperBreathing }
        repeat(3) { compose.mainClock.advanceTimeByFrame() }
        val breathIn = drawnScale(background)
        compose.mainClock.advanceTimeBy(3_000)
        assertTrue(drawnScale(background) > breathIn * 1.02f)
    }

    @Test
    fun theColumnsSliderLetGoNearAStepStoresTheNearestCount() {
        startInSettings()
        open("Layout")
        compose.waitUntil(5_000) { has(context.getString(R.string.settings_columns)) }
        // Let go at 4.8, just short of five columns.
        slide(0, 4.8f)
        compose.waitUntil(5_000) { stored().gridColumns == 5 }
    }

    @Test
    fun separateSizesGiveHomeAndDrawerIconsTheirOwnSize() {
        install("com.x.tunes", "Tunes")
        io { app.homeRepository.pin("com.x.tunes/com.x.tunes.Main", 4, 6) }
        val icon = context.getString(R.string.cd_app_icon, "Tunes")
        // Home's icon and the drawer's, over it: the smaller and the larger.
        fun widths() = compose.onAllNodesWithContentDescription(icon).fetchSemanticsNodes().map { it.size.width }.sorted()
        startInSettings()
        waitForApps()
        back()
        nav(NAV_DRAWER)
        compose.waitUntil(10_000) { widths().size == 2 }
        val (home, drawer) = widths()
        back()
        compose.waitUntil(5_000) { widths().size == 1 }
        nav(MainActivity.NAV_SETTINGS)
        open("Layout")
        tap(context.getString(R.string.icon_size_separate_title))
        compose.waitUntil(5_000) { has(context.getString(R.string.icon_size_home)) }
        // The sliders: columns, rows, home, drawer.
        slide(2, 0.5f)
        compose.waitUntil(5_000) { stored().homeIconScale == 0.5f }
        backHome()
        nav(NAV_DRAWER)
        compose.waitUntil(10_000) { widths().size == 2 }
        val (homeNow, drawerNow) = widths()
        assertTrue("$homeNow of $home", homeNow < home * 0.8f)
        assertEquals(drawer, drawerNow)
    }

    @Test
    fun tabSlamDropsAPickedTabsAppsAndSlamsThemBack() {
        install("com.x.aa", "Aa")
        install("com.x.bb", "Bb")
        io {
            app.homeRepository.createDrawerTab("Games", listOf("com.x.aa/com.x.aa.Main", "com.x.bb/com.x.bb.Main"))
            repo.setDrawerBannerSeen(true)
        }
        val first = compose.onNodeWithContentDescription(context.getString(R.string.cd_app_icon, "Aa"))
        startInSettings()
        waitForApps()
        open("App drawer")
        tap(context.getString(R.string.drawer_tabs_title))
        compose.waitUntil(5_000) { stored().drawerTabsEnabled }
        tap(context.getString(R.string.settings_drawer_tabslam_title))
        compose.waitUntil(5_000) { stored().drawerTabSlam }
        backHome()
        nav(NAV_DRAWER)
        compose.waitUntil(10_000) { has("Games") && has("Bb") }
        val top = drawnCenter(first).y
        // A picked tab's apps drop away, then slam back up to the top.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Games").performClick()
        repeat(2) { compose.mainClock.advanceTimeByFrame() }
        assertTrue(drawnCenter(first).y > top + 20f)
        compose.mainClock.autoAdvance = true
        compose.waitUntil(5_000) { abs(drawnCenter(first).y - top) < 1f }
    }
}
