package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Editing home from the app's start: the dashboard's tasks and countdowns, multi-select, the
 * layout styles, the dock drag and dock folders, and organizing apps into folders.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeEditTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val settings = SettingsRepository(app)
    private val mail = "com.x.mail/com.x.mail.Main"
    private val camera = "com.x.camera/com.x.camera.Main"

    @Before
    fun setUp() = io {
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        settings.setOnboardingComplete(true)
        // DataStore files stay open for the whole class, so each test starts from a clean home.
        settings.setDashboardEnabled(false)
        settings.setDockEnabled(false)
        settings.setHomeLayoutStyle(HomeLayoutStyle.GRID)
        app.homeRepository.resetLayout()
        app.homeRepository.setDockApps(emptyList())
        Unit
    }

    private fun start(waitForText: String? = null, waitForIcon: String? = null) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The first start in a JVM is slow.
        waitUntil(30_000) {
            waitForText?.let { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
                ?: compose.onAllNodesWithContentDescription("$waitForIcon icon").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Waits for [condition], running the main looper the VM writes on. */
    private fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun pageManager(action: String) {
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText(action).performClick()
    }

    /** The dashboard, left of home: its "+" adds a task, which its trash removes again. */
    @Test
    fun dashboardTaskIsAddedAndRemoved() {
        runBlocking { settings.setDashboardEnabled(true); app.homeRepository.pin(mail, 4, 6) }
        start("Mail")
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithContentDescription("Add task").performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Buy milk")
        fields[1].performTextInput("23")
        fields[2].performTextInput("59")
        compose.onNodeWithText("Save task").performClick()
        waitUntil { runBlocking { app.dashboardRepository.tasks.first() }.any { it.title == "Buy milk" } }
        assertTrue(compose.onAllNodesWithText("Buy milk").fetchSemanticsNodes().isNotEmpty())
        compose.onAllNodesWithContentDescription("Remove task")[0].performClick()
        waitUntil { runBlocking { app.dashboardRepository.tasks.first() }.isEmpty() }
    }

    /** The countdown card: its "+" adds a countdown that shows its days left; its trash removes it. */
    @Test
    fun countdownIsAddedAndRemoved() {
        runBlocking { settings.setDashboardEnabled(true); app.homeRepository.pin(mail, 4, 6) }
        start("Mail")
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithContentDescription("Add countdown").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Trip")
        compose.onNodeWithText("Add").performClick()
        waitUntil { runBlocking { app.countdownRepository.countdowns.first() }.any { it.label == "Trip" } }
        // The default target is a week ahead.
        waitUntil { compose.onAllNodesWithText("in 7 days").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Remove task")[0].performClick()
        waitUntil { runBlocking { app.countdownRepository.countdowns.first() }.isEmpty() }
    }

    /** "Select apps" in the page manager: two apps picked become one new folder. */
    @Test
    fun multiSelectGroupsSeveralAppsIntoAFolder() {
        runBlocking { app.homeRepository.pin(mail, 4, 6); app.homeRepository.pin(camera, 4, 6) }
        start("Camera")
        pageManager("Select apps")
        compose.onAllNodesWithText("Mail").onLast().performClick()
        compose.onAllNodesWithText("Camera").onLast().performClick()
        compose.onNodeWithText("New folder").performClick()
        waitUntil {
            runBlocking { app.homeRepository.layout.first() }.pages.flatMap { it.folders }
                .any { it.appKeys.toSet() == setOf(mail, camera) }
        }
    }

    /** The layout picker stores the style picked, and home then lists every app in it. */
    @Test
    fun pickedLayoutStyleShowsOnHome() {
        runBlocking { app.homeRepository.pin(mail, 4, 6) }
        start("Mail")
        assertTrue(compose.onAllNodesWithText("Camera").fetchSemanticsNodes().isEmpty())
        pageManager("Home layout")
        // The cards stand in the styles' order, each above its label.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("List")), useUnmergedTree = true)[HomeLayoutStyle.LIST.ordinal]
            .performClick()
        waitUntil { runBlocking { settings.settings.first().homeLayoutStyle } == HomeLayoutStyle.LIST }
        // The sheet covers the scrim's centre, so its close action is run directly.
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        // With the sheet closed, home lists the apps that aren't pinned too.
        waitUntil {
            compose.onAllNodesWithText("Apps as a list of names").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Camera").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** A long press and a drag past the next slot moves a dock app there; the order is saved. */
    @Test
    fun dockDragMovesAnApp() {
        dragMailInTheDock { up() }
        waitUntil { runBlocking { app.homeRepository.dockApps.first() } == listOf(camera, mail) }
    }

    /** A dock drag that is cancelled puts the app back in its slot, as the saved order has it. */
    @Test
    fun aCancelledDockDragPutsTheAppBack() {
        dragMailInTheDock { cancel() }
        compose.waitForIdle()
        val left = { icon: String -> compose.onNodeWithContentDescription(icon).getUnclippedBoundsInRoot().left }
        assertTrue(left("Mail icon") < left("Camera icon"))
        assertTrue(runBlocking { app.homeRepository.dockApps.first() } == listOf(mail, camera))
    }

    /** With the dock holding Mail then Camera, long-presses Mail, drags it two steps right and ends with [end]. */
    private fun dragMailInTheDock(end: TouchInjectionScope.() -> Unit) {
        runBlocking { settings.setDockEnabled(true); app.homeRepository.setDockApps(listOf(mail, camera)) }
        start(waitForIcon = "Mail")
        compose.onNodeWithContentDescription("Mail icon").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            // A dock slot is a grid column, a quarter of the 1233 px width.
            moveBy(Offset(160f, 0f))
            moveBy(Offset(160f, 0f))
            end()
        }
    }

    /** A dock app's menu makes a dock folder of it, which then stands in its slot. */
    @Test
    fun dockFolderIsCreatedFromTheDockMenu() {
        runBlocking { settings.setDockEnabled(true); app.homeRepository.setDockApps(listOf(mail, camera)) }
        start(waitForIcon = "Mail")
        compose.onNodeWithContentDescription("Mail icon").performTouchInput { longClick(center) }
        compose.onNodeWithText("New dock folder").performClick()
        waitUntil {
            runBlocking { app.homeRepository.dockFolders.first() }.any { it.appKeys == listOf(mail) }
        }
    }

    /** "Organize into folders" puts apps of one category in one folder named for it. */
    @Test
    fun appsAreOrganizedIntoFolders() {
        runBlocking { app.homeRepository.pin(mail, 4, 6) }
        start("Mail")
        pageManager("Organize into folders")
        // Both test packages contain ".x.", one of the social keywords.
        waitUntil {
            runBlocking { app.homeRepository.layout.first() }.pages.flatMap { it.folders }
                .any { it.name == "Social" && it.appKeys.toSet() == setOf(mail, camera) }
        }
    }
}
