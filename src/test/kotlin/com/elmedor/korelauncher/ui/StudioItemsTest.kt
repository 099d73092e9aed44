/*
 * Robolectric tests that start MainActivity at settings or at the Widget Studio, drive the
 * studios' horizontal choice rows, and then read the saved theme or widget back from its
 * repository. clear runs before each test to empty the stores and mark onboarding and the
 * disclosure as done. start keeps the activity controller, so finish can pause, stop and destroy
 * the activity afterwards. designTheme opens the Theme Studio, runs the test's edits, applies
 * them, and follows the "imported:" theme id into ThemeStudioRepository. savedWidget waits until
 * exactly one widget is stored. Store reads go through io, which hands the block's result back to
 * the test.
 */
package com.elmedor.korelauncher.ui

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.StudioClockPreset
import com.elmedor.korelauncher.data.theme.StudioElementKind
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.data.theme.ThemeStudioRepository
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.data.widgetstudio.WidgetTapAction
import com.elmedor.korelauncher.ui.widgetstudio.WidgetIconCatalog
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** From the app's start: the Theme Studio's and Widget Studio's choice lists edit what is saved. */
@RunWith(RobolectricTestRunner::class)
class StudioItemsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * Held so finish can tear down the activity a test started; it stays null when a test starts
     * none.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun clear() {
        // Runs before the stores are cleared and the onboarding flags are set.
        resetViewModelFactory()
        io {
            app.settingsDataStore.edit { it.clear() }
            app.homeDataStore.edit { it.clear() }
            app.settingsRepository.setOnboardingComplete(true)
            app.settingsRepository.setA11yDisclosureShown(true)
            // The widget store outlives each test in the process.
            app.koreWidgetRepository.widgets.first().forEach { app.koreWidgetRepository.delete(it.id) }
        }
    }

    @After
    fun finish() {
        // The ?. chain skips teardown when no activity was built. The idle afterwards runs work
        // posted during destroy.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // A semantics click: the panels may sit below the small test window's fold.
    private fun tap(text: String) = compose.onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnClick)

    /**
     * A horizontal list is a node that can scroll to an index and has a horizontal scroll range.
     * onLast over these matches picks the one that comes last in the tree.
     */
    private val horizontalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)

    private fun start(nav: String) {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, nav)
        // setup runs create, start, post-create, resume and visible, so the activity is composed
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Opens the Theme Studio from settings' Themes section, edits with [edit], applies, and returns the saved theme. */
    private fun designTheme(edit: () -> Unit): ThemeDocument {
        start(MainActivity.NAV_SETTINGS)
        // Themes can sit below the fold, so it is scrolled to before the click.
        compose.waitUntil(10_000) { has("Themes") }
        compose.onNodeWithText("Themes").performScrollTo().performClick()
        compose.waitUntil(5_000) { has("Theme studio") }
        compose.onAllNodesWithText("Theme studio").onLast().performClick()
        // The wait on Undo marks the studio editor as open before the edits run.
        compose.waitUntil(10_000) { has("Undo") }
        edit()
        tap("Apply")
        // Apply saves the design as an imported theme. Once the write lands, the theme id in
        // settings carries the "imported:" prefix.
        compose.waitUntil(10_000) { io { app.settingsRepository.settings.first() }.themeId.startsWith("imported:") }
        val id = io { app.settingsRepository.settings.first() }.themeId.removePrefix("imported:")
        // The !! makes a missing saved theme fail the test at once.
        return io { ThemeStudioRepository(app).load(id) }!!
    }

    @Test
    fun assetCardsAddClockWidgetAndShapeAndAPresetRestylesTheSelectedClock() {
        val theme = designTheme {
            tap("Split")
            // The new clock stays selected, so the next preset restyles it instead of adding one.
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Terminal"))
            tap("Terminal")
            // Only the terminal layout writes the date as it is formatted, not in capitals.
            val date = SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(Date())
            // Waiting for the formatted date confirms that the preset took effect before the next
            // taps.
            compose.waitUntil(5_000) { has(date) }
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Music"))
            // Music adds the widget element, which is checked second below.
            tap("Music")
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Clover"))
            // Clover adds the shape element, which is checked last below.
            tap("Clover")
        }
        // The new elements follow the ones the studio starts with.
        val elements = theme.pages[theme.currentPage].elements.takeLast(3)
        // takeLast(3) on the current page gives Split's clock, Music's widget and Clover's shape,
        // in the order they were tapped.
        assertEquals(listOf(StudioElementKind.CLOCK, StudioElementKind.WIDGET, StudioElementKind.SHAPE), elements.map { it.kind })
        // The first of the three is the clock, restyled by Terminal rather than joined by a fourth
        // element.
        assertEquals(StudioClockPreset.TERMINAL, elements.first().clockPreset)
    }

    @Test
    fun aPaletteAndASwatchColourTheBackground() {
        // Looked up by id; first throws if no preset has the id "focus".
        val focus = ThemePresets.all.first { it.id == "focus" }
        // The first swatch across every preset's swatch list, taken in order.
        val firstSwatch = ThemePresets.all.flatMap { it.swatches }.first()
        val theme = designTheme {
            tap("Wall")
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Focus"))
            tap("Focus")
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Colour 2"))
            // Colour 2 selects the second colour slot, so the swatch picked next replaces the
            // second background colour.
            tap("Colour 2")
            // Background kinds, palettes and the two colour slots come before the swatches.
            val firstSwatchIndex = StudioBackgroundKind.entries.size - 1 + ThemePresets.all.size + 2
            compose.onAllNodes(horizontalList).onLast().performScrollToIndex(firstSwatchIndex)
            // The swatch is the first clickable node inside a horizontal row that carries no text,
            // which sets it apart from the labelled chips.
            compose.onAllNodes(
                hasClickAction() and hasAnyAncestor(horizontalList) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text),
            ).onFirst().performClick()
        }
        // Applying the Focus palette sets the accent, which is expected to be SKY.
        assertEquals(AccentChoice.SKY, theme.accent)
        // These are Focus's colours with only slot 1 changed: slot 0 is kept, slot 1 becomes the
        // first swatch, and the rest follow unchanged.
        assertEquals(listOf(focus.swatches[0], firstSwatch) + focus.swatches.drop(2), theme.background.colors)
    }

    @Test
    fun styleWallpaperAndPageChoicesAreSaved() {
        val theme = designTheme {
            tap("Wall")
            tap("Blobs")
            tap("Style")
            tap("Light")
            compose.onAllNodes(horizontalList).onLast().performScrollToNode(hasText("Clover"))
            tap("Clover")
            tap("Pages")
            tap("Add page")
            // Waiting for the new page's label keeps the next tap from running ahead of the page
            // being added.
            compose.waitUntil(5_000) { has("2 · Page 2") }
            // Tapping the first page sets currentPage back to 0, which is checked as 2 to 0 below.
            tap("1 · Home")
        }
        assertEquals(StudioBackgroundKind.BLOBS, theme.background.kind)
        assertEquals(ThemeMode.LIGHT to IconShape.CLOVER, theme.themeMode to theme.iconShape)
        assertEquals(2 to 0, theme.pages.size to theme.currentPage)
    }

    private fun savedWidget(): KoreWidget {
        // Polls until at least one widget is stored; single then fails if there is more than one.
        compose.waitUntil(10_000) { io { app.koreWidgetRepository.widgets.first() }.isNotEmpty() }
        return io { app.koreWidgetRepository.widgets.first() }.single()
    }

    @Test
    fun aWidgetsIconFillSourceAndTokenArePickedFromTheirLists() {
        start(MainActivity.NAV_WIDGET_STUDIO)
        compose.waitUntil(10_000) { has("New widget") }
        compose.onNodeWithText("New widget").performClick()
        tap("Icon")
        // The icon list is the row that holds the catalog's icons.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("wifi")).fetchSemanticsNodes().isNotEmpty() }
        // Matches any icon in WidgetIconCatalog by its content description, joined with or.
        val anyIcon = WidgetIconCatalog.all.map { hasContentDescription(it.name) }.reduce { a, b -> a or b }
        // Only the row holding catalog icons is scrolled, until the heart icon enters the tree.
        compose.onNode(horizontalList and hasAnyDescendant(anyIcon)).performScrollToNode(hasContentDescription("heart"))
        // A semantics click, as in tap, since the icon can lie outside the window.
        compose.onNodeWithContentDescription("heart").performSemanticsAction(SemanticsActions.OnClick)
        tap("Battery")
        compose.waitUntil(5_000) { has("Storage") }
        tap("Storage")
        tap("Text")
        compose.waitUntil(5_000) { has("{date}") }
        tap("{date}")
        tap("Save")
        val widget = savedWidget()
        // Three elements: the icon sits on the first, the storage fill on the second and the date
        // token on the last, with null in the other positions of each list.
        assertEquals(listOf("heart", null, null), widget.elements.map { it.iconName })
        assertEquals(listOf(null, "storage", null), widget.elements.map { it.fillBind })
        assertEquals("{date}", widget.elements.last().binding)
    }

    @Test
    fun aWidgetTapOpensThePickedApp() {
        // Installed before start, so the app list already holds it when the picker opens.
        install("com.x.mail", "Mail")
        start(MainActivity.NAV_WIDGET_STUDIO)
        compose.waitUntil(10_000) { has("New widget") }
        compose.onNodeWithText("New widget").performClick()
        tap("Tap opens an app")
        // Under this shadow the app's chip reads its package name.
        compose.waitUntil(10_000) { has("com.x.mail") }
        // The app is picked by its package name, which is how the chip reads.
        tap("com.x.mail")
        tap("Save")
        val widget = savedWidget()
        // Both the action and its target package are stored on the widget.
        assertEquals(WidgetTapAction.OPEN_APP to "com.x.mail", widget.tapAction to widget.tapTarget)
    }

    /** Installs a launchable app that the launcher's app list reads through LauncherApps. */
    private fun install(pkg: String, label: String) = installLauncherApp(app, pkg, label)
}
