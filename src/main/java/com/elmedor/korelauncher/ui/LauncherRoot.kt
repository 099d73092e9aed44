package com.elmedor.korelauncher.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.settings.SettingsScreen

/**
 * The launcher's root: the background layer, the first-start walk-through, then home with the
 * screens the launch intent or the home asks for, each closed by system Back.
 */
@Composable
fun LauncherRoot(model: LauncherViewModel, settings: LauncherSettings) {
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showWidgetStudio by rememberSaveable { mutableStateOf(false) }

    val nav by model.navRequest.collectAsStateWithLifecycle()
    LaunchedEffect(nav) {
        when (nav ?: return@LaunchedEffect) {
            // A Home press closes whatever is open.
            "home" -> {
                showSettings = false
                showWidgetStudio = false
            }
            MainActivity.NAV_SETTINGS -> showSettings = true
            MainActivity.NAV_WIDGET_STUDIO -> showWidgetStudio = true
        }
        model.consumeNav()
    }

    Box(Modifier.fillMaxSize()) {
        BackgroundLayer(settings)
        if (!settings.onboardingComplete) {
            Onboarding(
                languageTag = settings.appLanguage,
                onLanguage = model::setAppLanguage,
                onDone = model::completeOnboarding,
            )
            return@Box
        }
        BackHandler(enabled = showSettings) { showSettings = false }
        BackHandler(enabled = showWidgetStudio) { showWidgetStudio = false }
        // ── settings ──
        // Composed after the root's Back handlers, so a section's own Back takes precedence.
        if (showSettings) SettingsScreen(model, settings, onClose = { showSettings = false })
    }
}

/**
 * What stands behind every surface: the system wallpaper (the window shows it through), a solid
 * colour, an image or a looping video, then the dim and blur the settings ask for.
 */
@Composable
private fun BackgroundLayer(settings: LauncherSettings) {
    val blur = Modifier.fillMaxSize().blur(settings.backgroundBlur.dp)
    when (settings.backgroundType) {
        BackgroundType.SYSTEM_WALLPAPER -> Unit
        BackgroundType.SOLID -> Box(blur.background(Color(settings.backgroundSolidArgb)))
        BackgroundType.IMAGE -> AsyncImage(
            model = BuiltInWallpapers.resForSource(settings.backgroundSource) ?: settings.backgroundSource,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = blur,
        )
        BackgroundType.VIDEO -> AndroidView(
            factory = { context ->
                LayoutInflater.from(context).inflate(R.layout.kore_video_wallpaper, null).apply {
                    val video = (this as ViewGroup).getChildAt(0) as VideoView
                    // Muted and looping, as a moving wallpaper.
                    video.setOnPreparedListener { player ->
                        player.isLooping = true
                        player.setVolume(0f, 0f)
                        video.start()
                    }
                }
            },
            update = { view ->
                val video = (view as ViewGroup).getChildAt(0) as VideoView
                val uri = Uri.parse(settings.backgroundSource)
                if (video.tag != uri) {
                    video.tag = uri
                    video.setVideoURI(uri)
                }
            },
            modifier = blur,
        )
    }
    if (settings.backgroundDim > 0f) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = settings.backgroundDim.coerceIn(0f, 1f))))
    }
}
