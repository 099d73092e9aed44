/*
 * Robolectric UI tests of the widget picker that opens from a long press on home. setUp resets the
 * view-model factory, marks onboarding, the accessibility disclosure and the home-layout feature
 * as already seen, and resets the home layout, so each test starts on a plain home. Each waitFor
 * polls for up to thirty seconds and idles the main looper on every pass. The first test counts
 * text nodes to tell the picker's card apart from the placed widget. The second registers a fake
 * AppWidget provider with a RemoteViews preview, then finds the rendered text by walking every
 * window's view tree, because the preview is a classic View rather than a Compose node.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** The page editor's widget picker: preview cards for built-in widgets and Android providers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class WidgetPickerPreviewTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = io {
        resetViewModelFactory()
        // run applies both setters to one repository instance inside the same io block.
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        app.featureDiscoveryRepository.markDiscovered(KoreFeature.HOME_LAYOUT)
        app.homeRepository.resetLayout()
        // Unit makes setUp's result Unit, which a @Before method needs.
        Unit
    }

    /**
     * Returns the started activity so a test can use its context and not only the application's.
     */
    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun openAddWidget() {
        // A long press at the root's center should land on empty home and open the menu that
        // offers "Add widget".
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add widget").performClick()
    }

    /**
     * Idling the main looper before each check lets posted work, such as a layout write or a view
     * inflation, finish between polls.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Counts matches in the unmerged tree, so a title and a header inside the same card count
     * separately. Returning a count lets tests expect exactly 1 or 2.
     */
    private fun texts(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    @Test
    fun theFlipClockCardShowsItsPreviewAndIsPlacedShowingTheTime() {
        start()
        openAddWidget()
        val flip = app.getString(R.string.nw_clock_flip)
        // The card's title and the flip clock's own header in its preview.
        waitFor { texts(flip) == 2 }
        compose.onNodeWithText(flip).performClick()
        // The date is taken again on every poll, so a minute that rolls over during the wait does
        // not leave the check stuck on a stale value.
        waitFor {
            val now = Date()
            // Collects the item keys from every page of the stored home layout.
            val keys = runBlocking { app.homeRepository.layout.first() }.pages.flatMap { p -> p.items.map { it.key } }
            "native:clock_flip" in keys && texts(flip) == 1 &&
                texts(SimpleDateFormat("mm", Locale.getDefault()).format(now)) > 0 &&
                (texts(SimpleDateFormat("HH", Locale.getDefault()).format(now)) + texts(SimpleDateFormat("hh", Locale.getDefault()).format(now))) > 0
        }
    }

    @Test
    fun anAndroidProvidersCardShowsItsPreview() {
        // The provider is described by hand, giving the picker a component, a label and a minimum
        // size.
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName("com.x.weather", "com.x.weather.Widget")
            providerInfo = ActivityInfo().apply {
                packageName = "com.x.weather"
                name = "com.x.weather.Widget"
                nonLocalizedLabel = "Forecast"
                applicationInfo = ApplicationInfo().apply { packageName = "com.x.weather"; uid = Process.myUid() }
            }
            minWidth = 250
            minHeight = 110
        }
        // Registering on the shadow of the app's AppWidgetManager makes the provider appear among
        // the installed providers.
        shadowOf(app.appWidgetManager).addInstalledProvider(info)
        // The preview uses a stock list-item layout whose text1 view carries a marker text that
        // the test later searches for.
        val preview = RemoteViews(app.packageName, android.R.layout.simple_list_item_1)
        preview.setTextViewText(android.R.id.text1, "Sunny, 21°")
        // The picker asks the widget service through the activity's context, whose shadow is its own.
        AppWidgetManager.getInstance(start()).setWidgetPreview(info.provider, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, preview)
        openAddWidget()
        // Scrolling first brings the section into view, because it may sit below the visible part
        // of the sheet.
        compose.onNodeWithText("Android widgets").performScrollTo().performClick()
        // The preview is a host view in the sheet's window, drawn from the provider's RemoteViews.
        waitFor { windowViews().any { it is TextView && it.text == "Sunny, 21°" } }
    }

    /**
     * WindowManagerGlobal's mViews holds the root view of each attached window. These are read
     * through reflection and flattened into one list.
     */
    private fun windowViews(): List<View> {
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        // Depth-first walk that returns the view itself followed by all of its descendants. A view
        // that is not a ViewGroup yields only itself.
        fun walk(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return ReflectionHelpers.getField<List<View>>(global, "mViews").flatMap { walk(it) }
    }
}
