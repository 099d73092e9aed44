package com.elmedor.korelauncher.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.compose.rememberAsyncImagePainter
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.AccessibilityConsentScreen
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.discovery.DiscoverySignal
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.findHostActivity
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.DrawerStyle
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.island.DynamicIslandService
import com.elmedor.korelauncher.launcher.DefaultLauncherManager
import com.elmedor.korelauncher.launcher.GestureActions
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.ui.components.AmbientEffectOverlay
import com.elmedor.korelauncher.ui.components.FolderSwipeBindings
import com.elmedor.korelauncher.ui.components.ForceStopTracker
import com.elmedor.korelauncher.ui.components.IconFx
import com.elmedor.korelauncher.ui.components.KoreHaptics
import com.elmedor.korelauncher.ui.components.LocalAppLastOpened
import com.elmedor.korelauncher.ui.components.LocalBadgeColor
import com.elmedor.korelauncher.ui.components.LocalBadgeStyle
import com.elmedor.korelauncher.ui.components.LocalBlurIntensity
import com.elmedor.korelauncher.ui.components.LocalBlurPerfScale
import com.elmedor.korelauncher.ui.components.LocalBlurScrollEdges
import com.elmedor.korelauncher.ui.components.LocalBlurStyle
import com.elmedor.korelauncher.ui.components.LocalClockHourFormat
import com.elmedor.korelauncher.ui.components.LocalDockLabelsHidden
import com.elmedor.korelauncher.ui.components.LocalFlatSurfaces
import com.elmedor.korelauncher.ui.components.LocalFolderSwipes
import com.elmedor.korelauncher.ui.components.LocalFractureEnabled
import com.elmedor.korelauncher.ui.components.LocalFracturedPackages
import com.elmedor.korelauncher.ui.components.LocalGlassOpacity
import com.elmedor.korelauncher.ui.components.LocalGrayscaleIcons
import com.elmedor.korelauncher.ui.components.LocalHazeState
import com.elmedor.korelauncher.ui.components.LocalIconBackdrop
import com.elmedor.korelauncher.ui.components.LocalIconFx
import com.elmedor.korelauncher.ui.components.LocalIconOverrides
import com.elmedor.korelauncher.ui.components.LocalIconPadding
import com.elmedor.korelauncher.ui.components.LocalIconScale
import com.elmedor.korelauncher.ui.components.LocalIconShape
import com.elmedor.korelauncher.ui.components.LocalKoreIconStyle
import com.elmedor.korelauncher.ui.components.LocalLabelColorOverride
import com.elmedor.korelauncher.ui.components.LocalLabelOnWallpaper
import com.elmedor.korelauncher.ui.components.LocalLabelPosition
import com.elmedor.korelauncher.ui.components.LocalLaunchAnimator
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
import com.elmedor.korelauncher.ui.components.LocalWeatherFx
import com.elmedor.korelauncher.ui.components.LocalWidgetTextColorOverride
import com.elmedor.korelauncher.ui.components.LocalWidgetsLocked
import com.elmedor.korelauncher.ui.components.RainOverlay
import com.elmedor.korelauncher.ui.components.RateKoreDialog
import com.elmedor.korelauncher.ui.components.WeatherFx
import com.elmedor.korelauncher.ui.components.weatherFx
import com.elmedor.korelauncher.ui.controlcenter.KoreControlCenter
import com.elmedor.korelauncher.ui.discovery.DiscoveryHintOverlay
import com.elmedor.korelauncher.ui.discovery.KoreTourGestureStep
import com.elmedor.korelauncher.ui.discovery.KoreTourStep
import com.elmedor.korelauncher.ui.drawer.AppDrawer
import com.elmedor.korelauncher.ui.drawer.HiddenAppsScreen
import com.elmedor.korelauncher.ui.drawer.applyDrawerAnimation
import com.elmedor.korelauncher.ui.drawer.appGroups
import com.elmedor.korelauncher.ui.focus.FocusModeScreen
import com.elmedor.korelauncher.ui.home.HomeCell
import com.elmedor.korelauncher.ui.home.HomeFxFlags
import com.elmedor.korelauncher.ui.home.HomePageUi
import com.elmedor.korelauncher.ui.home.HomeScreen
import com.elmedor.korelauncher.ui.home.HomeScreenArgs
import com.elmedor.korelauncher.ui.home.MinimalAppsPicker
import com.elmedor.korelauncher.ui.home.widgets.KoreWidgetStyle
import com.elmedor.korelauncher.ui.home.widgets.LocalKoreWidgetStyle
import com.elmedor.korelauncher.ui.home.WidgetPickerSheet
import com.elmedor.korelauncher.ui.icons.CustomIconScreen
import com.elmedor.korelauncher.ui.icons.IconEditingScreen
import com.elmedor.korelauncher.ui.icons.IconPackScreen
import com.elmedor.korelauncher.ui.island.DynamicIslandScreen
import com.elmedor.korelauncher.ui.lock.AppLockManagementScreen
import com.elmedor.korelauncher.ui.lock.AppUnlockScreen
import com.elmedor.korelauncher.ui.lock.LockChoiceDialog
import com.elmedor.korelauncher.ui.lock.LockSetupScreen
import com.elmedor.korelauncher.ui.pairs.AppPairsScreen
import com.elmedor.korelauncher.ui.settings.SettingsScreen
import com.elmedor.korelauncher.ui.share.ShareHomeScreen
import com.elmedor.korelauncher.ui.statusbar.ApplyLauncherSystemBarPolicy
import com.elmedor.korelauncher.ui.statusbar.KoreLocalStatusBar
import com.elmedor.korelauncher.ui.statusbar.LocalKoreStatusBarInset
import com.elmedor.korelauncher.ui.statusbar.koreStatusBarHeight
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.wallpaper.WallpaperScreen
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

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
    // Weather icons follow the conditions the weather repository last read, fetched when turned on.
    val weatherRepository = model.app.weatherRepository
    val weather by weatherRepository.state.collectAsStateWithLifecycle()
    LaunchedEffect(settings.weatherIcons) { if (settings.weatherIcons) weatherRepository.refresh() }
    val barShown = settings.statusBarEnabled && !settings.immersiveMode
    // Glass blurs the background the launcher draws itself; over the system wallpaper, which it
    // can't blur, it keeps its plain translucent fill.
    val hazeState = rememberHazeState()
    CompositionLocalProvider(
        LocalHazeState provides hazeState.takeIf { settings.backgroundType != BackgroundType.SYSTEM_WALLPAPER },
        LocalBlurPerfScale provides settings.performanceMode.blurScale,
        LocalLaunchAnimator provides model.launchAnimator,
        LocalWeatherFx provides if (settings.weatherIcons) weather.weatherFx() else WeatherFx.NONE,
        LocalKoreStatusBarInset provides if (barShown) koreStatusBarHeight(settings.statusBarScale) else 0.dp,
        LocalKoreWidgetStyle provides KoreWidgetStyle(
            blurEnabled = settings.widgetBlurEnabled,
            opacity = settings.widgetOpacity,
            cornerScale = settings.widgetCorner,
            monochrome = settings.widgetMonochrome,
            showDetail = settings.widgetShowDetail,
        ),
        LocalIconShape provides settings.iconShape,
        // With separate sizes, home's size is the general one; the drawer gives its own below.
        LocalIconScale provides if (settings.separateIconSizes) settings.homeIconScale else settings.iconScale,
        LocalLabelPosition provides settings.labelPosition,
        LocalDockLabelsHidden provides settings.dockLabelsHidden,
        LocalIconPadding provides settings.iconPadding,
        LocalGrayscaleIcons provides settings.grayscaleIcons,
        LocalThemedIcons provides settings.themedIcons,
        LocalThemedIconColor provides settings.themedIconColorArgb,
        LocalIconBackdrop provides settings.iconBackdrop,
        LocalBadgeStyle provides settings.badgeStyle,
        LocalBadgeColor provides settings.badgeColorArgb,
        // Icons show unread badges only while the badges setting is on.
        LocalNotificationCounts provides if (settings.badgesEnabled) notificationCounts else emptyMap(),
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
        LocalFolderSwipes provides folderSwipes(model, settings, LocalContext.current),
    ) {
        LauncherRootContent(model, settings)
    }
}

/** The swipes on a folder the gesture settings bind, each run as home's gestures run their actions. */
private fun folderSwipes(model: LauncherViewModel, s: LauncherSettings, context: Context) = FolderSwipeBindings(
    up = s.folderSwipeUpAction,
    upApp = s.folderSwipeUpApp.orEmpty(),
    down = s.folderSwipeDownAction,
    downApp = s.folderSwipeDownApp.orEmpty(),
    left = s.folderSwipeLeftAction,
    leftApp = s.folderSwipeLeftApp.orEmpty(),
    right = s.folderSwipeRightAction,
    rightApp = s.folderSwipeRightApp.orEmpty(),
) { action, pkg ->
    // Search opens the drawer, as it does from home.
    val openDrawer = { model.requestNav(NAV_DRAWER) }
    GestureActions.run(context, action, pkg, openDrawer, openDrawer) { target ->
        model.launcherApps.value.firstOrNull { it.packageName == target }?.let { model.launchApp(it) }
    }
}

@Composable
private fun LauncherRootContent(model: LauncherViewModel, settings: LauncherSettings) {
    var showSettings by rememberSaveable { mutableStateOf(false) }
    val showWidgetStudioState = rememberSaveable { mutableStateOf(false) }
    var showWidgetStudio by showWidgetStudioState
    val showLockManage = rememberSaveable { mutableStateOf(false) }
    val showFocus = rememberSaveable { mutableStateOf(false) }
    val showAppPairs = rememberSaveable { mutableStateOf(false) }
    // Full-screen customisation screens; the settings hub and the home open them.
    val showWallpaperState = rememberSaveable { mutableStateOf(false) }
    var showWallpaper by showWallpaperState
    val showIconsState = rememberSaveable { mutableStateOf(false) }
    var showIcons by showIconsState
    var showIconEditing by rememberSaveable { mutableStateOf(false) }
    val showCustomIconsState = rememberSaveable { mutableStateOf(false) }
    var showCustomIcons by showCustomIconsState
    val showIslandState = rememberSaveable { mutableStateOf(false) }
    var showIsland by showIslandState
    var showShareHome by rememberSaveable { mutableStateOf(false) }
    // ── themes ──
    val showThemesState = rememberSaveable { mutableStateOf(false) }
    var showThemes by showThemesState
    val showThemeStudioState = rememberSaveable { mutableStateOf(false) }
    var showThemeStudio by showThemeStudioState
    // ── drawer ──
    val drawerOpenState = rememberSaveable { mutableStateOf(false) }
    var drawerOpen by drawerOpenState
    val showHiddenAppsState = rememberSaveable { mutableStateOf(false) }
    var showHiddenApps by showHiddenAppsState
    // ── homeslots (wave 4) ── a swipe up on home carries the drawer with the finger: its offset
    // from the top (0 = open, the root's height = closed, MAX_VALUE until first placed).
    val drawerContainerH = remember { mutableStateOf(0f) }
    val drawerOffsetPx = remember { mutableStateOf(Float.MAX_VALUE) }
    val drawerDragging = remember { mutableStateOf(false) }
    val drawerReleaseVelocity = remember { mutableStateOf(0f) }
    val drawerSettleTick = remember { mutableStateOf(0) }
    // Read as one flag, so a drag's every frame moves the drawer without recomposing the root.
    val drawerShown by remember { derivedStateOf { drawerOpenState.value || drawerOffsetPx.value < drawerContainerH.value } }
    // How far the drawer is open (0 = shut, 1 = open), read in the layers it moves, not in composition.
    val drawerOpenFraction = {
        val h = drawerContainerH.value
        if (h > 0f) 1f - drawerOffsetPx.value.coerceIn(0f, h) / h else 0f
    }
    val context = LocalContext.current
    // True while home holds a menu, sheet or popup; the control center's hotspot stands aside.
    var homeInteractionLocked by remember { mutableStateOf(false) }
    // ── home ──
    // The page a pinned widget landed on, held here once the VM's one-shot request is taken.
    val scrollRequest by model.scrollToPage.collectAsStateWithLifecycle()
    val scrollTarget = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(scrollRequest) {
        scrollTarget.value = scrollRequest ?: return@LaunchedEffect
        model.consumeScrollToPage()
    }
    // Each "open home layout" request counts up; home opens its layout picker and clears the count.
    val homeLayoutRequests = remember { mutableIntStateOf(0) }

    val nav by model.navRequest.collectAsStateWithLifecycle()
    LaunchedEffect(nav) {
        when (nav ?: return@LaunchedEffect) {
            // A Home press closes whatever is open.
            "home" -> {
                showSettings = false
                showWidgetStudio = false
                drawerOpen = false
                showHiddenApps = false
                showWallpaper = false
                showIcons = false
                showIconEditing = false
                showCustomIcons = false
                showIsland = false
                showShareHome = false
                showThemes = false
                showThemeStudio = false
                showLockManage.value = false
                showFocus.value = false
                showAppPairs.value = false
            }
            // ── themes ── (the settings rows and control-center tiles ask for these; settings close)
            NAV_THEME -> { showThemes = true; showSettings = false }
            NAV_THEME_STUDIO -> { showThemeStudio = true; showSettings = false }
            NAV_WALLPAPER -> { showWallpaper = true; showSettings = false }
            NAV_ICONS -> { showIcons = true; showSettings = false }
            NAV_CUSTOM_ICONS -> { showCustomIcons = true; showSettings = false }
            NAV_SHARE_HOME -> { showShareHome = true; showSettings = false }
            NAV_ISLAND -> { showIsland = true; showSettings = false }
            MainActivity.NAV_SETTINGS -> showSettings = true
            MainActivity.NAV_WIDGET_STUDIO -> { showWidgetStudio = true; showSettings = false }
            NAV_DRAWER -> drawerOpen = true
            NAV_HIDDEN_APPS -> showHiddenApps = true
            NAV_HOME_LAYOUT -> homeLayoutRequests.intValue++
            NAV_APP_LOCK -> { showLockManage.value = true; showSettings = false }
            NAV_FOCUS -> { showFocus.value = true; showSettings = false }
            NAV_APP_PAIRS -> { showAppPairs.value = true; showSettings = false }
            NAV_SEARCH -> {
                drawerOpen = true
                model.requestSearchFocus()
            }
        }
        model.consumeNav()
    }

    // The guided tour belongs to a first run: it is armed when this start still shows onboarding.
    val tourArmed by rememberSaveable { mutableStateOf(!settings.onboardingComplete) }
    Box(Modifier.fillMaxSize().onSizeChanged { drawerContainerH.value = it.height.toFloat() }) {
        // The glass surfaces blur the background through the root's haze state.
        val hazeState = LocalHazeState.current
        Box(if (hazeState != null) Modifier.fillMaxSize().hazeSource(hazeState) else Modifier.fillMaxSize()) {
            BackgroundLayer(settings)
        }
        // Over the wallpaper, under home: the ambient effect and the rain switches.
        AmbientEffectOverlay(settings.ambientEffect, Modifier.testTag(AMBIENT_EFFECT_TAG))
        if (settings.rainEffectEnabled || settings.fakeRainEnabled) RainOverlay()
        if (!settings.onboardingComplete) {
            Onboarding(
                languageTag = settings.appLanguage,
                onLanguage = model::setAppLanguage,
                onDone = model::completeOnboarding,
            )
            return@Box
        }
        // The drawer's settle haptic, for the swipe up that opens it and the pull down that shuts it.
        val drawerHaptic = rememberUpdatedState { if (settings.drawerHaptics) KoreHaptics.drawerSettle(context) }
        // ── themes ── an applied studio theme ("imported:<id>") draws its own home.
        val studioTheme by model.activeStudioTheme.collectAsStateWithLifecycle()
        val studioHome = studioTheme?.takeIf { settings.themeId == "imported:${it.id}" }
        // Home's labels sit straight on the wallpaper, so they follow its contrast.
        if (studioHome != null) StudioHomeLayer(model, studioHome) else CompositionLocalProvider(LocalLabelOnWallpaper provides true) {
            HomeHost(
                model = model,
                settings = settings,
                scrollToPageId = scrollTarget,
                layoutPickerRequests = homeLayoutRequests,
                onOpenSettings = { showSettings = true },
                onOpenDrawer = { drawerOpen = true },
                onDrawerDragStart = {
                    drawerDragging.value = true
                    drawerOffsetPx.value = drawerOffsetPx.value.coerceAtMost(drawerContainerH.value)
                },
                onDrawerDrag = { dy -> drawerOffsetPx.value = (drawerOffsetPx.value + dy).coerceIn(0f, drawerContainerH.value) },
                onDrawerDragEnd = { vy ->
                    drawerDragging.value = false
                    drawerReleaseVelocity.value = vy
                    // A fling decides by its direction; a slow release opens once past half the height.
                    drawerOpen = vy < -DRAWER_FLING_PX ||
                        (vy <= DRAWER_FLING_PX && drawerOffsetPx.value < drawerContainerH.value * 0.5f)
                    // drawerOpen may not change, so the tick starts the settle.
                    drawerSettleTick.value++
                    drawerHaptic.value()
                },
                onInteractionLockChanged = { homeInteractionLocked = it },
                // Behind the drawer, home fades (and the search pill with it) and blurs as far as
                // the drawer is open, each as its setting asks.
                modifier = Modifier.graphicsLayer {
                    val open = drawerOpenFraction()
                    if (settings.fadeDrawerOpen) alpha = 1f - open
                    val blur = settings.drawerBlur * open * DRAWER_BLUR_MAX.toPx()
                    if (blur > 0f) renderEffect = BlurEffect(blur, blur)
                },
            )
        }
        // Before Settings' and the studio's, so Back closes a screen opened over the drawer first.
        BackHandler(enabled = drawerOpen) { drawerOpen = false }
        BackHandler(enabled = showSettings) { showSettings = false }
        BackHandler(enabled = showWidgetStudio) { showWidgetStudio = false }

        // ── drawer ──
        LaunchedEffect(drawerOpen) {
            recordDrawerOpened(model, drawerOpenState)
            // A closed drawer forgets its query, so it opens on the full list.
            if (!drawerOpen) model.onSearchQueryChange("")
        }
        LaunchedEffect(showHiddenApps) { markHiddenAppsDiscovered(model, showHiddenAppsState) }
        // ── discovery ── visiting a screen, or turning on what a hint names, marks it discovered.
        LaunchedEffect(showWallpaper) { markWallpaperDiscovered(model, showWallpaperState) }
        LaunchedEffect(showIcons) { markIconPacksDiscovered(model, showIconsState) }
        LaunchedEffect(showCustomIcons) { markCustomIconsDiscovered(model, showCustomIconsState) }
        LaunchedEffect(showIsland) { markDynamicIslandDiscovered(model, showIslandState) }
        LaunchedEffect(showThemes) { ThemesDiscovery(model, showThemesState).run() }
        LaunchedEffect(showThemeStudio) { ThemeStudioDiscovery(model, showThemeStudioState).run() }
        LaunchedEffect(showWidgetStudio) { WidgetStudioDiscovery(model, showWidgetStudioState).run() }
        LaunchedEffect(settings.drawerTabsEnabled) { markDrawerTabsDiscovered(settings, model) }
        LaunchedEffect(settings.dashboardEnabled) { markDashboardDiscovered(settings, model) }
        LaunchedEffect(settings.drawerBackgroundMode) { markDrawerBackgroundDiscovered(settings, model) }
        LaunchedEffect(settings.homeLabelColorArgb, settings.drawerLabelColorArgb) { markTextColorsDiscovered(settings, model) }
        // Labels over a light wallpaper may want other colours: the text-colour hint's signal.
        val wallpaperLight = LocalOnWallpaperLight.current
        LaunchedEffect(wallpaperLight) {
            if (wallpaperLight == true) model.recordDiscoverySignal(DiscoverySignal.LABELS_ON_WALLPAPER)
        }
        // The drawer slides on its offset: a drag on home moves it, then it springs open or shut.
        LaunchedEffect(drawerOpen, drawerSettleTick.value, drawerContainerH.value) {
            DrawerSnapAnimation(drawerContainerH, drawerDragging, drawerOffsetPx, drawerOpenState, drawerReleaseVelocity).run()
        }
        // A pull down on the drawer's list at its top drags the drawer shut, as the swipe up opens it.
        val drawerDismiss = remember {
            DrawerDismissConnection(drawerOffsetPx, drawerContainerH, drawerHaptic, drawerReleaseVelocity, drawerOpenState, drawerSettleTick)
        }
        // The drawer's labels take the drawer's own label colour.
        if (drawerShown) CompositionLocalProvider(
            LocalLabelColorOverride provides settings.drawerLabelColorArgb.takeIf { it != 0L }?.let { Color(it) },
            LocalIconScale provides if (settings.separateIconSizes) settings.drawerIconScale else settings.iconScale,
        ) {
            AppDrawer(
                model = model,
                settings = settings,
                onOpenHiddenApps = { showHiddenApps = true },
                onClose = { drawerOpen = false },
                modifier = Modifier
                    .offset { IntOffset(0, drawerOffsetPx.value.coerceIn(0f, drawerContainerH.value).roundToInt()) }
                    .graphicsLayer { applyDrawerAnimation(settings.drawerAnimation, drawerOpenFraction()) }
                    .nestedScroll(drawerDismiss)
                    .then(drawerBackdrop(settings))
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            )
        }
        if (showHiddenApps) {
            val hiddenApps by model.hiddenApps.collectAsStateWithLifecycle()
            val lockState by model.lockState.collectAsStateWithLifecycle()
            // Locked behind the master credential, the screen asks for it on each opening.
            var unlocked by remember { mutableStateOf(false) }
            val master = lockState.master
            if (lockState.hiddenAppsLocked && master != null && !unlocked) AppUnlockScreen(
                appLabel = stringResource(R.string.settings_hidden_apps),
                type = master.type,
                biometricEnabled = true,
                onVerify = VerifyMasterSecret(model),
                onSuccess = { unlocked = true },
                onCancel = { showHiddenApps = false },
            ) else HiddenAppsScreen(
                apps = hiddenApps,
                locked = lockState.hiddenAppsLocked,
                onLockedChange = model::setHiddenAppsLocked,
                onOpenApp = { model.launchApp(it) },
                onUnhide = model::unhideApp,
                onBack = { showHiddenApps = false },
            )
            BackHandler { showHiddenApps = false }
        }
        // ── screens ──
        val scope = rememberCoroutineScope()
        val repo = model.settingsRepository
        val launch: (suspend () -> Unit) -> Unit = { block -> scope.launch { block() } }
        // ── themes ──
        if (showThemes) {
            BackHandler { showThemes = false }
            ThemesLayer(model, settings, onOpenIconPacks = { showIcons = true }, onBack = { showThemes = false })
        }
        if (showWidgetStudio) WidgetStudioLayer(model, onBack = { showWidgetStudio = false })
        if (showThemeStudio) {
            BackHandler { showThemeStudio = false }
            ThemeStudioLayer(model, settings, onBack = { showThemeStudio = false })
        }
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
                modifier = Modifier.background(KoreTheme.colors.background),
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
                modifier = Modifier.background(KoreTheme.colors.background),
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
                modifier = Modifier.background(KoreTheme.colors.background),
            )
        }
        if (showShareHome) {
            BackHandler { showShareHome = false }
            ShareHomeScreen(settings = settings, onBack = { showShareHome = false })
        }
        LockFocusPairsHints(
            model, settings, showLockManage, showFocus, showAppPairs,
            hintAllowed = !showSettings && !showWidgetStudio && !drawerOpen && !homeInteractionLocked,
        )
        if (tourArmed || settings.homeTourStep > 0) HomeTour(model, settings)
        // ── system ──
        SystemLayer(model, settings, homeInteractionLocked)
        RootPrompts(
            model,
            settings,
            anyOverlayOpen = showSettings || showWidgetStudio || drawerOpen || showHiddenApps || showWallpaper ||
                showIcons || showIconEditing || showCustomIcons || showIsland || showShareHome ||
                showThemes || showThemeStudio || showLockManage.value || showFocus.value || showAppPairs.value,
        )
        // ── settings ──
        // Composed after the root's Back handlers, so a section's own Back takes precedence.
        if (showSettings) SettingsScreen(model, settings, onClose = { showSettings = false })
    }
}

/**
 * The system side over home: the launcher's own status bar, the control center with the hotspot
 * its gesture setting names, and the dynamic island overlay service, each as the settings ask.
 */
@Composable
private fun BoxScope.SystemLayer(model: LauncherViewModel, settings: LauncherSettings, homeInteractionLocked: Boolean = false) {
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

    // Turning the island on asks for what it needs: notifications for the reminders its assistant
    // sets, then the draw-over-apps access without which it can't show at all.
    val openOverlaySettings = {
        if (!Settings.canDrawOverlays(context)) {
            runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")),
                )
            }
        }
    }
    val askNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        openOverlaySettings()
    }
    var islandWasOn by remember { mutableStateOf(settings.dynamicIslandEnabled) }
    LaunchedEffect(settings.dynamicIslandEnabled) {
        val turnedOn = settings.dynamicIslandEnabled && !islandWasOn
        islandWasOn = settings.dynamicIslandEnabled
        if (!turnedOn) return@LaunchedEffect
        val notificationsAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        if (notificationsAllowed) openOverlaySettings() else askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // The island runs as an overlay service; it needs the draw-over-apps access to show at all.
    LaunchedEffect(settings.dynamicIslandEnabled) {
        if (settings.dynamicIslandEnabled && Settings.canDrawOverlays(context)) {
            DynamicIslandService.start(context)
        } else {
            DynamicIslandService.stop(context)
        }
    }
    // Checked again on each return to the launcher, as the access may just have been given in
    // system settings.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (settings.dynamicIslandEnabled && Settings.canDrawOverlays(context)) DynamicIslandService.start(context)
    }

    if (settings.controlCenterEnabled && !showControlCenter && !homeInteractionLocked) {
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
    LaunchedEffect(showControlCenter) { markControlCenterDiscovered(model, showControlCenterState) }
}

/**
 * The prompts a settled home shows, each once and only while nothing else is open: the
 * accessibility disclosure, the "what's new" sheet after an update, then Play's review request.
 * Each prompt waits its own delay; an overlay opening restarts it.
 */
@Composable
private fun RootPrompts(model: LauncherViewModel, settings: LauncherSettings, anyOverlayOpen: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = model.settingsRepository
    val showChangelog = rememberSaveable { mutableStateOf(false) }
    val showA11yDisclosure = rememberSaveable { mutableStateOf(false) }
    val reviewAsked = rememberSaveable { mutableStateOf(false) }
    val packageInfo = remember(context) { context.packageManager.getPackageInfo(context.packageName, 0) }
    val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()

    LaunchedEffect(settings.onboardingComplete, settings.a11yDisclosureShown, anyOverlayOpen) {
        A11yDisclosurePrompt(settings, anyOverlayOpen, context, showA11yDisclosure)()
    }
    LaunchedEffect(settings.onboardingComplete, settings.lastChangelogCode, anyOverlayOpen, showA11yDisclosure.value) {
        ChangelogPrompt(settings, versionCode, anyOverlayOpen, showA11yDisclosure, showChangelog)()
    }
    LaunchedEffect(settings.onboardingComplete, anyOverlayOpen, showChangelog.value, showA11yDisclosure.value) {
        ReviewPrompt(settings, anyOverlayOpen, context, showChangelog, showA11yDisclosure, reviewAsked).run()
    }
    // The own rate dialog, once the view model finds it due, on a settled home with nothing over it.
    val showRate = rememberSaveable { mutableStateOf(false) }
    val rateDue = model.ratePromptDue(settings)
    LaunchedEffect(settings.onboardingComplete, rateDue, anyOverlayOpen, showChangelog.value, showA11yDisclosure.value) {
        if (!settings.onboardingComplete || !rateDue || anyOverlayOpen || showChangelog.value || showA11yDisclosure.value) return@LaunchedEffect
        delay(RATE_PROMPT_DELAY_MS)
        showRate.value = true
    }
    if (showRate.value) {
        RateKoreDialog(
            onRate = { showRate.value = false; model.rateKore(findHostActivity(context)) },
            onLater = { showRate.value = false; model.deferRatePrompt() },
        )
    }

    if (showChangelog.value) {
        val close = {
            showChangelog.value = false
            scope.launch { repo.setLastChangelogCode(versionCode) }
            Unit
        }
        BackHandler(onBack = close)
        ChangelogSheet(versionName = packageInfo.versionName ?: versionCode.toString(), onDismiss = close)
    }
    if (showA11yDisclosure.value) {
        // Either answer counts as shown, so the disclosure never comes back on its own.
        val close = {
            showA11yDisclosure.value = false
            scope.launch { repo.setA11yDisclosureShown(true) }
            Unit
        }
        BackHandler(onBack = close)
        AccessibilityConsentScreen(
            onCancel = close,
            onContinue = {
                close()
                runCatching { context.startActivity(KoreAccessibilityService.settingsIntent()) }
            },
            modifier = Modifier.background(KoreTheme.colors.background),
        )
    }
}

/** How long a first home waits before the guided tour starts. */
private const val TOUR_DELAY_MS = 1_500L

/**
 * The guided tour over home, at the step the settings hold: the long-press and swipe-up lessons
 * full screen (the page editor shows the editor's two as callouts). Next stores the following step,
 * Skip ends it.
 */
@Composable
private fun HomeTour(model: LauncherViewModel, settings: LauncherSettings) {
    val step = KoreTourStep.fromStored(settings.homeTourStep) ?: return
    var ready by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(TOUR_DELAY_MS)
        ready = true
    }
    if (!ready) return
    val scope = rememberCoroutineScope()
    val store = { value: Int -> scope.launch { model.settingsRepository.setHomeTourStep(value) }; Unit }
    val onNext = { store(if (step.ordinal == KoreTourStep.entries.lastIndex) KoreTourStep.FINISHED else step.ordinal + 1) }
    val onSkip = { store(KoreTourStep.FINISHED) }
    Box(Modifier.fillMaxSize()) {
        when (step) {
            KoreTourStep.HOME_GESTURE -> KoreTourGestureStep(
                R.string.tut_home_title, R.string.tut_home_body, onNext, onSkip, step = step.ordinal,
            )
            KoreTourStep.DRAWER_SWIPE -> KoreTourGestureStep(
                R.string.tut_drawer_title, R.string.tut_drawer_body, onNext, onSkip, swipeUp = true, step = step.ordinal,
            )
            // The page editor shows the editor's steps over its entries.
            KoreTourStep.EDITOR_HOME_LAYOUT, KoreTourStep.EDITOR_WIDGETS -> Unit
        }
    }
}

/** How long a settled home waits before the rate dialog shows. */
private const val RATE_PROMPT_DELAY_MS = 30_000L

/** The tag of the launcher's own background, for tests. */
internal const val BACKGROUND_TAG = "background"

/** The breathing wallpaper's largest scale and the time one breath in (or out) takes. */
private const val WALLPAPER_BREATH_SCALE = 1.06f
private const val WALLPAPER_BREATH_MS = 6_000

/** On unlock the wallpaper starts this much closer and settles back over this time. */
private const val WALLPAPER_UNLOCK_SCALE = 1.2f
private const val WALLPAPER_UNLOCK_MS = 700

/** How far the tilted wallpaper shifts, and how much larger it is drawn to keep its edges off screen. */
private val WALLPAPER_PARALLAX_SHIFT = 24.dp
private const val WALLPAPER_PARALLAX_OVERSCAN = 1.12f

/** The tag of the ambient effect's canvas, for tests. */
internal const val AMBIENT_EFFECT_TAG = "ambient_effect"

/** The tag of the strip that opens the control center, for tests. */
internal const val CONTROL_CENTER_HOTSPOT_TAG = "control_center_hotspot"

/** Nav requests the control center's shortcut tiles make; the screens' owners act on them. */
internal const val NAV_DRAWER = "drawer"
internal const val NAV_SEARCH = "search"
internal const val NAV_WALLPAPER = "wallpaper"
internal const val NAV_THEME = "theme"
internal const val NAV_ICONS = "icons"
internal const val NAV_SHARE_HOME = "sharehome"
internal const val NAV_THEME_STUDIO = "themestudio"
internal const val NAV_CUSTOM_ICONS = "customicons"
internal const val NAV_ISLAND = "island"

/** The hidden-apps hint's request for the Hidden apps screen. */
internal const val NAV_HIDDEN_APPS = "hidden_apps"
internal const val NAV_HOME_LAYOUT = "home_layout"

/** The blur behind a fully open drawer at the Background blur slider's end. */
private val DRAWER_BLUR_MAX = 24.dp

/** A release faster than this (px/s) opens or shuts the dragged drawer by its direction, as its pull-down does. */
private const val DRAWER_FLING_PX = 280f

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
 * The home screen fed from the view model: its pages, apps and dock, its editing callbacks on
 * the home members, and the settings fields of the same names.
 */
@Composable
private fun HomeHost(
    model: LauncherViewModel,
    settings: LauncherSettings,
    scrollToPageId: MutableState<String?>,
    layoutPickerRequests: MutableState<Int>,
    onOpenSettings: () -> Unit,
    onOpenDrawer: () -> Unit,
    onDrawerDragStart: () -> Unit,
    onDrawerDrag: (Float) -> Unit,
    onDrawerDragEnd: (Float) -> Unit,
    onInteractionLockChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val pages by model.homePages.collectAsStateWithLifecycle()
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val dockApps by model.dockApps.collectAsStateWithLifecycle()
    val dockItems by model.dockItems.collectAsStateWithLifecycle()
    val hiddenApps by model.hiddenApps.collectAsStateWithLifecycle()
    val koreWidgets by model.koreWidgets.collectAsStateWithLifecycle()
    val suggestedApps by model.suggestedApps.collectAsStateWithLifecycle()
    // ── homes ── the weather the themed homes show.
    val weather by model.app.weatherRepository.state.collectAsStateWithLifecycle()
    // The calendar the agenda and reference homes list, once the user allows reading it.
    val calendar = model.app.calendarRepository
    var calendarGranted by remember { mutableStateOf(calendar.hasPermission()) }
    val askCalendar = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { calendarGranted = it }
    val calendarEvents by produceState(emptyList<com.elmedor.korelauncher.data.CalendarEvent>(), calendarGranted) {
        if (calendarGranted) value = calendar.upcomingEvents()
    }
    val recentKeys by model.app.homeRepository.recentApps.collectAsStateWithLifecycle(emptyList())
    val dashboardTasks by model.dashboardTasks.collectAsStateWithLifecycle()
    var showMinimalPicker by remember { mutableStateOf(false) }
    val countdowns by model.countdowns.collectAsStateWithLifecycle()
    // ── freelayout ── each page's free transforms and stickers.
    val freePages by model.freePages.collectAsStateWithLifecycle()
    // ── homeslots (wave 4) ── the apps the user chose for the minimal and themed homes, the
    // locked apps, the unread counts, and the app whose widgets the picker shows.
    val minimalKeys by model.minimalApps.collectAsStateWithLifecycle()
    val lockState by model.lockState.collectAsStateWithLifecycle()
    val unread by NotificationBadges.counts.collectAsStateWithLifecycle()
    var widgetsFor by remember { mutableStateOf<AppInfo?>(null) }
    // The result of "Organize into folders" shows as a toast once.
    val organizeResult = model.organizeResult.collectAsStateWithLifecycle()
    LaunchedEffect(organizeResult.value, block = OrganizeResultEffect(organizeResult, context, model))
    LaunchedEffect(settings.onboardingComplete) { recordSettledIn(settings, model) }
    val appRepository = model.app.appRepository
    val defaultLauncher = remember(context) { DefaultLauncherManager(context) }
    // Keys of the apps on home, loose or in a folder: the "Add apps" list leaves them out.
    val pinnedKeys = remember(pages) {
        pages.flatMapTo(HashSet()) { page ->
            page.cells.flatMap { cell ->
                when (cell) {
                    is HomeCell.App -> listOf(cell.app.key)
                    is HomeCell.Folder -> cell.apps.map { it.key }
                    else -> emptyList()
                }
            }
        }
    }
    val s = settings
    HomeScreen(
        HomeScreenArgs(
            isDefaultLauncher = defaultLauncher.isDefaultLauncher(),
            isDefaultTheme = s.themeId.isBlank() || s.themeId == "default",
            themeId = s.themeId,
            studioTheme = null,
            pages = focusPages(model, pages),
            suggestedApps = suggestedApps,
            allApps = apps,
            pinnedKeys = pinnedKeys,
            columns = s.gridColumns,
            showLabels = s.showLabels,
            visibleRows = model.effectiveHomeRows(),
            onHomeRowsMeasured = model::setMeasuredHomeRows,
            clockSize = s.clockSize,
            clockScale = s.clockScale,
            nativeClockScale = s.nativeClockScale,
            nativeClockRemoveBackground = s.nativeClockRemoveBackground,
            clockAlignment = s.clockAlignment,
            clockHidden = s.clockHidden,
            clockFirstPageOnly = s.clockFirstPageOnly,
            clockStyle = s.clockStyle,
            clockShowDate = s.clockShowDate,
            clockShowBattery = s.clockShowBattery,
            clockColorFromWallpaper = s.clockColorFromWallpaper,
            swipeDownEnabled = s.swipeDownEnabled,
            swipeDownArea = s.swipeDownArea,
            swipeDownSensitivity = s.swipeDownSensitivity,
            dockEnabled = s.dockEnabled,
            dockHidden = s.dockHidden,
            dockOpacity = s.dockOpacity,
            dockCorner = s.dockCorner,
            dockOffsetX = s.dockOffsetX,
            dockOffsetY = s.dockOffsetY,
            dockWidthScale = s.dockWidthScale,
            dockHeightScale = s.dockHeightScale,
            dockBackgroundImage = s.dockBackgroundImage.orEmpty(),
            dashboardEnabled = s.dashboardEnabled,
            minimalEnabled = s.minimalEnabled,
            minimalSetupEnabled = s.minimalSetupEnabled,
            agendaHomeEnabled = s.agendaHomeEnabled,
            agendaMusicCard = s.agendaMusicCard,
            onAgendaMusicCard = model::setAgendaMusicCard,
            dayCutHomeEnabled = s.dayCutHomeEnabled,
            scenicHomeEnabled = s.scenicHomeEnabled,
            profile = s.profile,
            chrome = s.chrome,
            terminalHomeEnabled = s.terminalHomeEnabled,
            retroHomeEnabled = s.retroHomeEnabled,
            pastelHomeEnabled = s.pastelHomeEnabled,
            noctaviaHomeEnabled = s.noctaviaHomeEnabled,
            klwpDarkHomeEnabled = s.klwpDarkHomeEnabled,
            klwpLightHomeEnabled = s.klwpLightHomeEnabled,
            monochromeModularHomeEnabled = s.monochromeModularHomeEnabled,
            noctaviaCardApps = s.noctaviaCardApps,
            onSetNoctaviaCardApps = model::setNoctaviaCardApps,
            weatherTempC = weather?.temperatureC,
            weatherDesc = weather?.description,
            weatherCity = null,
            weatherHumidity = weather?.humidity,
            curatedApps = apps.filter { it.key in minimalKeys },
            homeLayoutStyle = s.homeLayoutStyle,
            homeListShowIcons = s.homeListShowIcons,
            homeListAlignEnd = s.homeListAlignEnd,
            homeLayoutAppCount = s.homeLayoutAppCount,
            onHomeLayoutStyle = model::setHomeLayoutStyle,
            onHomeListShowIcons = model::setHomeListShowIcons,
            onHomeListAlignEnd = model::setHomeListAlignEnd,
            onHomeLayoutAppCount = model::setHomeLayoutAppCount,
            onPageEditorOpened = NotePageEditorOpenedFunction(model),
            homeTourStep = s.homeTourStep,
            onHomeTourStep = model::setHomeTourStep,
            calendarGranted = calendarGranted,
            onRequestCalendar = { askCalendar.launch(Manifest.permission.READ_CALENDAR) },
            calendarEvents = calendarEvents,
            zenModeEnabled = s.zenModeEnabled,
            backgroundType = s.backgroundType,
            backgroundSource = s.backgroundSource,
            dashboardTasks = dashboardTasks,
            recentApps = recentKeys.mapNotNull { key -> apps.firstOrNull { it.key == key } },
            onAddTask = { title, at -> AddDashboardTaskRef(model)(title, at) },
            onRemoveTask = RemoveDashboardTaskRef(model),
            onOpenSearch = onOpenDrawer,
            dashCountdowns = countdowns,
            onAddCountdown = AddCountdownRef(model),
            onRemoveCountdown = RemoveCountdownRef(model),
            dashCardNowPlaying = s.dashCardNowPlaying,
            dashCardCountdown = s.dashCardCountdown,
            dashCardQuote = s.dashCardQuote,
            dashCardSummary = s.dashCardSummary,
            dashUnreadTotal = unread.values.sum(),
            dashUnreadApps = unread.count { it.value > 0 },
            onToggleDashCard = model::setDashCard,
            quoteStyle = s.quoteStyle,
            onCycleQuoteStyle = model::cycleQuoteStyle,
            nowPlayingProvider = NowPlayingRef(model),
            onToggleMusic = model::toggleMusic,
            onNextTrack = { model.nextTrack() },
            onOpenMusic = { model.openMusicApp(it) },
            onOpenDrawer = onOpenDrawer,
            onInteractionLockChanged = onInteractionLockChanged,
            // The bottom drawer rises with the finger; the page drawer opens once the swipe is long enough.
            drawerFollowEnabled = s.drawerStyle == DrawerStyle.BOTTOM,
            onDrawerDragStart = onDrawerDragStart,
            onDrawerDrag = onDrawerDrag,
            onDrawerDragEnd = onDrawerDragEnd,
            onSetDefaultLauncher = { context.startActivity(defaultLauncher.createSetDefaultIntent()) },
            onOpenSettings = onOpenSettings,
            onOpenThemes = { model.requestNav(NAV_THEME) },
            onOpenStudio = { model.requestNav(NAV_THEME_STUDIO) },
            onOpenWallpaper = { model.requestNav(NAV_WALLPAPER) },
            onEditMinimal = { showMinimalPicker = true },
            onAppClick = model::launchApp,
            onSetPageItems = model::setPageItems,
            onMoveItemToPage = model::moveItemToPage,
            onMoveItemToCell = model::moveHomeItem,
            onHomePageChanged = model::setCurrentHomePage,
            onReorderDock = model::reorderDockApps,
            onAddPage = model::addHomePage,
            onRemovePage = model::removeHomePage,
            onMovePage = model::moveHomePage,
            onClockSize = model::setClockSize,
            onClockScale = model::setClockScale,
            onClockAlignment = model::setClockAlignment,
            onClockHidden = model::setClockHidden,
            onClockStyle = model::setClockStyle,
            onClockShowDate = model::setClockShowDate,
            onClockShowBattery = model::setClockShowBattery,
            onClockColorFromWallpaper = model::setClockColorFromWallpaper,
            freePages = freePages,
            stickerPath = model::stickerPath,
            onFreeTransform = model::setFreeTransform,
            onUpdateSticker = model::updateSticker,
            onRemoveSticker = model::removeSticker,
            onAddSticker = model::addSticker,
            onPin = model::pinApp,
            onUnpin = model::removeFromHome,
            onHide = model::hideApp,
            onUsage = appRepository::openUsageSettings,
            onAppInfo = appRepository::openAppInfo,
            onRenameApp = model::renameApp,
            onSetCustomIcon = SetCustomIconRef(model),
            onClearCustomIcon = ClearCustomIconRef(model),
            onUninstall = appRepository::requestUninstall,
            fx = HomeFxFlags(
                s.removalAnimation, s.dockMagnify, s.idleShimmer, s.iconRainOnApply, s.gravityWell,
                s.neonDragTrail, s.tapSeismicWave, s.swapAnimation, s.quantumTunnel, s.constellationIdle,
            ),
            onMergeFolder = model::mergeIntoFolder,
            onRemoveFromFolder = model::removeFromFolder,
            onRenameFolder = model::renameFolder,
            onDeleteFolder = model::deleteFolder,
            onResizeFolder = model::resizeFolder,
            onFolderColorFor = model::setFolderColorFor,
            onSetFolderImage = model::setFolderImage,
            onClearFolderImage = model::clearFolderImage,
            onGroupHomeApps = model::groupHomeAppsIntoFolder,
            onRemoveHomeApps = model::removeHomeApps,
            onOrganizeApps = OrganizeAppsIntoFoldersRef(model),
            loadAppUsage = LoadAppUsageRef(model),
            loadShortcuts = { appRepository.getShortcuts(it.packageName) },
            onShortcut = appRepository::startShortcut,
            folderColor = s.folderColor,
            folderOpenStyle = s.folderOpenStyle,
            folderAnimation = s.folderAnimation,
            pageTransition = s.pageTransition,
            tooltipFrosted = s.tooltipFrosted,
            lockedKeys = lockState.lockedKeys,
            onLockApp = model::requestLockApp,
            onUnlockApp = model::unlockApp,
            bentoModeEnabled = s.bentoModeEnabled,
            snapToGrid = s.snapToGrid,
            onResizeApp = model::resizeApp,
            onResizeWidget = model::resizeWidget,
            appHasWidgets = model::appHasWidgets,
            onWidgets = { widgetsFor = it },
            onRemoveWidget = model::removeWidget,
            onEnableDashboard = { model.setDashboardEnabled(true) },
            drawerEnabled = s.drawerEnabled,
            dockApps = dockApps,
            dockItems = dockItems,
            onRenameDockFolder = model::renameDockFolder,
            onRemoveDockFolder = model::removeDockFolder,
            onAddAppToDockFolder = model::addAppToDockFolder,
            onRemoveAppFromDockFolder = model::removeAppFromDockFolder,
            isInDock = model::isInDock,
            onToggleDock = model::toggleDock,
            onCreateDockFolder = model::createDockFolder,
            koreWidgets = koreWidgets,
            onAddKoreWidget = model::addKoreWidgetToHome,
            onRemoveKoreWidget = model::removeKoreWidgetFromHome,
            onAddNativeWidget = model::addNativeWidgetToHome,
            onRemoveNativeWidget = model::removeNativeWidgetFromHome,
            loadSystemWidgetGroups = model::allWidgetProviders,
            onPickSystemWidget = { info -> (context as? android.app.Activity)?.let { model.pickSystemWidget(it, info) } },
            onStackWidgets = model::stackWidgets,
            onStackActive = model::setStackActive,
            onRemoveFromStack = model::removeFromStack,
            scrollToPageId = scrollToPageId,
            layoutPickerRequests = layoutPickerRequests,
            onOpenWidgetStudio = { model.requestNav(MainActivity.NAV_WIDGET_STUDIO) },
            doubleTapAction = s.doubleTapAction,
            twoFingerSwipeAction = s.twoFingerSwipeAction,
            twoFingerSwipeApp = s.twoFingerSwipeApp.orEmpty(),
            threeFingerSwipeAction = s.threeFingerSwipeAction,
            threeFingerSwipeApp = s.threeFingerSwipeApp.orEmpty(),
            notchTapAction = s.notchTapAction,
            notchTapApp = s.notchTapApp.orEmpty(),
            twoFingerHoldAction = s.twoFingerHoldAction,
            twoFingerHoldApp = s.twoFingerHoldApp.orEmpty(),
            threeFingerHoldAction = s.threeFingerHoldAction,
            threeFingerHoldApp = s.threeFingerHoldApp.orEmpty(),
            infiniteScroll = s.infiniteScroll,
            scrollableDock = s.scrollableDock,
            dockTabsEnabled = s.dockTabsEnabled,
            showAllAppsButton = s.showAllAppsButton,
            // The dock's category tabs group the apps as the drawer's category layouts do, hidden ones left out.
            categoryGroups = remember(apps, hiddenApps) {
                val hidden = hiddenApps.mapTo(HashSet()) { it.key }
                appGroups(apps.filter { it.key !in hidden })
            },
            homeBatteryWidget = s.homeBatteryWidget,
            modifier = modifier,
        ),
    )
    // An app's own widgets, from its long-press menu, in its profile.
    widgetsFor?.let { app ->
        WidgetPickerSheet(
            groupsLoader = { model.widgetGroupFor(app.packageName, app.user ?: android.os.Process.myUserHandle()) },
            initialExpandedPackage = app.packageName,
            onPick = { info ->
                widgetsFor = null
                (context as? android.app.Activity)?.let { model.pickSystemWidget(it, info) }
            },
            onDismiss = { widgetsFor = null },
        )
    }
    // The minimal home's app chooser, over home.
    if (showMinimalPicker) {
        BackHandler { showMinimalPicker = false }
        MinimalAppsPicker(apps, minimalKeys, model::toggleMinimalApp, onBack = { showMinimalPicker = false }, Modifier.fillMaxSize().background(KoreTheme.colors.background))
    }
}

/**
 * What stands behind every surface: the system wallpaper (the window shows it through), a solid
 * colour, an image or a looping video, then the dim and blur the settings ask for. The launcher's
 * own background moves as the wallpaper settings ask ([wallpaperMotion]).
 */
@Composable
private fun BackgroundLayer(settings: LauncherSettings) {
    val blur = Modifier.fillMaxSize().then(wallpaperMotion(settings)).testTag(BACKGROUND_TAG).blur(settings.backgroundBlur.dp)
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

/**
 * The wallpaper's zoom and movement: the zoom slider's scale, a slow breath on it, a zoom in from
 * closer on each unlock, and a shift against the phone's tilt (drawn a little larger, so its
 * edges stay off screen).
 */
@Composable
private fun wallpaperMotion(settings: LauncherSettings): Modifier {
    val context = LocalContext.current
    // Composed only while on, so an unchanging wallpaper asks for no frames.
    val breath = if (settings.wallpaperBreathing) {
        rememberInfiniteTransition(label = "breathing")
            .animateFloat(1f, WALLPAPER_BREATH_SCALE, infiniteRepeatable(tween(WALLPAPER_BREATH_MS), RepeatMode.Reverse), label = "breathing")
    } else {
        null
    }
    val unlock = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    val tilt = remember { mutableStateOf(Offset.Zero) }
    DisposableEffect(settings.wallpaperUnlockZoom, settings.wallpaperParallax) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                scope.launch { unlock.snapTo(WALLPAPER_UNLOCK_SCALE); unlock.animateTo(1f, tween(WALLPAPER_UNLOCK_MS)) }
            }
        }
        if (settings.wallpaperUnlockZoom) {
            ContextCompat.registerReceiver(context, receiver, IntentFilter(Intent.ACTION_USER_PRESENT), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        val sensors = context.getSystemService(SensorManager::class.java)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) { tilt.value = Offset(event.values[0], event.values[2]) }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        val gravity = sensors?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (settings.wallpaperParallax && gravity != null) sensors.registerListener(listener, gravity, SensorManager.SENSOR_DELAY_UI)
        onDispose {
            if (settings.wallpaperUnlockZoom) context.unregisterReceiver(receiver)
            sensors?.unregisterListener(listener)
            tilt.value = Offset.Zero
        }
    }
    return Modifier.graphicsLayer {
        val overscan = if (settings.wallpaperParallax) WALLPAPER_PARALLAX_OVERSCAN else 1f
        scaleX = settings.wallpaperZoom * (breath?.value ?: 1f) * unlock.value * overscan
        scaleY = scaleX
        // Gravity along the screen's x and z: an upright phone reads 0 on both. Tilted to the right
        // (x falls) the wallpaper slides left; leant back (z rises) it slides down.
        translationX = tilt.value.x / SensorManager.GRAVITY_EARTH * WALLPAPER_PARALLAX_SHIFT.toPx()
        translationY = tilt.value.y / SensorManager.GRAVITY_EARTH * WALLPAPER_PARALLAX_SHIFT.toPx()
    }
}

/** The drawer's backdrop as its background setting says: the theme's, a colour or a picked image. */
@Composable
private fun drawerBackdrop(settings: LauncherSettings): Modifier {
    val image = settings.drawerBackgroundImage
    return when {
        settings.drawerBackgroundMode == DrawerBackgroundMode.COLOR -> Modifier.background(Color(settings.drawerBackgroundColorArgb))
        settings.drawerBackgroundMode == DrawerBackgroundMode.IMAGE && image != null ->
            Modifier.paint(rememberAsyncImagePainter(image), contentScale = ContentScale.Crop)
        else -> Modifier.background(KoreTheme.colors.background.copy(alpha = 0.94f))
    }
}

// ── lock, focus, pairs, hints ──

/** Screens settings (or a hint) open with [LauncherViewModel.requestNav]. */
const val NAV_APP_LOCK = "app_lock"
const val NAV_FOCUS = "focus"
const val NAV_APP_PAIRS = "app_pairs"

/**
 * The app lock screens (management, the lock flow, the unlock before a locked app launches),
 * focus mode, app pairs and the feature hint over home. The lock flow starts from
 * [LauncherViewModel.requestLockApp], the unlock from [LauncherViewModel.launchWithLock].
 */
@Composable
private fun LockFocusPairsHints(
    model: LauncherViewModel,
    settings: LauncherSettings,
    showLockManage: MutableState<Boolean>,
    showFocus: MutableState<Boolean>,
    showAppPairs: MutableState<Boolean>,
    hintAllowed: Boolean,
) {
    val hintSettled = remember { mutableStateOf(false) }
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val lockState by model.appLockState.collectAsStateWithLifecycle()
    val lockRequest by model.lockRequest.collectAsStateWithLifecycle()
    val pendingUnlock by model.pendingUnlock.collectAsStateWithLifecycle()
    val focusKeys by model.focusApps.collectAsStateWithLifecycle()
    val pairs by model.appPairs.collectAsStateWithLifecycle()
    val suggestion = remember(model) { SuggestionFlow(model.discoveryState) }.collectAsStateWithLifecycle(null)
    // The lock flow: the choice (when a master exists), then the setup screen for a new lock.
    var settingUpLock by remember(lockRequest) { mutableStateOf(false) }

    LaunchedEffect(showLockManage.value) { markAppLockDiscovered(model, showLockManage) }
    LaunchedEffect(showAppPairs.value) { markAppPairsDiscovered(model, showAppPairs) }
    val hintOn = hintAllowed && !showLockManage.value && !showFocus.value && !showAppPairs.value &&
        lockRequest == null && pendingUnlock == null
    LaunchedEffect(hintOn, suggestion.value) { HintSuggestionRunner(hintOn, model, hintSettled, suggestion).run() }

    if (hintOn && hintSettled.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            DiscoveryHintOverlay(
                suggestion = suggestion.value,
                onAction = { s ->
                    model.acceptSuggestion(s)
                    when {
                        s.actionRes == R.string.hint_action_got_it -> Unit
                        s.feature == KoreFeature.APP_PAIRS -> showAppPairs.value = true
                        s.feature == KoreFeature.WIDGET_STUDIO -> model.requestNav(MainActivity.NAV_WIDGET_STUDIO)
                        s.actionRes == R.string.hint_action_open_hidden -> model.requestNav(NAV_HIDDEN_APPS)
                        s.actionRes == R.string.hint_action_open_themes -> model.requestNav(NAV_THEME)
                        s.actionRes == R.string.hint_action_open_studio -> model.requestNav(NAV_THEME_STUDIO)
                        s.actionRes == R.string.hint_action_open_icons -> model.requestNav(NAV_ICONS)
                        s.actionRes == R.string.hint_action_open_home_layout -> model.requestNav(NAV_HOME_LAYOUT)
                        else -> model.requestNav(MainActivity.NAV_SETTINGS)
                    }
                },
                onDismiss = DismissSuggestionReference(model),
            )
        }
    }
    if (showLockManage.value) {
        val locked by produceState(emptyList<AppInfo>(), apps, lockState) { value = lockedApps(apps, lockState) }
        AppLockManagementScreen(
            lockedApps = locked,
            onUnlock = model::unlockApp,
            onBack = { showLockManage.value = false },
            modifier = Modifier.background(KoreTheme.colors.background),
        )
    }
    if (showFocus.value) {
        // Re-read on each minute, so the window opening or closing shows while the screen is up,
        // and again when the window's settings change.
        val focusActive by remember(model, settings.focusModeEnabled, settings.focusStartMinutes, settings.focusEndMinutes) {
            BooleanFlow(minuteTicker(), model)
        }.collectAsStateWithLifecycle(model.isFocusActive())
        FocusModeScreen(
            enabled = settings.focusModeEnabled,
            active = focusActive,
            startMinutes = settings.focusStartMinutes,
            endMinutes = settings.focusEndMinutes,
            focusKeys = focusKeys,
            apps = apps,
            onToggle = model::setFocusModeEnabled,
            onStart = model::setFocusStart,
            onEnd = model::setFocusEnd,
            onToggleApp = model::toggleFocusApp,
            onBack = { showFocus.value = false },
            modifier = Modifier.background(KoreTheme.colors.background),
        )
    }
    if (showAppPairs.value) {
        AppPairsScreen(
            pairs = AppPairItemsBuilder()(pairs, apps).mapNotNull { (pair, first, second) ->
                // A pair whose app is gone is left out until it is installed again.
                if (first != null && second != null) Triple(pair, first, second) else null
            },
            apps = apps,
            onLaunch = model::launchAppPair,
            onCreate = model::addAppPair,
            onRemove = model::removeAppPair,
            onBack = { showAppPairs.value = false },
            modifier = Modifier.background(KoreTheme.colors.background),
        )
    }
    lockRequest?.let { target ->
        if (settingUpLock || !lockState.hasMaster) {
            LockSetupScreen(
                appLabel = target.label,
                onComplete = { type, secret ->
                    // The first lock set becomes the master; later new locks are the app's own.
                    if (lockState.hasMaster) model.lockAppWithCustom(target, type, secret) else model.setMasterAndLock(target, type, secret)
                    model.consumeLockRequest()
                },
                onBack = model::consumeLockRequest,
                modifier = Modifier.background(KoreTheme.colors.background),
            )
        } else {
            LockChoiceDialog(
                onUseExisting = {
                    model.lockAppWithMaster(target)
                    model.consumeLockRequest()
                },
                onNew = { settingUpLock = true },
                onDismiss = model::consumeLockRequest,
            )
        }
    }
    pendingUnlock?.let { pending ->
        val credential = lockState.credentialFor(pending.app.key)
        AppUnlockScreen(
            appLabel = pending.app.label,
            type = credential?.type ?: LockType.PIN,
            // No setting turns it off: the screen offers it wherever the device has biometrics.
            biometricEnabled = true,
            onVerify = { model.verifyAppSecret(pending.app, it) },
            onSuccess = model::completeUnlock,
            onCancel = model::cancelUnlock,
        )
    }
    BackHandler(enabled = showLockManage.value) { showLockManage.value = false }
    BackHandler(enabled = showFocus.value) { showFocus.value = false }
    BackHandler(enabled = showAppPairs.value) { showAppPairs.value = false }
    BackHandler(enabled = lockRequest != null) { model.consumeLockRequest() }
    BackHandler(enabled = pendingUnlock != null) { model.cancelUnlock() }
}

/** The wallpaper screen: a built-in, a picked image or video, or the background type. */
@Composable
internal fun WallpaperLayer(model: LauncherViewModel, settings: LauncherSettings, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val repo = model.settingsRepository
    val launch: (suspend () -> Unit) -> Unit = { block -> scope.launch { block() } }
    WallpaperScreen(
        settings = settings,
        onSelectBuiltIn = { wallpaper, target -> launch { selectBuiltInWallpaperAndNotify(model, wallpaper, target) } },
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
        modifier = Modifier.background(KoreTheme.colors.background),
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
        loadPreview = { pack -> PreviewIconPackRef(model)(pack, model.launcherApps.value.take(4)) },
        modifier = Modifier.background(KoreTheme.colors.background),
    )
}

// ── drawer3 (wave 3) ──

/** [pages] as home shows them: while focus mode is active, only the focus apps' cells stay. */
@Composable
private fun focusPages(model: LauncherViewModel, pages: List<HomePageUi>): List<HomePageUi> {
    val focusKeys by model.focusApps.collectAsStateWithLifecycle()
    if (!model.isFocusActive()) return pages
    return pages.map { page -> page.copy(cells = page.cells.filter { it !is HomeCell.App || it.app.key in focusKeys }) }
}
