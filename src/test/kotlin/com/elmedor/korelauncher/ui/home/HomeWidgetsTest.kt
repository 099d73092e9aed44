/*
 * Checks that widgets reach the running home and show their content. Each test puts a built-in
 * widget or a studio widget into the home store, or adds one through the long-press page menu. It
 * then starts MainActivity as the home app and polls the semantics tree for the text the widget
 * should draw. The data behind each widget comes in through Robolectric: shared preferences, a
 * sticky battery broadcast, a calendar content provider, granted permissions, a last known
 * location, and a local HTTP server run as a child process. The layout is reset before each test
 * because the home store outlives a single test.
 */
package com.elmedor.korelauncher.ui.home

import android.Manifest
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.Endpoints
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.data.widgetstudio.WidgetElement
import com.elmedor.korelauncher.data.widgetstudio.WidgetElementType
import com.elmedor.korelauncher.io
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowContentResolver

/** Widgets on the home from the app's start: built-in, picked, Android, and a weather binding. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeWidgetsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = io {
        // Marks onboarding done before any activity is built.
        SettingsRepository(app).setOnboardingComplete(true)
        // The home store lives for the whole JVM, so each test starts from an empty page.
        app.homeRepository.resetLayout()
        // The `io` block's value is `setUp`'s return value; ending on `Unit` keeps the JUnit
        // method returning void.
        Unit
    }

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Substring match, so "57%" or ":" can sit inside a longer label; the looper is drained on
     * each poll.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Flattens every page, so a widget is found whichever page holds it.
     */
    private fun homeKeys() = runBlocking { app.homeRepository.layout.first() }.pages.flatMap { p -> p.items.map { it.key } }

    private fun openAddWidget() {
        // A long press on the root's center hits empty home and opens the page menu.
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Add widget").performClick()
    }

    @Test
    fun aPlacedNotesWidgetShowsTheNoteTypedIn() {
        // `commit` writes synchronously, so the note is stored before the widget first reads it.
        app.getSharedPreferences("native_widget_notes", Context.MODE_PRIVATE).edit().putString("note", "Buy milk").commit()
        runBlocking { app.homeRepository.addNativeWidget("notes", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText("Buy milk")
    }

    @Test
    fun anExpressiveQuoteTileShowsItsQuoteOnTheHome() {
        runBlocking { app.homeRepository.addNativeWidget("xp_quote", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText(app.getString(R.string.nwx_xp_quote_credit))
    }

    @Test
    fun aPhotoFrameWithNoPhotoAsksForOneOnTheHome() {
        runBlocking { app.homeRepository.addNativeWidget("photo_frame", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText(app.getString(R.string.nwx_photo_empty))
    }

    @Test
    fun aCleanCalendarCardShowsThisMonthOnTheHome() {
        runBlocking { app.homeRepository.addNativeWidget("card_calendar", 4, 4, 4, 6, 0, 6) }
        start()
        // Expects the current month and year, formatted in the default locale and upper-cased, as
        // the card's header.
        waitForText(SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date()).uppercase())
    }

    @Test
    fun aCalendarWidgetShowsTheNextEventFromTheCalendarProvider() {
        // Granted first, so the widget is allowed to query the provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        val provider = object : ContentProvider() {
            override fun onCreate() = true
            // Ignores the selection and returns one row whose columns are named by the caller's
            // projection; `addRow` throws if the projection's length differs from the row's six
            // values.
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
                MatrixCursor(p).apply {
                    // One hour (3,600,000 ms) from now, so the event lies ahead and counts as the
                    // next one; it ends 30 minutes after it begins.
                    val begin = System.currentTimeMillis() + 3_600_000
                    addRow(arrayOf(1L, "Dentist", begin, begin + 1_800_000, 0, 0))
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        }
        // `attachInfo` runs `onCreate` and gives the provider its authority.
        provider.attachInfo(app, ProviderInfo().apply { authority = CalendarContract.AUTHORITY })
        // Registers it with Robolectric's resolver, so queries on the calendar authority reach
        // this object.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, provider)
        runBlocking { app.homeRepository.addNativeWidget("calendar", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText("Dentist")
    }

    @Test
    fun anIosBatteryWidgetShowsTheBatteryLevelOnTheHome() {
        // A sticky broadcast stays available after it is sent; level 57 on a scale of 100 should
        // read as "57%".
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100),
        )
        runBlocking { app.homeRepository.addNativeWidget("battery", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText("57%")
    }

    @Test
    fun aNothingDateWidgetShowsTheMonthOnTheHome() {
        runBlocking { app.homeRepository.addNativeWidget("dot_date", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText(SimpleDateFormat("MMM", Locale.getDefault()).format(Date()).uppercase(Locale.ROOT))
    }

    @Test
    fun aBuiltInWidgetIsTakenOffHomeFromItsLongPressMenu() {
        runBlocking { app.homeRepository.addNativeWidget("clock", 4, 2, 4, 6, 0, 6) }
        start()
        // The clock's time is the only text with a colon.
        waitForText(":")
        // Long-presses the first node whose text contains a colon, which opens the clock's menu.
        compose.onAllNodesWithText(":", substring = true).onFirst().performTouchInput { longClick(center) }
        compose.onNodeWithText(app.getString(R.string.widget_action_delete)).performClick()
        // The delete is written through the main looper, so it is drained before each check of the
        // stored keys.
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            "native:clock" !in homeKeys()
        }
    }

    @Test
    fun thePageEditorAddsABuiltInWidget() {
        start()
        openAddWidget()
        compose.onNodeWithText("Clock").performClick()
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            "native:clock" in homeKeys()
        }
    }

    @Test
    fun aWeatherBindingShowsTheStandInsTemperatureAndCondition() {
        // Starts the script as a child process with the argument "0"; `start` throws if `python3`
        // can't be run.
        val stub = ProcessBuilder("python3", File("stubs/weather_server.py").absolutePath, "0").start()
        try {
            val base = "http://127.0.0.1:" + stub.inputStream.bufferedReader().readLine().substringAfterLast(' ')
            // Points the app's weather endpoint at the local server.
            Endpoints.setBaseUrl(app, Endpoints.WEATHER, base)
            // A last known network location, together with the coarse-location grant below, gives
            // the widget coordinates to ask about.
            shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
                LocationManager.NETWORK_PROVIDER,
                Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 40.71; longitude = -74.0 },
            )
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            // Two text elements, bound to the temperature and the weather condition, at 0.3 and
            // 0.7 of the widget's height.
            val widget = KoreWidget(
                id = "kw_weather",
                name = "Weather",
                elements = listOf(
                    WidgetElement("t", WidgetElementType.TEXT, binding = "{temperature}", y = 0.3f),
                    WidgetElement("w", WidgetElementType.TEXT, binding = "{weather}", y = 0.7f),
                ),
            )
            runBlocking {
                // The definition is saved before the widget is placed, so the home item has a
                // definition behind it.
                app.koreWidgetRepository.save(widget)
                app.homeRepository.addKoreWidget(widget.id, 2, 2, 4, 6, 0, 6)
            }
            start()
            // Reads the same forecast the app should get, so the expected text follows whatever
            // the server returns instead of fixed values.
            val current = JSONObject(URL("$base/v1/forecast?latitude=40.71&longitude=-74.0").readText()).getJSONObject("current")
            // `toInt` truncates toward zero: 21.7 becomes "21°" and -3.8 becomes "-3°".
            waitForText("${current.getDouble("temperature_2m").toInt()}°")
            // Maps the weather codes the server may return to the labels the widget should show;
            // `getValue` throws if the code is not in the map.
            val conditions = mapOf(0 to "Clear", 1 to "Partly cloudy", 2 to "Partly cloudy", 3 to "Overcast", 45 to "Fog",
                53 to "Drizzle", 61 to "Rain", 71 to "Snow", 81 to "Showers", 95 to "Storm")
            // Whole-text match on the condition label.
            assertTrue(compose.onAllNodesWithText(conditions.getValue(current.getInt("weather_code"))).fetchSemanticsNodes().isNotEmpty())
        } finally {
            // Runs even when a wait times out, so the server process never outlives the test.
            stub.destroy()
        }
    }
}
