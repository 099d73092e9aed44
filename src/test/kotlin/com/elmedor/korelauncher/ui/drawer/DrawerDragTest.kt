package com.elmedor.korelauncher.ui.drawer

import android.content.Intent
import android.os.Looper
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.NAV_DRAWER
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Dragging in the drawer from the app's start (reorder in pages, out onto home), the menu's home
 * and lock actions, a locked app's launch; then the drag rules: the cell under the touch, the
 * page flip at an edge, and the drop.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DrawerDragTest {
    @get:Rule val compose = createEmptyComposeRule()

    // Read each time: the runner builds the test before it sets up that test's application.
    private val context get() = ApplicationProvider.getApplicationContext<KoreApp>()

    private fun key(label: String) = "com.x.${label.lowercase()}/com.x.${label.lowercase()}.Main"

    private fun install(vararg labels: String) =
        labels.forEach { installLauncherApp(context, "com.x.${it.lowercase()}", it) }

    private fun idle() {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The view models' default factory is a process-wide singleton that keeps the first test's
     * application; without this a later test's model would use that one (its apps, its started
     * activities) rather than this test's.
     */
    @Before
    fun freshViewModelFactory() =
        resetViewModelFactory()

    private var controller: ActivityController<MainActivity>? = null

    /** Ends the activity, so no collector of it holds the process-wide stores for the next test. */
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { idle(); done() }

    /** Starts the launcher in its drawer with [labels] installed; returns its view model. */
    private fun startInDrawer(
        vararg labels: String,
        paged: Boolean = false,
        before: suspend () -> Unit = {},
    ): LauncherViewModel {
        install(*labels)
        runBlocking {
            // A home of its own, so the first start lays no app shelf beside the drawer.
            context.homeRepository.resetLayout()
            before()
            context.settingsRepository.setOnboardingComplete(true)
            context.settingsRepository.setDrawerScrollMode(if (paged) DrawerScrollMode.PAGED else DrawerScrollMode.CONTINUOUS)
        }
        val intent = Intent(Intent.ACTION_MAIN).setClass(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_NAV, NAV_DRAWER)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller!!.get()
        waitFor { compose.onAllNodes(hasText(labels.first())).fetchSemanticsNodes().isNotEmpty() }
        return ViewModelProvider(activity)[LauncherViewModel::class.java]
    }

    /** Long-presses [label]'s cell, then drags it in steps to [to] (root coordinates) and lets go. */
    private fun drag(label: String, to: Offset) {
        val from = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center
        compose.onNodeWithText(label).performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { moveBy((to - from) / 10f) }
            up()
        }
    }

    private fun center(label: String) = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center

    @Test
    fun pagedDrawerDragReordersAndKeepsTheOrder() {
        startInDrawer("Alpha", "Bravo", "Charlie", paged = true)
        drag("Charlie", center("Alpha"))
        val order = { runBlocking { context.homeRepository.drawerOrder.first() }.filter { it.startsWith("com.x.") } }
        waitFor { order().isNotEmpty() }
        assertEquals(listOf(key("Charlie"), key("Alpha"), key("Bravo")), order())
        waitFor { runBlocking { context.settingsRepository.settings.first() }.drawerSort == DrawerSort.CUSTOM }
    }

    @Test
    fun appDraggedAboveTheGridGoesHome() {
        startInDrawer("Delta", "Echo")
        drag("Echo", compose.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot.center)
        waitFor { key("Echo") in runBlocking { context.homeRepository.layout.first() }.allKeys }
    }

    @Test
    fun lockedAppAsksFirstAndMenuLocksAndPinsHome() {
        val model = startInDrawer("Foxtrot", "Golf")
        runBlocking { context.appLockRepository.lockWithCustom(key("Golf"), LockType.PIN, "1234") }
        waitFor { model.appLockState.value.credentialFor(key("Golf")) != null }
        compose.onNodeWithText("Golf").performClick()
        waitFor { compose.onAllNodes(hasText("Unlock Golf")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(key("Golf") in runBlocking { context.homeRepository.launchCounts.first() })
        model.cancelUnlock()

        compose.onNodeWithText("Foxtrot").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Lock Foxtrot").performClick()
        waitFor { model.lockRequest.value?.key == key("Foxtrot") }
        model.consumeLockRequest()

        compose.onNodeWithText("Foxtrot").performTouchInput { longClick() }
        compose.onNodeWithContentDescription(context.getString(com.elmedor.korelauncher.R.string.widget_add_to_home)).performClick()
        waitFor { key("Foxtrot") in runBlocking { context.homeRepository.layout.first() }.allKeys }
    }

    @Test
    fun focusModeLeavesOnlyItsAppsInTheDrawer() {
        startInDrawer("Hotel", "India") {
            // Equal ends: the whole day.
            context.settingsRepository.setFocusModeEnabled(true)
            context.settingsRepository.setFocusStart(0)
            context.settingsRepository.setFocusEnd(0)
            context.homeRepository.setFocusApps(setOf(key("Hotel")))
        }
        waitFor { compose.onAllNodes(hasText("India")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Hotel").assertExists()
    }

    private fun app(label: String) = AppInfo(label, "com.x.$label", "com.x.$label.Main", null)

    @Test
    fun liveReorderMovesTheLiftedAppToTheCellUnderTheTouch() {
        val items = mutableStateListOf(*"abcdef".map { app(it.toString()) }.toTypedArray())
        val bounds = mutableStateOf<Rect?>(Rect(0f, 0f, 400f, 400f))
        val dragging = mutableStateOf<String?>(app("a").key)
        // Two columns, two rows a page; the second page is showing.
        val move = { at: Offset -> liveReorder(2, PagerState(1) { 2 }, 4, items, bounds, dragging, at) }
        val labels = { items.joinToString("") { it.label } }
        move(Offset(100f, 100f))
        assertEquals("bcdeaf", labels())
        move(Offset(500f, 100f))
        assertEquals("bcdeaf", labels())
        // The last cell of the page lies past the end: the app goes last.
        move(Offset(300f, 300f))
        assertEquals("bcdefa", labels())
    }

    @Test
    fun edgeFlipWaitsAtAnEdgeThenTurnsThePage() {
        val job = Job()
        val scope = CoroutineScope(job + StandardTestDispatcher())
        val bounds = mutableStateOf<Rect?>(Rect(0f, 0f, 400f, 400f))
        val since = mutableStateOf<Long?>(null)
        val flip = { pager: PagerState, at: Offset -> edgeFlip(pager, 3, scope, bounds, since, at) }
        val first = PagerState(0) { 3 }
        flip(first, Offset(395f, 200f))
        assertTrue(since.value != null && job.children.none())
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        flip(first, Offset(395f, 200f))
        assertEquals(1, job.children.count())
        flip(first, Offset(200f, 200f))
        assertNull(since.value)
        // No page before the first: its left edge turns nothing.
        flip(first, Offset(5f, 200f))
        assertNull(since.value)
    }

    @Test
    fun dropOverHomeLeavesTheDrawerElsewhereKeepsTheOrder() {
        val items = mutableStateListOf(app("a"), app("b"))
        val since = mutableStateOf<Long?>(1L)
        val dragging = mutableStateOf<String?>(app("a").key)
        val calls = mutableListOf<String>()
        val drop = { overHome: Boolean ->
            handleDrop({ overHome }, { calls += "home" }, { calls += "order ${it.size}" }, items, { calls += "reset" }, since, dragging, Offset(10f, 10f))
        }
        drop(true)
        assertEquals(listOf("home", "reset"), calls)
        assertNull(since.value)
        assertNull(dragging.value)
        calls.clear()
        drop(false)
        assertEquals(listOf("order 2"), calls)
    }
}
