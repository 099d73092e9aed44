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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.ui.components.ForceStopTracker
import com.elmedor.korelauncher.ui.components.IconFx
import com.elmedor.korelauncher.ui.components.LocalAppLastOpened
import com.elmedor.korelauncher.ui.components.LocalBadgeColor
import com.elmedor.korelauncher.ui.components.LocalBadgeStyle
import com.elmedor.korelauncher.ui.components.LocalBlurIntensity
import com.elmedor.korelauncher.ui.components.LocalBlurScrollEdges
import com.elmedor.korelauncher.ui.components.LocalBlurStyle
import com.elmedor.korelauncher.ui.components.LocalClockHourFormat
import com.elmedor.korelauncher.ui.components.LocalDockLabelsHidden
import com.elmedor.korelauncher.ui.components.LocalFlatSurfaces
import com.elmedor.korelauncher.ui.components.LocalFractureEnabled
import com.elmedor.korelauncher.ui.components.LocalFracturedPackages
import com.elmedor.korelauncher.ui.components.LocalGlassOpacity
import com.elmedor.korelauncher.ui.components.LocalGrayscaleIcons
import com.elmedor.korelauncher.ui.components.LocalIconBackdrop
import com.elmedor.korelauncher.ui.components.LocalIconFx
import com.elmedor.korelauncher.ui.components.LocalIconOverrides
import com.elmedor.korelauncher.ui.components.LocalIconPadding
import com.elmedor.korelauncher.ui.components.LocalIconScale
import com.elmedor.korelauncher.ui.components.LocalIconShape
import com.elmedor.korelauncher.ui.components.LocalKoreIconStyle
import com.elmedor.korelauncher.ui.components.LocalLabelColorOverride
import com.elmedor.korelauncher.ui.components.LocalLabelPosition
import com.elmedor.korelauncher.ui.components.LocalLiquidGlass
import com.elmedor.korelauncher.ui.components.LocalLiquidGlassBlur
import com.elmedor.korelauncher.ui.components.LocalLiquidGlassReflection
import com.elmedor.korelauncher.ui.components.LocalLiquidGlassTint
import com.elmedor.korelauncher.ui.components.LocalLiquidIcons
import com.elmedor.korelauncher.ui.components.LocalNotificationCounts
import com.elmedor.korelauncher.ui.components.LocalOnWallpaperLight
import com.elmedor.korelauncher.ui.components.LocalThemedIconColor
import com.elmedor.korelauncher.ui.components.LocalThemedIcons
import com.elmedor.korelauncher.ui.components.LocalUnusedDustEnabled
import com.elmedor.korelauncher.ui.components.LocalWidgetTextColorOverride
import com.elmedor.korelauncher.ui.components.LocalWidgetsLocked
import com.elmedor.korelauncher.ui.icons.CustomIconScreen
import com.elmedor.korelauncher.ui.icons.IconEditingScreen
import com.elmedor.korelauncher.ui.icons.IconPackScreen
import com.elmedor.korelauncher.ui.island.DynamicIslandScreen
import com.elmedor.korelauncher.ui.share.ShareHomeScreen
import com.elmedor.korelauncher.ui.wallpaper.WallpaperScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The launcher's root: the look settings handed down to every surface, the background layer, the
 * first-start walk-through, then home with the screens the launch intent or the home asks for,
 * each closed by system Back.
 */
@Composable
fun LauncherRoot(model: LauncherViewModel, settings: LauncherSettings) {
    val homeRepository = model.homeRepository
    val lastOpened by homeRepository.lastOpened.collectAsStateWithLifecycle(emptyMap())
    val iconOverrides by homeRepository.iconOverrides.collectAsStateWithLifecycle(emptyMap())
    val notificationCounts by NotificationBadges.counts.collectAsStateWithLifecycle()
    val fractured by ForceStopTracker.fractured.collectAsStateWithLifecycle()
    // Whether text over the background should be dark: the background's brightness after the dim.
    val onWallpaperLight by remember(model) {
        flow { BackgroundSettingsFlow(model.settings).collect(BackgroundTextContrastCollector(this, model)) }
    }.collectAsStateWithLifecycle(null)
    CompositionLocalProvider(
        LocalIconShape provides settings.iconShape,
        LocalIconScale provides settings.iconScale,
        LocalLabelPosition provides settings.labelPosition,
        LocalDockLabelsHidden provides settings.dockLabelsHidden,
        LocalIconPadding provides settings.iconPadding,
        LocalGrayscaleIcons provides settings.grayscaleIcons,
        LocalThemedIcons provides settings.themedIcons,
        LocalThemedIconColor provides settings.themedIconColorArgb,
        LocalIconBackdrop provides settings.iconBackdrop,
        LocalBadgeStyle provides settings.badgeStyle,
        LocalBadgeColor provides settings.badgeColorArgb,
        LocalNotificationCounts provides notificationCounts,
        LocalKoreIconStyle provides settings.koreIconStyle,
        LocalIconFx provides IconFx(
            enabled = settings.iconFxEnabled,
            tiltX = settings.iconTiltX,
            tiltY = settings.iconTiltY,
            gloss = settings.iconGloss,
            lightAngle = settings.iconLightAngle,
            ambient = settings.iconAmbient,
            vignette = settings.iconVignette,
            rim = settings.iconRim,
        ),
        LocalLiquidIcons provides settings.liquidIcons,
        LocalFlatSurfaces provides settings.flatSurfaces,
        LocalBlurStyle provides settings.blurStyle,
        LocalBlurIntensity provides settings.blurIntensity,
        LocalGlassOpacity provides settings.glassOpacity,
        LocalBlurScrollEdges provides settings.blurScrollEdges,
        LocalLiquidGlass provides settings.liquidGlassEnabled,
        LocalLiquidGlassBlur provides settings.liquidGlassBlur,
        LocalLiquidGlassReflection provides settings.liquidGlassReflection,
        LocalLiquidGlassTint provides settings.liquidGlassTint,
        LocalWidgetsLocked provides settings.lockWidgets,
        // A stored colour of 0 means no override.
        LocalWidgetTextColorOverride provides settings.widgetTextColorArgb.takeIf { it != 0L }?.let { Color(it) },
        LocalLabelColorOverride provides settings.homeLabelColorArgb.takeIf { it != 0L }?.let { Color(it) },
        LocalClockHourFormat provides settings.clockHourFormat,
        LocalUnusedDustEnabled provides settings.unusedDust,
        LocalFractureEnabled provides settings.forceStopFracture,
        LocalFracturedPackages provides fractured,
        LocalAppLastOpened provides lastOpened,
        LocalIconOverrides provides iconOverrides,
        LocalOnWallpaperLight provides onWallpaperLight,
    ) {
        LauncherRootContent(model, settings)
    }
}

@Composable
private fun LauncherRootContent(model: LauncherViewModel, settings: LauncherSettings) {
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showWidgetStudio by rememberSaveable { mutableStateOf(false) }
    // Full-screen customisation screens; the settings hub and the home open them.
    var showWallpaper by rememberSaveable { mutableStateOf(false) }
    var showIcons by rememberSaveable { mutableStateOf(false) }
    var showIconEditing by rememberSaveable { mutableStateOf(false) }
    var showCustomIcons by rememberSaveable { mutableStateOf(false) }
    var showIsland by rememberSaveable { mutableStateOf(false) }
    var showShareHome by rememberSaveable { mutableStateOf(false) }

    val nav by model.navRequest.collectAsStateWithLifecycle()
    LaunchedEffect(nav) {
        when (nav ?: return@LaunchedEffect) {
            // A Home press closes whatever is open.
            "home" -> {
                showSettings = false
                showWidgetStudio = false
                showWallpaper = false
                showIcons = false
                showIconEditing = false
                showCustomIcons = false
                showIsland = false
                showShareHome = false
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

        // ── screens ──
        val scope = rememberCoroutineScope()
        val repo = model.settingsRepository
        val launch: (suspend () -> Unit) -> Unit = { block -> scope.launch { block() } }
        if (showWallpaper) {
            BackHandler { showWallpaper = false }
            WallpaperLayer(model, settings, onBack = { showWallpaper = false })
        }
        if (showIcons) {
            BackHandler { showIcons = false }
            IconPackLayer(model, settings, onOpenEditing = { showIconEditing = true }, onBack = { showIcons = false })
        }
        if (showIconEditing) {
            val apps by model.launcherApps.collectAsStateWithLifecycle()
            BackHandler { showIconEditing = false }
            IconEditingScreen(
                settings = settings,
                sampleApps = apps.take(4),
                onEnabled = { on -> launch { repo.setIconFxEnabled(on) } },
                onTiltX = { v -> launch { repo.setIconTiltX(v) } },
                onTiltY = { v -> launch { repo.setIconTiltY(v) } },
                onGloss = { v -> launch { repo.setIconGloss(v) } },
                onLightAngle = { v -> launch { repo.setIconLightAngle(v) } },
                onAmbient = { v -> launch { repo.setIconAmbient(v) } },
                onVignette = { v -> launch { repo.setIconVignette(v) } },
                onRim = { v -> launch { repo.setIconRim(v) } },
                onReset = { launch { repo.resetIconFx() } },
                onBack = { showIconEditing = false },
            )
        }
        if (showCustomIcons) {
            val apps by model.launcherApps.collectAsStateWithLifecycle()
            BackHandler { showCustomIcons = false }
            CustomIconScreen(
                apps = apps,
                overrides = LocalIconOverrides.current,
                onPick = SetCustomIconRef(model),
                onReset = ClearCustomIconRef(model),
                onBack = { showCustomIcons = false },
            )
        }
        if (showIsland) {
            BackHandler { showIsland = false }
            DynamicIslandScreen(
                settings = settings,
                onToggle = { on -> launch { repo.setDynamicIslandEnabled(on) } },
                onScale = { v -> launch { repo.setIslandScale(v) } },
                onWidthScale = { v -> launch { repo.setIslandWidthScale(v) } },
                onHeightScale = { v -> launch { repo.setIslandHeightScale(v) } },
                onOffsetX = { v -> launch { repo.setIslandOffsetX(v) } },
                onOffsetY = { v -> launch { repo.setIslandOffsetY(v) } },
                onAnimation = { anim -> launch { repo.setIslandAnimation(anim) } },
                onNotchMode = { on -> launch { repo.setIslandNotchMode(on) } },
                onFrosted = { on -> launch { repo.setIslandFrosted(on) } },
                onAutoHide = { on -> launch { repo.setIslandAutoHide(on) } },
                onBack = { showIsland = false },
            )
        }
        if (showShareHome) {
            BackHandler { showShareHome = false }
            ShareHomeScreen(settings = settings, onBack = { showShareHome = false })
        }
    }
}

/** The wallpaper screen: a built-in, a picked image or video, or the background type. */
@Composable
internal fun WallpaperLayer(model: LauncherViewModel, settings: LauncherSettings, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val repo = model.settingsRepository
    val launch: (suspend () -> Unit) -> Unit = { block -> scope.launch { block() } }
    WallpaperScreen(
        settings = settings,
        onSelectBuiltIn = { wallpaper, target ->
            launch {
                // The same source sets both the in-app background and the system wallpaper.
                val source = BuiltInWallpapers.sourceFor(wallpaper)
                repo.setImageBackground(source)
                repo.applySystemWallpaper(source, target)
            }
        },
        onPickImage = { uri, target ->
            launch {
                // The copy, not the picker's uri, is what both backgrounds show.
                if (repo.importBackgroundImage(uri)) {
                    repo.applySystemWallpaper(repo.settings.first().backgroundSource, target)
                }
            }
        },
        onPickVideo = { uri -> launch { repo.importBackgroundVideo(uri) } },
        onBackgroundType = { type -> launch { repo.setBackgroundType(type) } },
        onBack = onBack,
    )
}

/** The icon-pack list; Apply stores the pack and redraws every icon. */
@Composable
internal fun IconPackLayer(
    model: LauncherViewModel,
    settings: LauncherSettings,
    onOpenEditing: () -> Unit,
    onBack: () -> Unit,
) {
    IconPackScreen(
        activePackage = settings.iconPackPackage.orEmpty(),
        loadPacks = AvailableIconPacksRef(model),
        onApply = ApplyIconPackRef(model),
        onOpenEditing = onOpenEditing,
        onBack = onBack,
    )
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
