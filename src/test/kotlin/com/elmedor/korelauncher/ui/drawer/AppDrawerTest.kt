/*
 * Starts MainActivity straight into its drawer with two apps installed, then checks search,
 * launching, hiding and unhiding, and the drawer label colour. Repository writes happen off the
 * main thread, so the tests alternate Compose waits with idle(), which gives those writes a moment
 * and then drains the main looper. After each test, finish tears the activity down. Native
 * graphics and a fixed screen size let the colour test draw real pixels.
 */
package com.elmedor.korelauncher.ui.drawer

import android.app.Application
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.ui.NAV_DRAWER
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The drawer from the app's start: it lists the installed apps, search narrows them, a tap launches
 * one, and hiding an app moves it to the Hidden apps screen, from where it comes back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppDrawerTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun install(pkg: String, label: String) = installLauncherApp(context, pkg, label)

    /** Runs what the repositories' writes posted back to the main thread. */
    private fun idle() {
        // The 50 ms pause lets background writes post their results before idle() drains the main
        // looper.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Set by startInDrawer; it stays null in a test that never starts the activity, and finish
     * then skips teardown.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Ends the activity, so no collector of it holds the process-wide stores for the next test. */
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher with two apps installed and its drawer open. */
    private fun startInDrawer(): MainActivity {
        resetViewModelFactory()
        install("com.x.mail", "Mail")
        install("com.x.camera", "Camera")
        // Onboarding and the home reset are written before the activity is built, so its first
        // read already sees them.
        io {
            SettingsRepository(context).setOnboardingComplete(true)
            // A home of its own, so the first start lays no app shelf beside the drawer.
            (context as KoreApp).homeRepository.resetLayout()
        }
        val intent = Intent(Intent.ACTION_MAIN).setClass(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_NAV, NAV_DRAWER)
        // setup carries the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller!!.get()
        // "Camera" appearing is the sign that the app list has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Camera")).fetchSemanticsNodes().isNotEmpty() }
        return activity
    }

    @Test
    fun searchNarrowsAndTapLaunches() {
        startInDrawer()
        compose.onNodeWithText("Mail").assertExists()

        // hasSetTextAction must match exactly one node, the search field.
        compose.onNode(hasSetTextAction()).performTextInput("cam")
        // "cam" leaves Mail out, so its disappearance shows the filter has applied.
        compose.waitUntil(5_000) { idle(); compose.onAllNodes(hasText("Mail")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Camera").performClick()

        // Robolectric's LauncherApps starts nothing it records, so the launch shows in its count.
        val counts = { runBlocking { (context as KoreApp).homeRepository.launchCounts.first() } }
        compose.waitUntil(5_000) { idle(); counts().isNotEmpty() }
        // The key is package slash main class, with one launch counted.
        assertEquals(mapOf("com.x.camera/com.x.camera.Main" to 1), counts())
    }

    @Test
    fun hiddenAppLeavesDrawerAndComesBack() {
        startInDrawer()
        // A long-press opens the menu that holds the hide action.
        compose.onNodeWithText("Mail").performTouchInput { longClick() }
        compose.onNodeWithContentDescription(context.getString(com.elmedor.korelauncher.R.string.hint_hidden_apps_title)).performClick()
        // Mail leaving the drawer confirms the hide was written.
        compose.waitUntil(5_000) { idle(); compose.onAllNodes(hasText("Mail")).fetchSemanticsNodes().isEmpty() }

        // Opens the Hidden apps screen, where Mail should be listed.
        compose.onNodeWithContentDescription(context.getString(com.elmedor.korelauncher.R.string.settings_hidden_apps)).performClick()
        compose.onNodeWithText("Mail").assertExists()
        val unhide = context.getString(com.elmedor.korelauncher.R.string.action_unhide)
        compose.onNodeWithText(unhide).performClick()
        // The unhide button going away means the hidden list is empty again.
        compose.waitUntil(5_000) { idle(); compose.onAllNodes(hasText(unhide)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Mail").assertExists()
    }

    @Test
    fun drawerLabelsTakeTheDrawerLabelColour() {
        // Opaque red is written before the activity starts, so the drawer draws with it from the
        // first frame.
        io { SettingsRepository(context).setDrawerLabelColor(0xFFFF0000) }
        val view = startInDrawer().window.decorView
        val label = compose.onNodeWithText("Camera").fetchSemanticsNode().boundsInRoot
        // Draws the whole decor view into a bitmap the size of the view.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Collects every pixel inside the Camera label's bounds.
        val pixels = (label.left.toInt() until label.right.toInt()).flatMap { x ->
            (label.top.toInt() until label.bottom.toInt()).map { y -> screen.getPixel(x, y) }
        }
        // Only some pixels need to be strongly red, since glyph edges blend with the background.
        assertTrue(pixels.any { Color.red(it) > 200 && Color.green(it) < 60 && Color.blue(it) < 60 })
    }
}
