/*
 * Runs WeatherRepository against a local Python stub server. Before each test the stub is started,
 * the weather endpoint is pointed at it, and the shadow LocationManager is given a last known
 * network location at 48.85, 2.35; after each test the stub is destroyed. One test grants coarse
 * location and compares the refreshed state with values read from the stub itself. The other
 * grants nothing and expects no state.
 */
package com.elmedor.korelauncher.data.widgetstudio

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.data.Endpoints
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** WeatherRepository against the weather stand-in (stubs/weather_server.py). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var stub: Process
    private lateinit var base: String

    @Before
    fun startStub() {
        stub = ProcessBuilder("python3", File("stubs/weather_server.py").absolutePath, "0").start()
        // The port is the last space-separated word of the stub's first output line; readLine
        // blocks until the stub prints it.
        val port = stub.inputStream.bufferedReader().readLine().substringAfterLast(' ')
        base = "http://127.0.0.1:$port"
        Endpoints.setBaseUrl(context, Endpoints.WEATHER, base)
        val lm = context.getSystemService(LocationManager::class.java)
        // These coordinates match the query the first test sends to the stub to build its expected
        // value.
        shadowOf(lm).setLastKnownLocation(
            LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.85; longitude = 2.35 },
        )
    }

    @After
    fun stopStub() = stub.destroy()

    @Test
    fun readsTheCurrentWeatherAtTheDevicesLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val repo = WeatherRepository(context)
        runBlocking { repo.refresh() }

        // The expected value is built from the stub's own answer for the same coordinates, so the
        // test does not pin the stub's numbers.
        val current = JSONObject(URL("$base/v1/forecast?latitude=48.85&longitude=2.35").readText()).getJSONObject("current")
        // getValue throws if the stub returns a code missing from this map.
        val conditions = mapOf(0 to "Clear", 1 to "Partly cloudy", 2 to "Partly cloudy", 3 to "Overcast", 45 to "Fog",
            53 to "Drizzle", 61 to "Rain", 71 to "Snow", 81 to "Showers", 95 to "Storm")
        val code = current.getInt("weather_code")
        assertEquals(
            WeatherInfo(
                current.getDouble("temperature_2m").toInt(),
                conditions.getValue(code),
                current.getInt("relative_humidity_2m"),
                code in setOf(53, 61, 81, 95),
            ),
            repo.state.value,
        )
    }

    @Test
    fun fetchesNothingWithoutTheLocationPermission() {
        // No permission is granted in this test, so even a forced refresh leaves state null.
        val repo = WeatherRepository(context)
        runBlocking { repo.refresh(force = true) }
        assertNull(repo.state.value)
    }
}
