package com.elmedor.korelauncher.ui.home

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Process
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
import com.elmedor.korelauncher.data.Endpoints
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement
import com.elmedor.korelauncher.data.widgetstudio.WidgetElementType
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.performScrollTo
import com.elmedor.korelauncher.data.discovery.KoreFeature
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * An Android widget from a provider installed in the test, picked in the page editor's picker.
 * A class of its own: the widget service's shadow keeps state between tests of one JVM.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeAndroidWidgetTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = runBlocking {
        // Onboarding done and the accessibility disclosure answered, and the home-layout hint that
        // opening the page editor brings already seen, so nothing covers the picker.
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        app.featureDiscoveryRepository.markDiscovered(KoreFeature.HOME_LAYOUT)
        Unit
    }

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    // The picker loads the providers off the main thread; on a busy machine that takes a while.
    private fun waitForText(text: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun homeKeys() = runBlocking { app.homeRepository.layout.first() }.pages.flatMap { p -> p.items.map { it.key } }

    private fun openAddWidget() {
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add widget").performClick()
    }

    private fun provider() = AppWidgetProviderInfo().apply {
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

    /** Installs [info], starts the app and adds the widget from the page editor's Android picker. */
    private fun pickFromTheEditor(info: AppWidgetProviderInfo): MainActivity {
        val widgets = shadowOf(app.appWidgetManager)
        widgets.addInstalledProvider(info)
        widgets.setAllowedToBindAppWidgets(true)
        shadowOf(app.appWidgetHost).setAppWidgetIdToAllocate(7)
        val activity = start()
        openAddWidget()
        compose.onNodeWithText("Android widgets").performScrollTo().performClick()
        // The only provider is expanded at once.
        waitForText("Add to home screen")
        compose.onNodeWithText("Add to home screen").performClick()
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            "widget:7" in homeKeys()
        }
        return activity
    }

    @Test
    fun anAndroidWidgetPickedIsBoundAndPlaced() {
        val info = provider()
        pickFromTheEditor(info)
        assertEquals(info.provider, app.appWidgetManager.getAppWidgetInfo(7)?.provider)
    }
}
