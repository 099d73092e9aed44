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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.ui.discovery.DiscoveryHintOverlay
import com.elmedor.korelauncher.ui.focus.FocusModeScreen
import com.elmedor.korelauncher.ui.lock.AppLockManagementScreen
import com.elmedor.korelauncher.ui.lock.AppUnlockScreen
import com.elmedor.korelauncher.ui.lock.LockChoiceDialog
import com.elmedor.korelauncher.ui.lock.LockSetupScreen
import com.elmedor.korelauncher.ui.pairs.AppPairsScreen
import com.elmedor.korelauncher.ui.theme.KoreTheme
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
    val showLockManage = rememberSaveable { mutableStateOf(false) }
    val showFocus = rememberSaveable { mutableStateOf(false) }
    val showAppPairs = rememberSaveable { mutableStateOf(false) }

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
            NAV_APP_LOCK -> showLockManage.value = true
            NAV_FOCUS -> showFocus.value = true
            NAV_APP_PAIRS -> showAppPairs.value = true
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
        LockFocusPairsHints(
            model, settings, showLockManage, showFocus, showAppPairs,
            hintAllowed = !showSettings && !showWidgetStudio,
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
        FocusModeScreen(
            enabled = settings.focusModeEnabled,
            active = model.isFocusActive(),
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
