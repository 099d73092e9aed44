package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreWidgetCornerShape
import com.elmedor.korelauncher.ui.theme.KoreTheme
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import com.elmedor.korelauncher.data.widgetstudio.WeatherInfo
import com.elmedor.korelauncher.data.widgetstudio.WeatherRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Mirrors the repository's weather state into the produced state and refreshes it every 15 minutes.
private suspend fun CoroutineScope.pollWeatherState(
    repository: WeatherRepository,
    produceScope: ProduceStateScope<WeatherInfo?>
) {
    // Collect in a child coroutine; collect never returns, so inline it would block the refresh
    // loop.
    launch {
        repository.state.collect { produceScope.value = it }
    }
    while (true) {
        // Refreshes once immediately, before the first wait.
        repository.refresh()
        // 15 × 60 × 1000 = 900,000 ms.
        delay(15 * 60 * 1000L)
    }
}

/**
 * A static local invalidates the whole subtree under its provider when the value changes. Without
 * a provider, readers get a default-constructed NativeClockSettings.
 */
val LocalNativeClockSettings: ProvidableCompositionLocal<NativeClockSettings> =
    staticCompositionLocalOf { NativeClockSettings() }

val LocalNativeClockActions: ProvidableCompositionLocal<NativeClockActions> =
    staticCompositionLocalOf { NativeClockActions() }

/**
 * Stays false unless a caller provides true.
 */
val LocalNativeWidgetPreview: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/**
 * Modifier order matters: clipping comes first so the background and click ripple stay inside the
 * widget shape. Padding comes last, so the content is inset while the whole card stays clickable.
 * A click handler is attached only when onClick is non-null and the preview flag is false.
 */
@Composable
internal fun NativeWidgetCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    showBackground: Boolean = true,
    content: @Composable () -> Unit
) {
    val dimens = KoreTheme.dimens
    val shape = rememberKoreWidgetCornerShape()
    Box(
        modifier = modifier
            .clip(shape)
            .then(if (showBackground) Modifier.nativeWidgetMaterial(shape = shape, tintAlpha = 0.4f) else Modifier)
            .then(if (onClick != null && !LocalNativeWidgetPreview.current) Modifier.clickable { onClick() } else Modifier)
            .padding(dimens.spaceLg)
    ) {
        content()
    }
}
