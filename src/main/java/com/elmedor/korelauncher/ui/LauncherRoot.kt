package com.elmedor.korelauncher.ui

import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.island.DynamicIslandService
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
import com.elmedor.korelauncher.ui.controlcenter.KoreControlCenter
import com.elmedor.korelauncher.ui.statusbar.ApplyLauncherSystemBarPolicy
import com.elmedor.korelauncher.ui.statusbar.KoreLocalStatusBar
import com.elmedor.korelauncher.ui.statusbar.koreStatusBarHeight
import kotlinx.coroutines.flow.flow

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

        // ── system ──
        SystemLayer(model, settings)
    }
}

/**
 * The system side over home: the launcher's own status bar, the control center with the hotspot
 * its gesture setting names, and the dynamic island overlay service, each as the settings ask.
 */
@Composable
private fun BoxScope.SystemLayer(model: LauncherViewModel, settings: LauncherSettings) {
    val context = LocalContext.current
    val onWallpaperLight = LocalOnWallpaperLight.current
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val showControlCenterState = rememberSaveable { mutableStateOf(false) }
    var showControlCenter by showControlCenterState

    // The launcher's own bar stands in for the system one, so the system bar hides while it shows.
    ApplyLauncherSystemBarPolicy(
        hideStatusBar = settings.immersiveMode || settings.statusBarEnabled,
        lightBackground = onWallpaperLight,
    )
    if (settings.statusBarEnabled && !settings.immersiveMode) {
        KoreLocalStatusBar(
            settings = settings,
            apps = apps,
            foreground = if (onWallpaperLight == true) Color.Black else Color.White,
            centerReservation = 0.dp,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }

    // The island runs as an overlay service; it needs the draw-over-apps access to show at all.
    LaunchedEffect(settings.dynamicIslandEnabled) {
        if (settings.dynamicIslandEnabled && Settings.canDrawOverlays(context)) {
            DynamicIslandService.start(context)
        } else {
            DynamicIslandService.stop(context)
        }
    }

    if (settings.controlCenterEnabled && !showControlCenter) {
        val barHeight = koreStatusBarHeight(settings.statusBarScale)
        val hotspot = when (settings.controlCenterGesture) {
            ControlCenterGesture.TOP_RIGHT -> Modifier.align(Alignment.TopEnd).fillMaxWidth(0.4f).height(barHeight * 2)
            ControlCenterGesture.STATUS_BAR -> Modifier.align(Alignment.TopCenter).fillMaxWidth().height(barHeight)
            ControlCenterGesture.RIGHT_EDGE -> Modifier.align(Alignment.TopEnd).width(24.dp).fillMaxHeight()
            ControlCenterGesture.DOUBLE_SWIPE_DOWN -> Modifier.align(Alignment.TopCenter).fillMaxWidth().height(barHeight * 2)
        }
        val handler = if (settings.controlCenterGesture == ControlCenterGesture.DOUBLE_SWIPE_DOWN) {
            remember { DoubleSwipeDownHandler(showControlCenterState) }
        } else {
            remember { VerticalDragHandler(showControlCenterState) }
        }
        Box(hotspot.testTag(CONTROL_CENTER_HOTSPOT_TAG).pointerInput(handler, handler))
    }
    if (showControlCenter) {
        KoreControlCenter(
            onDismiss = { showControlCenter = false },
            onOpenDrawer = { model.requestNav(NAV_DRAWER) },
            onOpenSearch = { model.requestNav(NAV_SEARCH) },
            onOpenWallpaper = { model.requestNav(NAV_WALLPAPER) },
            onOpenTheme = { model.requestNav(NAV_THEME) },
        )
    }
    BackHandler(enabled = showControlCenter) { showControlCenter = false }
}

/** The tag of the strip that opens the control center, for tests. */
internal const val CONTROL_CENTER_HOTSPOT_TAG = "control_center_hotspot"

/** Nav requests the control center's shortcut tiles make; the screens' owners act on them. */
internal const val NAV_DRAWER = "drawer"
internal const val NAV_SEARCH = "search"
internal const val NAV_WALLPAPER = "wallpaper"
internal const val NAV_THEME = "theme"

/** The second downward swipe must start within this time of the first one's end. */
private const val DOUBLE_SWIPE_WINDOW_MS = 800L

/** Opens the control center on the second of two downward swipes made in quick succession. */
private class DoubleSwipeDownHandler(private val showControlCenter: MutableState<Boolean>) :
    PointerInputEventHandler {
    /** When the first swipe ended; null while none waits for its second. */
    private var firstSwipeAt: Long? = null

    override suspend fun PointerInputScope.invoke() {
        var travel = 0f
        detectVerticalDragGestures(
            onDragStart = { travel = 0f },
            onDragEnd = {
                if (travel > viewConfiguration.touchSlop) {
                    val now = SystemClock.uptimeMillis()
                    val first = firstSwipeAt
                    if (first != null && now - first <= DOUBLE_SWIPE_WINDOW_MS) {
                        firstSwipeAt = null
                        showControlCenter.value = true
                    } else {
                        firstSwipeAt = now
                    }
                }
            },
            onVerticalDrag = { _, dragAmount -> travel += dragAmount },
        )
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
