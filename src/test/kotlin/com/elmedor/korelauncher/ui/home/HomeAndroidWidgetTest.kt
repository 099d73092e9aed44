package com.elmedor.korelauncher.ui.home

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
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
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.android.internal.appwidget.IAppWidgetService
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import java.lang.reflect.Proxy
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
import org.robolectric.util.ReflectionHelpers

/**
 * An Android widget from a provider installed in the test, picked in the page editor's picker,
 * bound, configured by the provider's own activity, shown live on the home and removed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeAndroidWidgetTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    /** The ids the system widget service was asked to configure and to free. */
    private val configured = mutableListOf<Int>()
    private val freed = mutableListOf<Int>()

    @Before
    fun setUp() = io {
        resetViewModelFactory()
        // Onboarding done and the accessibility disclosure answered, and the home-layout hint that
        // opening the page editor brings already seen, so nothing covers the picker.
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        app.featureDiscoveryRepository.markDiscovered(KoreFeature.HOME_LAYOUT)
        // Robolectric's widget host has no system service, so configuring and freeing ids would do
        // nothing: this one hands out the configure activity's sender and notes the freed ids.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAppWidgetService::class.java)) { _, m, a ->
            when (m.name) {
                "createAppWidgetConfigIntentSender" -> {
                    configured += a[1] as Int
                    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(CONFIGURE)
                    PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE).intentSender
                }
                "deleteAppWidgetId" -> { freed += a[1] as Int; null }
                else -> null
            }
        }
        ReflectionHelpers.setStaticField(AppWidgetHost::class.java, "sService", service)
        Unit
    }

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun waitFor(what: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        what()
    }

    private fun homeKeys() = runBlocking { app.homeRepository.layout.first() }.pages.flatMap { p -> p.items.map { it.key } }

    private fun hostViews(view: View): List<AppWidgetHostView> = when (view) {
        is AppWidgetHostView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { hostViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Installs a provider with a configure activity, starts the app, adds the widget from the page
     * editor's Android picker under [id] and answers its configure activity with [result].
     */
    private fun pickAndConfigure(id: Int, result: Int): MainActivity {
        val widgets = shadowOf(app.appWidgetManager)
        widgets.addInstalledProvider(
            AppWidgetProviderInfo().apply {
                provider = ComponentName("com.x.weather", "com.x.weather.Widget")
                configure = CONFIGURE
                providerInfo = ActivityInfo().apply {
                    packageName = "com.x.weather"
                    name = "com.x.weather.Widget"
                    nonLocalizedLabel = "Forecast"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.x.weather"; uid = Process.myUid() }
                }
                minWidth = 250
                minHeight = 110
            },
        )
        widgets.setAllowedToBindAppWidgets(true)
        shadowOf(app.appWidgetHost).setAppWidgetIdToAllocate(id)
        val activity = start()
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add widget").performClick()
        compose.onNodeWithText("Android widgets").performScrollTo().performClick()
        // The picker loads the providers off the main thread; the only one is expanded at once.
        waitFor { compose.onAllNodesWithText("Add to home screen").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Add to home screen").performClick()
        waitFor { "widget:$id" in homeKeys() }
        assertEquals(CONFIGURE, app.appWidgetManager.getAppWidgetInfo(id)?.configure)
        // The configure activity is opened for this widget, its result due back to MainActivity.
        waitFor { shadowOf(activity).lastIntentSenderRequest != null }
        assertEquals(KoreApp.WIDGET_CONFIGURE_REQUEST, shadowOf(activity).lastIntentSenderRequest.requestCode)
        assertEquals(listOf(id), configured)
        shadowOf(activity).callOnActivityResult(KoreApp.WIDGET_CONFIGURE_REQUEST, result, null)
        return activity
    }

    @Test
    fun anAndroidWidgetIsPickedBoundConfiguredShownAndRemoved() {
        val activity = pickAndConfigure(7, Activity.RESULT_OK)
        waitFor { hostViews(activity.window.decorView).any { it.appWidgetId == 7 } }
        assertEquals(listOf("widget:7"), homeKeys().filter { it.startsWith("widget:") })
        // A long press on the live view offers its removal, which also frees the id.
        hostViews(activity.window.decorView).first { it.appWidgetId == 7 }.performLongClick()
        compose.onNodeWithText(app.getString(R.string.widget_action_delete)).performClick()
        waitFor { "widget:7" !in homeKeys() && 7 in freed }
        waitFor { hostViews(activity.window.decorView).isEmpty() }
    }

    @Test
    fun aWidgetWhoseConfigureIsCancelledLeavesTheHomeAndFreesItsId() {
        pickAndConfigure(8, Activity.RESULT_CANCELED)
        waitFor { "widget:8" !in homeKeys() && 8 in freed }
    }

    @Test
    fun aStackShowsItsActiveWidgetAndTakeOutPutsTheMemberBackOnItsPage() {
        val widgets = shadowOf(app.appWidgetManager)
        widgets.setAllowedToBindAppWidgets(true)
        listOf(21 to "Forecast", 22 to "Radar").forEach { (id, label) ->
            val provider = ComponentName("com.x.w$id", "com.x.w$id.Widget")
            widgets.addInstalledProvider(
                AppWidgetProviderInfo().apply {
                    this.provider = provider
                    providerInfo = ActivityInfo().apply {
                        packageName = provider.packageName
                        name = provider.className
                        nonLocalizedLabel = label
                        applicationInfo = ApplicationInfo().apply { packageName = provider.packageName }
                    }
                },
            )
            app.appWidgetManager.bindAppWidgetIdIfAllowed(id, provider)
        }
        io {
            app.homeRepository.resetLayout()
            app.homeRepository.addWidget(21, 2, 2, 4, 6, 0, 6)
            app.homeRepository.addWidget(22, 2, 2, 4, 6, 0, 6)
            app.homeRepository.stackWidgets("widget:22", "widget:21", 4, 6)
        }
        val stackId = homeKeys().single { it.startsWith("stack:") }
        val activity = start()
        val shown = { hostViews(activity.window.decorView).map { it.appWidgetId }.sorted() }
        // The stack shows its active member, the one dropped on it last; turned, it shows the other.
        waitFor { shown() == listOf(22) }
        io { app.homeRepository.setStackActive(stackId, 0) }
        waitFor { shown() == listOf(21) }
        // The member taken out goes back onto the page with its own view, beside the one left.
        hostViews(activity.window.decorView).single().performLongClick()
        compose.onNodeWithText("Take out Forecast").performScrollTo().performClick()
        waitFor { homeKeys().containsAll(listOf("widget:21", "widget:22")) && homeKeys().none { it.startsWith("stack:") } }
        waitFor { shown() == listOf(21, 22) }
    }

    private companion object {
        val CONFIGURE = ComponentName("com.x.weather", "com.x.weather.Setup")
    }
}
