package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreHaptics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/** Tap, long-press and press-state handling for an app tile on a themed canvas. */
@Composable
private fun Modifier.canvasAppGestures(
    app: AppInfo,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onPressed: (Boolean) -> Unit = {}
): Modifier {
    val view = LocalView.current
    var origin by remember { mutableStateOf(Offset.Zero) }
    // origin is the tile's top-left in the window, so origin + local turns a long-press point into
    // window coordinates. The pointerInput is keyed on app.key, so the detector and the app its
    // lambdas capture restart when the tile is rebound.
    return this
        .onGloballyPositioned { origin = it.boundsInWindow().topLeft }
        .pointerInput(app.key) {
            // tryAwaitRelease returns on release and on cancellation alike, so onPressed(false)
            // follows every onPressed(true).
            detectTapGestures(
                onLongPress = { local ->
                    KoreHaptics.folder(view.context)
                    onAppLongClick(app, origin + local)
                },
                onPress = {
                    onPressed(true)
                    tryAwaitRelease()
                    onPressed(false)
                },
                onTap = {
                    KoreHaptics.launch(view.context)
                    onAppClick(app)
                }
            )
        }
}

/** Current time, refreshed at each minute boundary. */
@Composable
private fun rememberMinuteClock(): Date {
    val now = remember { mutableStateOf(Date()) }
    LaunchedEffect(Unit) {
        while (true) {
            now.value = Date()
            // Sleeps until the next whole minute of epoch time. At 45,300 ms past a minute it
            // waits 14,700 ms. The wait is always 1 to 60,000 ms and never zero, so the loop
            // cannot spin.
            val untilNextMinute = 60_000L - (System.currentTimeMillis() % 60_000L)
            delay(untilNextMinute)
        }
    }
    return now.value
}

/** Formats the date with the default locale; an invalid pattern gives an empty string. */
@Composable
private fun formatted(date: Date, pattern: String): String {
    val locale = Locale.getDefault()
    // Locale is a key, so a locale change reformats the date.
    return remember(date, pattern, locale) {
        runCatching { SimpleDateFormat(pattern, locale).format(date) }.getOrDefault("")
    }
}

/** A tap recoil for canvas-themed tiles. */
@Composable
private fun pressScale(pressed: Boolean, to: Float = 0.92f): Float = animateFloatAsState(
    targetValue = if (pressed) to else 1f,
    animationSpec = spring(dampingRatio = 0.6f, stiffness = 700f),
    label = "canvasPress"
).value

/** Weather text from temperature and description; null when neither is known. */
private fun weatherLine(description: String?, tempC: Int?): String? = when {
    // For 21 and "light rain" this gives "21°  Light rain".
    tempC != null && !description.isNullOrBlank() -> "$tempC°  ${description.replaceFirstChar { it.uppercase() }}"
    tempC != null -> "$tempC°"
    !description.isNullOrBlank() -> description.replaceFirstChar { it.uppercase() }
    else -> null
}

val FullPhoneThemeIds: Set<String> = setOf(
    "neon_drive",
    "field_notes",
    "pocket",
    "gallery_wall"
)

// Canvas background colours of the full-phone themes.
val NeonDriveCanvas: Color = NeonSkyTop

val FieldNotesCanvas: Color = Paper

val PocketCanvas: Color = PocketBody

val GalleryWallCanvas: Color = WallBottom
