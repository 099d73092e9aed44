/*
 * Builds the launcher's top-level Compose UI: it waits for settings from the view model, derives
 * colors and typography from them, keeps the Activity's language in step with the chosen one, and
 * hands the result to the theme and root screen. Dark mode comes from the system, a fixed choice,
 * or an hour-of-day schedule polled each minute. Colors then come from Material dynamic colors on
 * Android 12 and later when enabled, or from the user's accent pair.
 */
package com.elmedor.korelauncher

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.LocaleHelper
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.ui.LauncherRoot
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreFonts
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.KoreTypography
import com.elmedor.korelauncher.ui.theme.KoreDarkColors
import com.elmedor.korelauncher.ui.theme.KoreLightColors
import com.elmedor.korelauncher.ui.theme.koreTypography
import java.util.Calendar
import kotlinx.coroutines.delay

@Composable
fun KoreLauncherApp(model: LauncherViewModel = viewModel()) {
    // Nothing is drawn until settings have loaded. A null value returns early, and recomposition
    // resumes once the flow emits.
    val settings = model.loadedSettings.collectAsStateWithLifecycle().value ?: return
    val colors = resolveColors(settings, isSystemInDarkTheme())

    // Once the chosen language (or "" for the system language) differs from the one persisted
    // for the locale helper, persist it and recreate the Activity so the language takes effect,
    // from onboarding's language step on (its next step already reads in the new language).
    val context = LocalContext.current
    val languageTag = settings.appLanguage
    LaunchedEffect(languageTag) {
        // After persist() the tags match, so the recreated Activity does not loop.
        if (LocaleHelper.persistedTag(context) != languageTag) {
            LocaleHelper.persist(context, languageTag)
            (context as? Activity)?.recreate()
        }
    }

    KoreTheme(colors = colors, typography = resolveTypography(settings)) {
        LauncherRoot(model = model, settings = settings)
    }
}

/** Ticks once a minute so a scheduled dark window can cut in/out mid-session. */
@Composable
private fun rememberScheduledDark(start: Int, end: Int): Boolean {
    // Passing start and end as keys restarts the polling loop when the schedule changes. The hour
    // is read synchronously for the initial value, so the first frame already uses the right mode.
    val hour = produceState(initialValue = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), start, end) {
        while (true) {
            value = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            delay(60_000L)
        }
    }.value
    // The window is half-open: start is inclusive and end is exclusive. When start is greater than
    // end it wraps midnight. For example, with start 22 and end 6, hours 23 and 3 are dark but 6
    // and 12 are not. When start equals end, neither branch matches, so the theme is never dark.
    return if (start <= end) hour in start until end else hour >= start || hour < end
}

@Composable
private fun resolveColors(settings: LauncherSettings, systemDark: Boolean): KoreColors {
    val dark = when (settings.themeMode) {
        ThemeMode.SYSTEM -> systemDark
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SCHEDULED -> rememberScheduledDark(settings.scheduleDarkStart, settings.scheduleDarkEnd)
    }
    val base = if (dark) KoreDarkColors else KoreLightColors

    // Dynamic color schemes need API 31. On older versions, or when the setting is off, this falls
    // through to the accent colors below.
    if (settings.dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val ctx = LocalContext.current
        val m3 = if (dark) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx)
        // Only the listed fields come from the Material scheme, and the rest keep the base
        // palette's values. The translucent, glass and outline colors are Material colors at
        // reduced alpha.
        return base.copy(
            background = m3.background,
            surface = m3.surface,
            surfaceVariant = m3.surfaceVariant,
            surfaceTranslucent = m3.surfaceVariant.copy(alpha = 0.33f),
            surfaceGlass = m3.surface.copy(alpha = 0.55f),
            onBackground = m3.onBackground,
            onSurface = m3.onSurface,
            onSurfaceMuted = m3.onSurfaceVariant,
            accent = m3.primary,
            onAccent = m3.onPrimary,
            outline = m3.outline.copy(alpha = 0.25f),
            danger = m3.error,
            isDark = dark
        )
    }

    // The accent has separate light and dark variants. Text on it is black when the accent's
    // luminance is above 0.5 and white otherwise. For example, luminance 0.7 gives black.
    val acc = if (dark) settings.accent.dark else settings.accent.light
    return base.copy(
        accent = acc,
        onAccent = if (acc.luminance() > 0.5f) Color.Black else Color.White
    )
}

@Composable
private fun resolveTypography(settings: LauncherSettings): KoreTypography {
    // The family comes from the font choice and path, and every style is then scaled by the user's
    // font scale.
    val family = KoreFonts.familyFor(settings.fontChoice, settings.fontPath)
    return koreTypography(family, settings.fontScale)
}
