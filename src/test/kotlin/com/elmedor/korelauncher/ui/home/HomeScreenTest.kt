package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home screen from the app's start: installed apps on it, pinning an app, adding a page. */
@RunWith(RobolectricTestRunner::class)
// Native graphics: LauncherActivityInfo.getLabel measures glyphs to drop invisible labels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = io {
        // The default factory keeps the first test's application; each test starts its own.
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        SettingsRepository(app).setOnboardingComplete(true)
        app.homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6)
        Unit
    }

    private fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitForText("Mail")
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun pinnedAppShowsAndAnotherIsPinnedFromThePageManager() {
        start()
        assertEquals(0, compose.onAllNodesWithText("Camera").fetchSemanticsNodes().size)
        // A long press on empty home opens the page manager; its app list pins the app.
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add apps").performClick()
        compose.onNodeWithText("Camera").performClick()
        waitForText("Camera")
        assertEquals(listOf("com.x.camera/com.x.camera.Main"), runBlocking { app.homeRepository.layout.first() }
            .pages.flatMap { p -> p.items.map { it.key } }.filter { it.startsWith("com.x.camera") })
    }

    @Test
    fun pageManagerAddsAPage() {
        start()
        val before = runBlocking { app.homeRepository.layout.first().pages.size }
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add page").performClick()
        compose.waitUntil(5_000) {
            // The VM writes on the main looper, which the condition alone does not run.
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { app.homeRepository.layout.first().pages.size } == before + 1
        }
    }

    @Test
    fun longPressAndDragMovesAnAppToAnotherCell() {
        start()
        // A cell is a quarter of the 1233 px width; 350 px to the right lands in column 1.
        compose.onNodeWithText("Mail").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            moveBy(Offset(350f, 0f))
            up()
        }
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            val mail = runBlocking { app.homeRepository.layout.first() }.pages.first().items.first { it.key.startsWith("com.x.mail") }
            mail.col == 1 && mail.row == 0
        }
    }
}
