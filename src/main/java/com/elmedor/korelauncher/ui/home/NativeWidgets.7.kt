/*
 * Renders a home-screen weather card. Outside preview it asks once for coarse location, mirrors
 * the repository's weather state and triggers a refresh every 90 seconds. Each permission result
 * bumps a counter, which recomputes the permission flag and restarts the weather producer. Preview
 * mode shows fixed sample data, asks for nothing and runs no refresh loop.
 */
package com.elmedor.korelauncher.ui.home

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun NativeWeatherWidget(modifier: Modifier = Modifier) {
    val c = KoreTheme.colors; val d = KoreTheme.dimens
    // The application object must be a KoreApp, or this cast throws ClassCastException.
    val ctx = LocalContext.current.applicationContext as KoreApp
    val repo = ctx.weatherRepository
    val preview = LocalNativeWidgetPreview.current
    val previewState = remember { WeatherInfo(22, "Clear", 54, false) }
    // Bumped after every permission result so permission-dependent state is recomputed.
    var permissionEpoch by remember { mutableStateOf(0) }
    val requestLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permissionEpoch++ }
    // Keyed only on preview, so the prompt runs once per preview value; after a denial it is not
    // shown again until preview changes.
    LaunchedEffect(preview) {
        if (!preview && !repo.hasLocationPermission()) {
            requestLocation.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }
    // Cached until the epoch or preview changes, so a grant made elsewhere is not noticed before
    // the next permission result.
    val hasPermission = remember(permissionEpoch, preview) { preview || repo.hasLocationPermission() }
    // A change to either key cancels the running producer and starts a new one.
    val weather = produceState(
        initialValue = if (preview) previewState else repo.state.value,
        permissionEpoch,
        preview
    ) {
        if (preview) {
            value = previewState
            return@produceState
        }
        // Suspends until both children finish, which happens only when they are cancelled.
        coroutineScope {
            launch {
                repo.state.collect { value = it }
            }
            launch {
                // The first refresh runs immediately, then one every 90 s: at 0, 90 and 180 s.
                while (isActive) {
                    repo.refresh()
                    delay(90_000L)
                }
            }
        }
    }
    NativeWidgetCard(modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            WeatherWidgetContent(
                c,
                weather,
                d,
                hasPermission,
                requestLocation,
                this
            )
        }
    }
}
