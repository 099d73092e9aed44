/*
 * Robolectric UI tests that each begin at a settings row and follow the job it starts through to
 * stored settings, the home layout, the drawer or a permission request. The class uses the
 * startInSettings, open, back, has, stored and repo helpers from SettingsAppTest. Most tests
 * install fake apps or set repository state before starting, drive the UI by visible text, and
 * then poll stored settings or the home repository. Every wait is bounded, usually at five or ten
 * seconds.
 */
package com.elmedor.korelauncher.ui.settings

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.GestureAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.settings.CategoryRailPlacement
import com.elmedor.korelauncher.data.settings.DrawerLayout
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.island.DynamicIslandService
import com.elmedor.korelauncher.ui.NAV_DRAWER
import com.elmedor.korelauncher.ui.NAV_ICONS
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowSettings
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The drawer and settings jobs whose start is a settings row, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DrawerSettingsJobsTest : SettingsAppTest() {
    @Before
    fun setUp() = startFreshOnOwnHome()

    /**
     * Delivers a new intent carrying EXTRA_NAV to the running activity. controller must already
     * exist, so this is only called after the activity has started.
     */
    private fun nav(to: String) =
        controller!!.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, to))

    /** Closes the settings (from the hub) and opens the drawer. */
    private fun openDrawer() {
        back()
        // Waiting until the hub's row is gone ensures settings are closed before the drawer is
        // requested, so the drawer does not open beneath them.
        compose.waitUntil(5_000) { !has("Motion & effects") }
        nav(NAV_DRAWER)
    }


    /**
     * Center of the single matching node, in root coordinates. It throws if no node matches, or if
     * more than one does.
     */
    private fun center(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center

    /** Types [text] into the open text dialog and saves it. */
    private fun save(text: String) {
        // The dialog appears asynchronously, so the test waits for its Save button before typing.
        compose.waitUntil(5_000) { has("Save") }
        // The dialog's field is the last one: the hub has its search field too.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(text)
        compose.onNodeWithText("Save").performClick()
    }

    /** The keys placed on home, on its pages. */
    private fun homeKeys() = io { app.homeRepository.layout.first() }.pages.flatMap { p -> p.items.map { it.key } }

    /** Closes the section and the settings, back to home. */
    private fun backHome() {
        // The first back returns from the section to the hub, where "Motion & effects" is listed.
        // The second back closes settings.
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back()
        compose.waitUntil(5_000) { !has("Motion & effects") }
    }

    /**
     * A vertical drag from 70% to 20% of the root's height along its center line, taking 300 ms.
     */
    private fun swipeUpHome() = compose.onRoot().performTouchInput {
        swipe(Offset(centerX, height * 0.7f), Offset(centerX, height * 0.2f), 300)
    }

    @Test
    fun turningTheDrawerOffPlacesEveryAppOnHomeAndSwipeUpOpensNothing() {
        installLauncherApp(context, "com.x.tunes", "Tunes")
        installLauncherApp(context, "com.x.chess", "Chess")
        startInSettings()
        waitForApps()
        open("App drawer")
        open(context.getString(R.string.drawer_enabled_title))
        // Turning the row off must store drawerEnabled as false. Then both fake apps must appear
        // on home as package/class keys.
        compose.waitUntil(5_000) { !stored().drawerEnabled }
        compose.waitUntil(5_000) { homeKeys().containsAll(listOf("com.x.tunes/com.x.tunes.Main", "com.x.chess/com.x.chess.Main")) }
        backHome()
        swipeUpHome()
        compose.waitForIdle()
        // With the drawer off, the swipe must not open it, so the drawer's "Search apps" field
        // stays absent.
        assertTrue(!has("Search apps"))
        // With the drawer on again the same swipe opens it.
        io { repo.setDrawerEnabled(true) }
        compose.waitForIdle()
        swipeUpHome()
        compose.waitUntil(10_000) { has("Search apps") }
    }

    @Test
    fun aFolderSwipeSetInTheGesturesSectionRunsItsActionNotTheDrawer() {
        installLauncherApp(context, "com.x.tunes", "Tunes")
        installLauncherApp(context, "com.x.chess", "Chess")
        // The two apps are grouped into a home folder named Games before the activity starts.
        io { app.homeRepository.groupIntoNewFolder("Games", listOf("com.x.tunes/com.x.tunes.Main", "com.x.chess/com.x.chess.Main"), 4, 6) }
        startInSettings()
        open("Gestures")
        // Five home gestures offer the same actions first; the sixth row is the folder's swipe up.
        compose.onAllNodesWithText("Open an app")[5].performSemanticsAction(SemanticsActions.OnClick)
        // Clicking the sixth row must store OPEN_APP as the folder's swipe-up action.
        compose.waitUntil(5_000) { stored().folderSwipeUpAction == GestureAction.OPEN_APP }
        // The app it opens is picked below it.
        open("Choose app")
        open("Chess")
        // Only the package is stored as the app to open.
        compose.waitUntil(5_000) { stored().folderSwipeUpApp == "com.x.chess" }
        backHome()
        compose.waitUntil(10_000) { has("Games") }
        // A straight swipe up runs the folder's action only; a changed binding counts from the next swipe.
        for (pkg in listOf("com.x.chess", "com.x.tunes")) {
            // The second pass rebinds the swipe to Tunes through the repository, skipping the UI.
            if (pkg == "com.x.tunes") io { repo.setFolderSwipe("up", GestureAction.OPEN_APP, pkg) }
            compose.waitForIdle()
            compose.onNodeWithText("Games").performTouchInput { swipeUp(centerY, centerY - 300f, 200) }
            // The expected counts grow per pass. In pass one, {chess:1} plus {chess:1} is just
            // {chess:1}. In pass two it is {chess:1, tunes:1}, so each swipe launches exactly one
            // app.
            compose.waitUntil(5_000) { io { app.homeRepository.launchCounts.first() } == mapOf("com.x.chess/com.x.chess.Main" to 1) + mapOf("$pkg/$pkg.Main" to 1) }
            compose.waitForIdle()
            assertTrue(!has("Search apps"))
        }
    }

    @Test
    fun layoutRowOpensTheLibraryWhoseGroupsMoveByDrag() {
        // The app categories put the two apps into the library groups "Music & audio" and "Games"
        // that the test waits for.
        installLauncherApp(context, "com.x.tunes", "Tunes", ApplicationInfo.CATEGORY_AUDIO)
        installLauncherApp(context, "com.x.chess", "Chess", ApplicationInfo.CATEGORY_GAME)
        startInSettings()
        waitForApps()
        open("App drawer")
        open("App library")
        compose.waitUntil(5_000) { stored().drawerLayout == DrawerLayout.APP_LIBRARY }
        back()
        compose.waitUntil(5_000) { has("Motion & effects") }
        openDrawer()
        compose.waitUntil(10_000) { has("Music & audio") && has("Games") }
        // Sorts by reading order with y * 10,000 + x, so rows come first and then columns. For
        // example, a center at (100, 500) gives 5,000,100. This holds while x stays below 10,000
        // px.
        val (first, second) = listOf("Music & audio", "Games").sortedBy { center(it).y * 10_000 + center(it).x }
        val from = center(second)
        val to = center(first)
        // Holding past the long-press timeout starts a drag. Ten equal moves then carry the second
        // group onto the first group's center.
        compose.onNodeWithText(second).performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { moveBy((to - from) / 10f) }
            up()
        }
        // The dragged group takes the first place.
        compose.waitUntil(5_000) { center(second).let { it.y * 10_000 + it.x } < center(first).let { it.y * 10_000 + it.x } }
    }

    @Test
    fun categoryDockRailMovesWhereItsMenuSays() {
        installLauncherApp(context, "com.x.tunes", "Tunes", ApplicationInfo.CATEGORY_AUDIO)
        // The drawer layout is set before start, so the drawer opens in category-dock form.
        io { repo.setDrawerLayout(DrawerLayout.CATEGORY_DOCK) }
        startInSettings()
        openDrawer()
        compose.waitUntil(10_000) { has("Tunes") }
        compose.onNodeWithContentDescription("Move category rail").performClick()
        compose.waitUntil(5_000) { has("Left") }
        compose.onNodeWithText("Left").performClick()
        // Choosing Left in the rail's menu must store LEFT as the rail's placement.
        compose.waitUntil(5_000) { stored().chrome.categoryRail == CategoryRailPlacement.LEFT }
    }

    @Test
    fun lockedHiddenAppsAskForTheMasterPinFirst() {
        // A master PIN and the hidden-apps lock are both stored before start, so opening Hidden
        // apps must prompt first.
        io { app.appLockRepository.setMaster(LockType.PIN, "1234") }
        io { app.appLockRepository.setHiddenAppsLocked(true) }
        startInSettings()
        openDrawer()
        compose.waitUntil(10_000) { has("Search apps") }
        compose.onNodeWithContentDescription("Hidden apps").performClick()
        compose.waitUntil(5_000) { has("Unlock Hidden apps") }
        // The prompt replaces the hidden list, so its "Lock hidden apps" option is absent until
        // the PIN is accepted.
        assertTrue(!has("Lock hidden apps"))
        "1234".forEach { compose.onNodeWithText(it.toString()).performClick() }
        // The PIN pad's submit key has no label: it is the one after "0".
        val keys = compose.onAllNodes(hasClickAction())
        // Finds the index of the first clickable node whose text is "0", so the node after it can
        // be used as the submit key.
        val zero = keys.fetchSemanticsNodes().indexOfFirst { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "0" } == true
        }
        keys[zero + 1].performClick()
        // After the right PIN, the hidden list and its lock option appear.
        compose.waitUntil(5_000) { has("Lock hidden apps") }
    }

    @Test
    fun productivityRowsOpenFocusAndAppPairsOverHome() {
        startInSettings()
        open("Productivity")
        open("Choose allowed apps")
        // Focus opens over home, so the settings hub's rows must be gone.
        compose.waitUntil(5_000) { has("Start focus") && !has("Motion & effects") }
        back()
        // After back, the settings are opened again through the navigation extra, so the next
        // section starts from the hub.
        nav(MainActivity.NAV_SETTINGS)
        open("Productivity")
        open("App pairs")
        compose.waitUntil(5_000) { has("No app pairs yet") && !has("Zen mode") }
    }

    @Test
    fun assistantKeyRowStoresTheKey() {
        startInSettings()
        open("Productivity")
        open("Assistant API key")
        // The key typed into the dialog must be stored unchanged.
        save("gsk-test-key")
        compose.waitUntil(5_000) { stored().aiApiKey == "gsk-test-key" }
    }

    @Test
    fun hubSearchNarrowsTheSectionsAndRecentOnesComeFirst() {
        startInSettings()
        open("Weather")
        compose.waitUntil(5_000) { has("Weather icons") }
        back()
        // Visiting Weather puts it under Recent, above the "Default launcher" row.
        compose.waitUntil(5_000) { has("Recent") }
        assertTrue(center("Weather").y < center("Default launcher").y)
        // Typing "draw" into the hub's search keeps "App drawer" and hides the non-matching
        // "Motion & effects".
        compose.onNode(hasSetTextAction()).performTextInput("draw")
        compose.waitUntil(5_000) { has("App drawer") && !has("Motion & effects") }
    }

    @Test
    fun profileCardRowStoresTheName() {
        startInSettings()
        open("Your name")
        save("Ada")
        compose.waitUntil(5_000) { stored().profile.name == "Ada" }
    }

    @Test
    fun aChangeIsUndoneFromTheResetSection() {
        // Recording the starting value lets the test pass whatever the default is. Opening the row
        // only has to change it.
        val before = stored().gravityWell
        startInSettings()
        open("Motion & effects")
        open("Gravity well")
        compose.waitUntil(5_000) { stored().gravityWell != before }
        back()
        open("Tutorials & reset")
        // The reset section offers an undo named after the changed setting, and using it restores
        // the starting value.
        open("Undo: Gravity well")
        compose.waitUntil(5_000) { stored().gravityWell == before }
    }

    @Test
    fun dockBackgroundImageIsPickedAndCleared() {
        startInSettings()
        open("Home screen")
        pick("Dock background image", document("dock.png", "png"))
        compose.waitUntil(5_000) { stored().dockBackgroundImage?.startsWith("file://") == true }
        open("Clear dock background")
        compose.waitUntil(5_000) { stored().dockBackgroundImage == null }
    }

    @Test
    fun musicAppRowStoresThePreferredApp() {
        installLauncherApp(context, "com.x.tunes", "Tunes", ApplicationInfo.CATEGORY_AUDIO)
        startInSettings()
        waitForApps()
        open("Apps")
        open("Tunes")
        // Tapping the audio app in the Apps section stores its package as the preferred music app.
        compose.waitUntil(5_000) { stored().preferredMusicApp == "com.x.tunes" }
    }

    @Test
    fun drawerSectionClearsRecentSearchesAndAsksForSearchAccess() {
        // A recent search is recorded before start, so the clear row has something to remove.
        io { app.searchEngine.recordSearch("weather") }
        startInSettings()
        open("App drawer")
        open("Clear recent searches")
        compose.waitUntil(5_000) { io { app.searchEngine.recentSearches.first() }.isEmpty() }
        open("Search contacts and media")
        // Reads the last permission request from the activity's shadow. It gives an empty list
        // when nothing has been requested.
        val asked = { shadowOf(controller!!.get()).lastRequestedPermission?.requestedPermissions?.toList().orEmpty() }
        compose.waitUntil(5_000) { asked().isNotEmpty() }
        assertEquals(Manifest.permission.READ_CONTACTS, asked().first())
    }

    @Test
    fun iconPackScreenPreviewsThePickedPackOnSampleApps() {
        installLauncherApp(context, "com.x.tunes", "Tunes")
        startInSettings()
        waitForApps()
        nav(NAV_ICONS)
        // Matches any content description containing "Tunes", so the sample app's icon counts even
        // if its description has more text.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Tunes", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theIslandAssistantAnswersOnlyWhileKoreIntelligenceIsOn() {
        // The intelligence setting is turned off, and overlay drawing is reported as allowed,
        // before the island service is created.
        io { repo.setCoreIntelligence(false) }
        ShadowSettings.setCanDrawOverlays(true)
        val service = Robolectric.buildService(DynamicIslandService::class.java).create()
        // A long press on the island opens the assistant.
        compose.onRoot().performTouchInput { longClick() }
        compose.onNode(hasSetTextAction()).performTextInput("open maps")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The assistant must answer with the off-message instead of acting on the request.
        compose.waitUntil(10_000) { has("Kore Intelligence is off. Turn it on in settings.") }
        // Destroying the service ends it before the next test.
        service.destroy()
    }
}
