package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.PageTransition
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import com.elmedor.korelauncher.ui.LauncherViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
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

/**
 * Home's pages from the app's start: the page manager moves a page, a pinch opens it, Back closes
 * it, a drag held at the page's edge takes an app to the next page, the List layout reaches
 * the page manager and the chosen-apps picker, the pages wrap and turn as the settings say, a
 * tap on a layout card's preview picks it, and zen or the dashboard keeps the page shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomePagesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val settings = SettingsRepository(app)
    private val mail = "com.x.mail/com.x.mail.Main"
    private val camera = "com.x.camera/com.x.camera.Main"
    private var controller: ActivityController<MainActivity>? = null

    /** Two pages: Mail on the first, Camera on the second; pages slide and end at the last. */
    @Before
    fun setUp() {
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        io {
            settings.run { setOnboardingComplete(true); setA11yDisclosureShown(true); setDockEnabled(false); setDashboardEnabled(false) }
            settings.setHomeLayoutStyle(HomeLayoutStyle.GRID)
            // Other tests here turn infinite scroll and a transition on; a held drag would wrap round.
            settings.setInfiniteScroll(false); settings.setPageTransition(PageTransition.SLIDE)
            app.homeRepository.resetLayout()
            app.homeRepository.pin(mail, 4, 6)
            app.homeRepository.pin(camera, 4, 6)
            app.homeRepository.addPage()
            app.homeRepository.moveItemToPage(camera, 1, 4, 6)
        }
    }

    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(waitFor: String = "Mail") {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitUntil { shown(waitFor) }
    }

    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The keys on each stored page. */
    private fun pageKeys() = runBlocking { app.homeRepository.layout.first() }.pages.map { page -> page.items.map { it.key } }

    private fun openPageManager() {
        compose.onRoot().performTouchInput { longClick(center) }
        waitUntil { shown("Add page") }
    }

    @Test
    fun pageManagerMovesTheShownPageRight() {
        start()
        openPageManager()
        compose.onNodeWithText("Move page right").performScrollTo().performClick()
        waitUntil { pageKeys().let { camera in it[0] && mail in it[1] } }
    }

    @Test
    fun pinchInOpensThePageManager() {
        start()
        compose.onRoot().performTouchInput {
            down(0, Offset(centerX - 300f, height * 0.6f))
            down(1, Offset(centerX + 300f, height * 0.6f))
            repeat(10) { step ->
                updatePointerTo(0, Offset(centerX - 300f + (step + 1) * 28f, height * 0.6f))
                updatePointerTo(1, Offset(centerX + 300f - (step + 1) * 28f, height * 0.6f))
                move()
            }
            up(0)
            up(1)
        }
        waitUntil { shown("Add page") }
    }

    @Test
    fun backClosesThePageManager() {
        start()
        openPageManager()
        controller!!.get().onBackPressedDispatcher.onBackPressed()
        waitUntil { !shown("Add page") }
    }

    /** Held at the right edge, the drag turns to the second page, and the drop puts Mail there. */
    @Test
    fun dragHeldAtThePageEdgeMovesTheAppToTheNextPage() {
        start()
        val from = compose.onNodeWithText("Mail").fetchSemanticsNode().boundsInRoot.center
        compose.onRoot().performTouchInput {
            down(from)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { step -> moveTo(Offset(from.x + (width - 4f - from.x) * (step + 1) / 10f, from.y)) }
        }
        // Held at the edge, the pager turns to the second page, where Camera is.
        waitUntil { shown("Camera") }
        compose.onRoot().performTouchInput { up() }
        waitUntil { mail in pageKeys().getOrNull(1).orEmpty() }
    }

    /** On the List layout a long press beside the apps opens the page manager; the picker's "Choose apps" the chosen-apps list. */
    @Test
    fun listLayoutReachesThePageManagerAndTheChosenAppsPicker() {
        io { settings.setHomeLayoutStyle(HomeLayoutStyle.LIST) }
        start("Camera")
        compose.onRoot().performTouchInput { longClick(Offset(centerX, height * 0.8f)) }
        waitUntil { shown("Add page") }
        compose.onNodeWithText("Home layout").performScrollTo().performClick()
        compose.onNodeWithText("Choose apps").performClick()
        waitUntil { shown("Edit home apps") }
    }

    /**
     * Infinite scroll and the Depth transition set in the settings: a swipe right on the first
     * page comes round to the last, and mid-swipe the page leaving holds its place as it shrinks.
     */
    @Test
    fun infiniteScrollWrapsThePagesAndThePageTransitionTurnsThem() {
        start()
        val settled = compose.onNodeWithText("Mail").fetchSemanticsNode().boundsInRoot
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        waitUntil { shown("Motion & effects") }
        compose.onNodeWithText("Home screen").performScrollTo().performClick()
        compose.onNodeWithText("Infinite scroll").performScrollTo().performClick()
        back()
        compose.onNodeWithText("Motion & effects").performScrollTo().performClick()
        // The transition gallery is the list of one tile a transition; an app-open choice is named Depth too.
        val gallery = SemanticsMatcher("transition gallery") { it.config.getOrNull(SemanticsProperties.CollectionInfo)?.columnCount == PageTransition.entries.size }
        compose.onNode(gallery).performScrollTo()
        compose.onNode(gallery).performScrollToIndex(PageTransition.DEPTH.ordinal)
        compose.onNode(hasText("Depth") and hasAnyAncestor(gallery)).performClick()
        back()
        waitUntil { shown("Motion & effects") }
        back()
        waitUntil { !shown("Motion & effects") && shown("Mail") }
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.2f, height * 0.5f), Offset(width * 0.8f, height * 0.5f), 300) }
        waitUntil { shown("Camera") && !shown("Mail") }
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.8f, height * 0.5f), Offset(width * 0.2f, height * 0.5f), 300) }
        waitUntil { shown("Mail") && !shown("Camera") }
        holdSwipeLeft()
        val leaving = compose.onNodeWithText("Mail").fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput { up() }
        // Slid, Mail would be a third of the width to the left; Depth keeps the page where it was.
        assertTrue("$settled, $leaving", leaving.center.x > settled.center.x - 4f && leaving.width < settled.width * 0.97f)
    }

    /** Cube hinges both pages on their shared edge, so 40 % into a swipe the incoming page's Camera shows. */
    @Test
    fun cubeShowsTheIncomingPageDuringASwipe() {
        io { settings.setPageTransition(PageTransition.CUBE) }
        start()
        holdSwipeLeft()
        val incoming = compose.onNodeWithText("Camera").fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput { up() }
        assertTrue("$incoming", incoming.width > 0f && incoming.height > 0f)
    }

    private fun back() = controller!!.get().onBackPressedDispatcher.onBackPressed()

    /** A swipe from page 1 toward page 2, held 40 % of the width in. */
    private fun holdSwipeLeft() {
        compose.onRoot().performTouchInput {
            down(Offset(width * 0.8f, height * 0.5f))
            repeat(10) { moveBy(Offset(-width * 0.04f, 0f)) }
        }
        compose.waitForIdle()
    }

    /** A tap on the List card's sample rows, then on the middle of the Carousel card, picks each. */
    @Test
    fun aTapOnALayoutCardsPreviewPicksIt() {
        start()
        openPageManager()
        compose.onNodeWithText("Home layout").performScrollTo().performClick()
        waitUntil { shown("List") }
        // The List card's Mail row stands above the card's name, within its width.
        val list = compose.onNodeWithText("List").fetchSemanticsNode().boundsInRoot
        val cardWidth = with(compose.onNodeWithText("List").fetchSemanticsNode().layoutInfo.density) { 132.dp.toPx() }
        val rows = compose.onAllNodesWithText("Mail", useUnmergedTree = true)
        val row = rows.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.x in list.left..list.left + cardWidth && it.boundsInRoot.bottom < list.top }
        rows[row].performTouchInput { click() }
        // The List layout's own switches show once it is picked.
        waitUntil { shown("Show icons") }
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("List"))).performScrollToNode(hasText("Carousel"))
        // The middle of the Carousel card's preview, half its height above the name.
        compose.onNodeWithText("Carousel").performTouchInput { click(Offset(cardWidth / 2, -cardWidth * 19.5f / 9f / 2f)) }
        waitUntil { shown("Apps per row") && !shown("Show icons") }
    }

    /**
     * On the first page with the dashboard on, zen on and off stays there; on the second page, the
     * dashboard off and on stays there, though its slot left of the pages comes and goes.
     */
    @Test
    fun zenAndTheDashboardKeepThePageShown() {
        io { settings.setDashboardEnabled(true) }
        start()
        val model = ViewModelProvider(controller!!.get())[LauncherViewModel::class.java]
        // Zen hides the labels; the icons keep the apps' names.
        val on = { label: String -> compose.onAllNodesWithContentDescription("$label icon").fetchSemanticsNodes().isNotEmpty() }
        fun keeps(page: String, other: String, change: () -> Unit) {
            val before = model.loadedSettings.value
            change()
            waitUntil { model.loadedSettings.value != before }
            compose.waitForIdle()
            assertTrue(page, on(page) && !on(other))
        }
        keeps("Mail", "Camera") { model.setZenModeEnabled(true) }
        keeps("Mail", "Camera") { model.setZenModeEnabled(false) }
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.8f, height * 0.5f), Offset(width * 0.2f, height * 0.5f), 300) }
        waitUntil { shown("Camera") && !shown("Mail") }
        keeps("Camera", "Mail") { model.setDashboardEnabled(false) }
        keeps("Camera", "Mail") { model.setDashboardEnabled(true) }
    }
}
