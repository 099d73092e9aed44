package com.elmedor.korelauncher.data.widgetstudio

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.elmedor.korelauncher.data.Endpoints
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Weather data for the `{temperature}` / `{weather}` / `{humidity}` widget bindings.
 *
 * Fetches current conditions from Open-Meteo (keyless) for the device location; the base URL
 * comes from [Endpoints], so a stand-in can answer instead.
 * Nothing is fetched unless the coarse-location permission is already granted;
 * this class never prompts for it. Results are cached for at most one call per
 * 15 minutes unless a refresh is forced.
 *
 * Failures are silent: the previous state is kept.
 */
class WeatherRepository(private val context: Context) {

    private val _state = MutableStateFlow<WeatherInfo?>(null)
    val state: StateFlow<WeatherInfo?> = _state.asStateFlow()

    @Volatile private var lastFetch = 0L

    /** True if the coarse-location runtime permission is granted. */
    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Fetch weather for the current location (if permitted) into [state]. */
    suspend fun refresh(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // The interval only throttles once a reading exists. A failed first fetch leaves state
        // null, so every call retries until one succeeds.
        if (!force && now - lastFetch < MIN_INTERVAL_MS && _state.value != null) return
        if (!hasLocationPermission()) return   // no prompt from here

        withContext(Dispatchers.IO) {
            runCatching {
                // Returning from runCatching here leaves state untouched when no location is
                // available.
                val (lat, lon) = resolveLocation() ?: return@runCatching
                val uri = Endpoints.baseUrl(context, Endpoints.WEATHER) + "/v1/forecast" +
                    "?latitude=$lat&longitude=$lon" +
                    "&current=temperature_2m,relative_humidity_2m,weather_code"
                val conn = (URL(uri).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 6000; readTimeout = 6000; requestMethod = "GET"
                }
                val json = try {
                    conn.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    conn.disconnect()
                }
                val current = JSONObject(json).getJSONObject("current")
                // A missing code becomes -1, which describe shows as "—" and isRainCode treats as
                // not rain.
                val code = current.optInt("weather_code", -1)
                _state.value = WeatherInfo(
                    temperatureC = current.optDouble("temperature_2m", 0.0).toInt(),
                    description = describe(code),
                    humidity = current.optInt("relative_humidity_2m", 0),
                    isRaining = isRainCode(code),
                )
                // Set only after a successful parse, so failures never use up the 15-minute
                // window. Uses the time taken before the request.
                lastFetch = now
            }
            // Network/location failure → keep prior state; never crash.
        }
    }

    /** Weather code → short readable condition. */
    private fun describe(code: Int): String = when (code) {
        0 -> "Clear"
        1, 2 -> "Partly cloudy"
        3 -> "Overcast"
        45, 48 -> "Fog"
        in 51..57 -> "Drizzle"
        in 61..67 -> "Rain"
        in 71..77 -> "Snow"
        in 80..82 -> "Showers"
        in 95..99 -> "Storm"
        else -> "—"
    }

    /**
     * Drizzle, rain, showers and storms count as rain; snow (71..77) does not.
     */
    private fun isRainCode(code: Int): Boolean =
        code in 51..67 || code in 80..82 || code in 95..99

    // ---- Location (permission already granted) ----

    private fun lastKnownLocation(): Pair<Double, Double>? {
        val lm = ContextCompat.getSystemService(context, LocationManager::class.java) ?: return null
        // The first provider with any cached fix wins, even if another has a newer one. A provider
        // that throws is skipped.
        return listOf(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER)
            .firstNotNullOfOrNull { provider ->
                runCatching { lm.getLastKnownLocation(provider) }.getOrNull()?.let { it.latitude to it.longitude }
            }
    }

    /** One fresh network/GPS fix, used only when there's no cached last-known
     *  location. Bounded by a hard timeout so weather always settles instead of
     *  hanging. Requires the location permission — callers guard with
     *  [hasLocationPermission]. */
    @SuppressLint("MissingPermission")
    private suspend fun requestSingleFix(): Pair<Double, Double>? = withTimeoutOrNull(9_000) {
        // Each resume is guarded by isActive, so the continuation is resumed at most once.
        suspendCancellableCoroutine { cont ->
            val lm = ContextCompat.getSystemService(context, LocationManager::class.java)
            if (lm == null) { if (cont.isActive) cont.resume(null) {}; return@suspendCancellableCoroutine }
            // Network is preferred over GPS; with neither enabled the result is null.
            val provider = when {
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> null
            }
            if (provider == null) { if (cont.isActive) cont.resume(null) {}; return@suspendCancellableCoroutine }
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // One fix is enough, so the listener is removed before resuming.
                    runCatching { lm.removeUpdates(this) }
                    if (cont.isActive) cont.resume(location.latitude to location.longitude) {}
                }
                @Deprecated("legacy")
                override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
                override fun onProviderEnabled(p: String) {}
                override fun onProviderDisabled(p: String) {}
            }
            // The callback is delivered on the main looper because the IO dispatcher thread has no
            // Looper.
            runCatching { lm.requestSingleUpdate(provider, listener, Looper.getMainLooper()) }
                .onFailure { if (cont.isActive) cont.resume(null) {} }
            // If the coroutine is cancelled by the timeout, drop the listener.
            cont.invokeOnCancellation { runCatching { lm.removeUpdates(listener) } }
        }
    }

    /** Best available coordinates: cached last-known fix first (free, instant),
     *  else a single fresh fix. Returns null only if location is unobtainable. */
    private suspend fun resolveLocation(): Pair<Double, Double>? =
        lastKnownLocation() ?: requestSingleFix()

    private companion object {
        // 15 × 60 × 1000 = 900,000 ms.
        const val MIN_INTERVAL_MS = 15 * 60 * 1000L   // ≤ 1 call / 15 min
    }
}
