package com.elmedor.korelauncher.ui

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetProviderInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.AmbientEffect
import com.elmedor.korelauncher.data.settings.AppOpenAnimation
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BlurStyle
import com.elmedor.korelauncher.data.settings.CategoryRailPlacement
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.DrawerAnimation
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.settings.GestureAction
import com.elmedor.korelauncher.data.settings.IconBackdrop
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.IslandAnimation
import com.elmedor.korelauncher.data.settings.KoreIconStyle
import com.elmedor.korelauncher.data.settings.LabelPosition
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.PageTransition
import com.elmedor.korelauncher.data.settings.PerformanceChoice
import com.elmedor.korelauncher.data.settings.PerformanceMode
import com.elmedor.korelauncher.data.settings.RemovalAnimation
import com.elmedor.korelauncher.data.settings.SearchBarPosition
import com.elmedor.korelauncher.data.settings.StatusBarBatteryStyle
import com.elmedor.korelauncher.data.settings.StatusBarNotificationStyle
import com.elmedor.korelauncher.data.settings.SwapAnimation
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.ui.setProfileAvatar as storeProfileAvatar
import com.elmedor.korelauncher.ui.setSeparateIconSizes as storeSeparateIconSizes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val RATE_PROMPT_MIN_CHANGES = 2

/**
 * Upstream flows stay active for 60 s after the last subscriber leaves.
 */
internal val UiFlowSharing = SharingStarted.WhileSubscribed(stopTimeoutMillis = 60_000)

private const val THEME_REVERT_WINDOW_MS = 5 * 60_000L

/** The dashboard quote card's layouts, cycled in turn. */
private const val QUOTE_STYLE_COUNT = 3

/**
 * The launcher's state holder, made by the default factory. The repositories are process-wide and
 * come from [KoreApp]; this object turns the UI's requests into repository calls and holds the
 * one-shot requests (navigation, scroll to page) that the activity hands on to the root.
 */
class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application, readable as a property (the base class keeps its own private); named apart
     * on the JVM from the base class's getApplication().
     */
    @get:JvmName("launcherApplication")
    val application: Application = application

    /** The application object that owns the repositories. */
    internal val app = application as KoreApp

    internal val settingsRepository get() = app.settingsRepository
    internal val homeRepository get() = app.homeRepository

    /** The rows the home grid found room for when it last measured itself; 0 until then. */
    internal var measuredHomeRows: Int = 0

    /** The stored settings, or null until the store has been read once. */
    val loadedSettings: StateFlow<LauncherSettings?> =
        settingsRepository.settings.stateIn(viewModelScope, UiFlowSharing, null)

    /**
     * The stored settings with their defaults until the first read. Kept eagerly, since members
     * read its value outside any collector.
     */
    val settings: StateFlow<LauncherSettings> =
        settingsRepository.settings.stateIn(viewModelScope, SharingStarted.Eagerly, LauncherSettings())

    private val _navRequest = MutableStateFlow<String?>(null)

    /** The screen a launch intent asked for ("home", "settings", "widget_studio"), until the root takes it. */
    val navRequest: StateFlow<String?> = _navRequest.asStateFlow()

    private val _scrollToPage = MutableStateFlow<String?>(null)

    /** The home page a pinned widget landed on, until the home pager has scrolled to it. */
    val scrollToPage: StateFlow<String?> = _scrollToPage.asStateFlow()

    fun requestNav(screen: String) {
        _navRequest.value = screen
    }

    /** Called by the root once it has acted on [navRequest]. */
    fun consumeNav() {
        _navRequest.value = null
    }

    fun requestScrollToPage(pageId: String) {
        _scrollToPage.value = pageId
    }

    /** Called by the home pager once it has scrolled to [scrollToPage]. */
    fun consumeScrollToPage() {
        _scrollToPage.value = null
    }

    /** The row count the settings ask for. */
    internal fun configuredHomeRows(): Int = settings.value.gridRows

    /** The rows the home grid really has: the measured count once known, else the configured one. */
    internal fun effectiveHomeRows(): Int = measuredHomeRows.takeIf { it > 0 } ?: configuredHomeRows()

    fun setMeasuredHomeRows(rows: Int) {
        measuredHomeRows = rows
    }

    /** A new id from the launcher's widget host. */
    fun allocateWidgetId(): Int = app.appWidgetHost.allocateAppWidgetId()

    /** Binds [info]'s provider to [appWidgetId] without the consent screen, where the system allows it. */
    fun bindWidgetIfAllowed(appWidgetId: Int, info: AppWidgetProviderInfo, options: Bundle?): Boolean =
        app.appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.profile, info.provider, options)

    fun deleteWidgetId(appWidgetId: Int) = app.appWidgetHost.deleteAppWidgetId(appWidgetId)

    /**
     * Places a widget another app asked to pin on the page the user is on, or the next with room.
     * Returns that page's id, or null when the widget found no place.
     */
    suspend fun addExternallyPinnedWidget(appWidgetId: Int, info: AppWidgetProviderInfo): String? {
        val columns = settings.value.gridColumns
        val rows = effectiveHomeRows()
        val (spanX, spanY) = widgetSpan(info, columns, rows)
        return homeRepository.addWidget(appWidgetId, spanX, spanY, columns, rows, app.currentHomePageIndex, rows)
    }

    /** Takes a pinned widget off home again when its pin request is not accepted after all. */
    suspend fun rollbackExternallyPinnedWidget(appWidgetId: Int) {
        homeRepository.removeWidget(appWidgetId, settings.value.gridColumns, effectiveHomeRows())
        deleteWidgetId(appWidgetId)
    }

    /** The widget whose own configure activity is open; MainActivity hands its result on. */
    private var configuringWidgetId: Int? = null

    /** Opens [appWidgetId]'s configure activity; its result comes back to [completeWidgetConfigure]. */
    fun configureWidget(activity: Activity, appWidgetId: Int) {
        configuringWidgetId = appWidgetId
        app.appWidgetHost.startAppWidgetConfigureActivityForResult(
            activity, appWidgetId, 0, KoreApp.WIDGET_CONFIGURE_REQUEST, null,
        )
    }

    /** A cancelled or failed configure takes the widget off home again, as the widget expects. */
    fun completeWidgetConfigure(success: Boolean) {
        val appWidgetId = configuringWidgetId ?: return
        configuringWidgetId = null
        if (!success) viewModelScope.launch { rollbackExternallyPinnedWidget(appWidgetId) }
    }

    /**
     * A widget's size in cells: the provider's target cells from Android 12, else the classic
     * launcher rule of one cell a 70 dp (less 30 dp of padding) of its minimum size.
     */
    private fun widgetSpan(info: AppWidgetProviderInfo, columns: Int, rows: Int): Pair<Int, Int> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && info.targetCellWidth > 0 && info.targetCellHeight > 0) {
            return info.targetCellWidth.coerceIn(1, columns) to info.targetCellHeight.coerceIn(1, rows)
        }
        val density = application.resources.displayMetrics.density
        fun cells(px: Int) = ((px / density + 30f) / 70f).toInt().coerceAtLeast(1)
        return cells(info.minWidth).coerceAtMost(columns) to cells(info.minHeight).coerceAtMost(rows)
    }

    fun setAppLanguage(tag: String) {
        viewModelScope.launch { settingsRepository.setAppLanguage(tag) }
    }

    /** Ends the first-start walk-through; the prompts it gates may run from now on. */
    fun completeOnboarding() {
        viewModelScope.launch { settingsRepository.setOnboardingComplete(true) }
    }

    // ── settings ──
    // One forward a setting: each writes its key through the settings store; the settings flow
    // then brings the new value back to every screen. The Job each launch returns is discarded.

    fun setAccent(accent: AccentChoice) { viewModelScope.launch { settingsRepository.setAccent(accent) } }
    fun setAgendaMusicCard(on: Boolean) { viewModelScope.launch { settingsRepository.setAgendaMusicCard(on) } }
    fun setAiApiKey(key: String) { viewModelScope.launch { settingsRepository.setAiApiKey(key) } }
    fun setAmbientEffect(effect: AmbientEffect) { viewModelScope.launch { settingsRepository.setAmbientEffect(effect) } }
    fun setAppOpenAnimation(anim: AppOpenAnimation) { viewModelScope.launch { settingsRepository.setAppOpenAnimation(anim) } }
    fun setBackgroundBlur(value: Float) { viewModelScope.launch { settingsRepository.setBackgroundBlur(value) } }
    fun setBackgroundDim(value: Float) { viewModelScope.launch { settingsRepository.setBackgroundDim(value) } }
    fun setBackgroundType(type: BackgroundType) { viewModelScope.launch { settingsRepository.setBackgroundType(type) } }
    fun setBadgeColor(argb: Long) { viewModelScope.launch { settingsRepository.setBadgeColor(argb) } }
    fun setBadgesEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setBadgesEnabled(enabled) } }
    fun setBlurIntensity(v: Float) { viewModelScope.launch { settingsRepository.setBlurIntensity(v) } }
    fun setBlurScrollEdges(on: Boolean) { viewModelScope.launch { settingsRepository.setBlurScrollEdges(on) } }
    fun setBlurStyle(style: BlurStyle) { viewModelScope.launch { settingsRepository.setBlurStyle(style) } }
    fun setCategoryRail(p: CategoryRailPlacement) { viewModelScope.launch { settingsRepository.setCategoryRail(p) } }
    fun setClockScale(scale: Float) { viewModelScope.launch { settingsRepository.setClockScale(scale) } }
    fun setClockSize(size: ClockSize) { viewModelScope.launch { settingsRepository.setClockSize(size) } }
    fun setConstellationIdle(on: Boolean) { viewModelScope.launch { settingsRepository.setConstellationIdle(on) } }
    fun setControlCenterEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setControlCenterEnabled(on) } }
    fun setControlCenterGesture(g: ControlCenterGesture) { viewModelScope.launch { settingsRepository.setControlCenterGesture(g) } }
    fun setCoreIntelligence(on: Boolean) { viewModelScope.launch { settingsRepository.setCoreIntelligence(on) } }
    fun setDashCard(id: String, enabled: Boolean) { viewModelScope.launch { settingsRepository.setDashCard(id, enabled) } }
    fun setDashboardEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDashboardEnabled(enabled) } }
    fun setDockMagnify(on: Boolean) { viewModelScope.launch { settingsRepository.setDockMagnify(on) } }
    fun setDoubleTapAction(a: DoubleTapAction) { viewModelScope.launch { settingsRepository.setDoubleTapAction(a) } }
    fun setDrawerAnimation(a: DrawerAnimation) { viewModelScope.launch { settingsRepository.setDrawerAnimation(a) } }
    fun setDrawerBackgroundColor(argb: Long) { viewModelScope.launch { settingsRepository.setDrawerBackgroundColor(argb) } }
    fun setDrawerBackgroundMode(m: DrawerBackgroundMode) { viewModelScope.launch { settingsRepository.setDrawerBackgroundMode(m) } }
    fun setDrawerBlur(v: Float) { viewModelScope.launch { settingsRepository.setDrawerBlur(v) } }
    fun setDrawerDepthLayers(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerDepthLayers(on) } }
    fun setDrawerHaptics(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerHaptics(on) } }
    fun setDrawerLabelColor(argb: Long) { viewModelScope.launch { settingsRepository.setDrawerLabelColor(argb) } }
    fun setDrawerScrollMode(mode: DrawerScrollMode) { viewModelScope.launch { settingsRepository.setDrawerScrollMode(mode) } }
    fun setDrawerSort(s: DrawerSort) { viewModelScope.launch { settingsRepository.setDrawerSort(s) } }
    fun setDrawerTabSlam(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerTabSlam(on) } }
    fun setDrawerTabsEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerTabsEnabled(on) } }
    fun setDrawerViewMode(m: DrawerViewMode) { viewModelScope.launch { settingsRepository.setDrawerViewMode(m) } }
    fun setDrawerWake(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerWake(on) } }
    fun setDynamicColor(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDynamicColor(enabled) } }
    fun setDynamicIslandEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDynamicIslandEnabled(enabled) } }
    fun setFakeRain(on: Boolean) { viewModelScope.launch { settingsRepository.setFakeRain(on) } }
    fun setFlatSurfaces(on: Boolean) { viewModelScope.launch { settingsRepository.setFlatSurfaces(on) } }
    fun setFocusEnd(minutes: Int) { viewModelScope.launch { settingsRepository.setFocusEnd(minutes) } }
    fun setFocusModeEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setFocusModeEnabled(enabled) } }
    fun setFocusStart(minutes: Int) { viewModelScope.launch { settingsRepository.setFocusStart(minutes) } }
    fun setFolderAnimation(anim: FolderAnimation) { viewModelScope.launch { settingsRepository.setFolderAnimation(anim) } }
    fun setFolderSwipe(direction: String, a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setFolderSwipe(direction, a, app) } }
    fun setFontChoice(choice: FontChoice) { viewModelScope.launch { settingsRepository.setFontChoice(choice) } }
    fun setFontScale(value: Float) { viewModelScope.launch { settingsRepository.setFontScale(value) } }
    fun setForceStopFracture(on: Boolean) { viewModelScope.launch { settingsRepository.setForceStopFracture(on) } }
    fun setGlassOpacity(v: Float) { viewModelScope.launch { settingsRepository.setGlassOpacity(v) } }
    fun setGravityWell(on: Boolean) { viewModelScope.launch { settingsRepository.setGravityWell(on) } }
    fun setGrayscaleIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setGrayscaleIcons(on) } }
    fun setHomeLabelColor(argb: Long) { viewModelScope.launch { settingsRepository.setHomeLabelColor(argb) } }
    fun setHomeLayoutAppCount(count: Int) { viewModelScope.launch { settingsRepository.setHomeLayoutAppCount(count) } }
    fun setHomeLayoutLocked(on: Boolean) { viewModelScope.launch { settingsRepository.setHomeLayoutLocked(on) } }
    fun setHomeListAlignEnd(on: Boolean) { viewModelScope.launch { settingsRepository.setHomeListAlignEnd(on) } }
    fun setHomeListShowIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setHomeListShowIcons(on) } }
    fun setIconAmbient(v: Float) { viewModelScope.launch { settingsRepository.setIconAmbient(v) } }
    fun setIconBackdrop(b: IconBackdrop) { viewModelScope.launch { settingsRepository.setIconBackdrop(b) } }
    fun setIconFxEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setIconFxEnabled(on) } }
    fun setIconGloss(v: Float) { viewModelScope.launch { settingsRepository.setIconGloss(v) } }
    fun setIconLightAngle(v: Float) { viewModelScope.launch { settingsRepository.setIconLightAngle(v) } }
    fun setIconPadding(v: Float) { viewModelScope.launch { settingsRepository.setIconPadding(v) } }
    fun setIconRainOnApply(on: Boolean) { viewModelScope.launch { settingsRepository.setIconRainOnApply(on) } }
    fun setIconRim(v: Float) { viewModelScope.launch { settingsRepository.setIconRim(v) } }
    fun setIconScale(value: Float) { viewModelScope.launch { settingsRepository.setIconScale(value) } }
    fun setIconShape(shape: IconShape) { viewModelScope.launch { settingsRepository.setIconShape(shape) } }
    fun setIconTiltX(v: Float) { viewModelScope.launch { settingsRepository.setIconTiltX(v) } }
    fun setIconTiltY(v: Float) { viewModelScope.launch { settingsRepository.setIconTiltY(v) } }
    fun setIconVignette(v: Float) { viewModelScope.launch { settingsRepository.setIconVignette(v) } }
    fun setIdleShimmer(on: Boolean) { viewModelScope.launch { settingsRepository.setIdleShimmer(on) } }
    fun setImmersiveMode(on: Boolean) { viewModelScope.launch { settingsRepository.setImmersiveMode(on) } }
    fun setInfiniteScroll(on: Boolean) { viewModelScope.launch { settingsRepository.setInfiniteScroll(on) } }
    fun setIslandAnimation(anim: IslandAnimation) { viewModelScope.launch { settingsRepository.setIslandAnimation(anim) } }
    fun setIslandAutoHide(on: Boolean) { viewModelScope.launch { settingsRepository.setIslandAutoHide(on) } }
    fun setIslandFrosted(on: Boolean) { viewModelScope.launch { settingsRepository.setIslandFrosted(on) } }
    fun setIslandHeightScale(value: Float) { viewModelScope.launch { settingsRepository.setIslandHeightScale(value) } }
    fun setIslandNotchMode(on: Boolean) { viewModelScope.launch { settingsRepository.setIslandNotchMode(on) } }
    fun setIslandOffsetX(value: Float) { viewModelScope.launch { settingsRepository.setIslandOffsetX(value) } }
    fun setIslandOffsetY(value: Float) { viewModelScope.launch { settingsRepository.setIslandOffsetY(value) } }
    fun setIslandScale(value: Float) { viewModelScope.launch { settingsRepository.setIslandScale(value) } }
    fun setIslandWidthScale(value: Float) { viewModelScope.launch { settingsRepository.setIslandWidthScale(value) } }
    fun setKoreIconStyle(style: KoreIconStyle) { viewModelScope.launch { settingsRepository.setKoreIconStyle(style) } }
    fun setLabelPosition(position: LabelPosition) { viewModelScope.launch { settingsRepository.setLabelPosition(position) } }
    fun setLiquidGlass(on: Boolean) { viewModelScope.launch { settingsRepository.setLiquidGlass(on) } }
    fun setLiquidGlassBlur(value: Float) { viewModelScope.launch { settingsRepository.setLiquidGlassBlur(value) } }
    fun setLiquidGlassReflection(value: Float) { viewModelScope.launch { settingsRepository.setLiquidGlassReflection(value) } }
    fun setLiquidGlassTint(value: Float) { viewModelScope.launch { settingsRepository.setLiquidGlassTint(value) } }
    fun setLiquidIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setLiquidIcons(on) } }
    fun setLockWidgets(on: Boolean) { viewModelScope.launch { settingsRepository.setLockWidgets(on) } }
    fun setNeonDragTrail(on: Boolean) { viewModelScope.launch { settingsRepository.setNeonDragTrail(on) } }
    fun setNewAppsToHome(on: Boolean) { viewModelScope.launch { settingsRepository.setNewAppsToHome(on) } }
    fun setNoctaviaCardApps(keys: List<String>) { viewModelScope.launch { settingsRepository.setNoctaviaCardApps(keys) } }
    fun setNotchTap(action: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setNotchTap(action, app) } }
    fun setPageDotsHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setPageDotsHidden(on) } }
    fun setPageTransition(transition: PageTransition) { viewModelScope.launch { settingsRepository.setPageTransition(transition) } }
    fun setPerformanceMode(mode: PerformanceMode) { viewModelScope.launch { settingsRepository.setPerformanceMode(mode) } }
    fun setPreferredMusicApp(pkg: String) { viewModelScope.launch { settingsRepository.setPreferredMusicApp(pkg) } }
    fun setProfileLocation(value: String) { viewModelScope.launch { settingsRepository.setProfileLocation(value) } }
    fun setProfileName(value: String) { viewModelScope.launch { settingsRepository.setProfileName(value) } }
    fun setProfileSubtitle(value: String) { viewModelScope.launch { settingsRepository.setProfileSubtitle(value) } }
    fun setQuantumTunnel(on: Boolean) { viewModelScope.launch { settingsRepository.setQuantumTunnel(on) } }
    fun setRainEffect(on: Boolean) { viewModelScope.launch { settingsRepository.setRainEffect(on) } }
    fun setRemovalAnimation(anim: RemovalAnimation) { viewModelScope.launch { settingsRepository.setRemovalAnimation(anim) } }
    fun setScheduleDarkEnd(hour: Int) { viewModelScope.launch { settingsRepository.setScheduleDarkEnd(hour) } }
    fun setScheduleDarkStart(hour: Int) { viewModelScope.launch { settingsRepository.setScheduleDarkStart(hour) } }
    fun setSearchBarPosition(position: SearchBarPosition) { viewModelScope.launch { settingsRepository.setSearchBarPosition(position) } }
    fun setSearchIconHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setSearchIconHidden(on) } }
    fun setShowLabels(show: Boolean) { viewModelScope.launch { settingsRepository.setShowLabels(show) } }
    fun setStatusBarBackground(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarBackground(on) } }
    fun setStatusBarBackgroundOpacity(value: Float) { viewModelScope.launch { settingsRepository.setStatusBarBackgroundOpacity(value) } }
    fun setStatusBarBatteryStyle(style: StatusBarBatteryStyle) { viewModelScope.launch { settingsRepository.setStatusBarBatteryStyle(style) } }
    fun setStatusBarEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarEnabled(on) } }
    fun setStatusBarNotificationStyle(style: StatusBarNotificationStyle) { viewModelScope.launch { settingsRepository.setStatusBarNotificationStyle(style) } }
    fun setStatusBarScale(scale: Float) { viewModelScope.launch { settingsRepository.setStatusBarScale(scale) } }
    fun setStatusBarShowBatteryPercent(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowBatteryPercent(on) } }
    fun setStatusBarShowCellular(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowCellular(on) } }
    fun setStatusBarShowDate(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowDate(on) } }
    fun setStatusBarShowNotifications(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowNotifications(on) } }
    fun setStatusBarShowSeconds(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowSeconds(on) } }
    fun setStatusBarShowWifi(on: Boolean) { viewModelScope.launch { settingsRepository.setStatusBarShowWifi(on) } }
    fun setSwapAnimation(anim: SwapAnimation) { viewModelScope.launch { settingsRepository.setSwapAnimation(anim) } }
    fun setSwipeDownSensitivity(value: Float) { viewModelScope.launch { settingsRepository.setSwipeDownSensitivity(value) } }
    fun setTapSeismicWave(on: Boolean) { viewModelScope.launch { settingsRepository.setTapSeismicWave(on) } }
    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { settingsRepository.setThemeMode(mode) } }
    fun setThemedIconColor(argb: Long) { viewModelScope.launch { settingsRepository.setThemedIconColor(argb) } }
    fun setThemedIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setThemedIcons(on) } }
    fun setThreeFingerHold(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setThreeFingerHold(a, app) } }
    fun setThreeFingerSwipe(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setThreeFingerSwipe(a, app) } }
    fun setTwoFingerHold(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setTwoFingerHold(a, app) } }
    fun setTwoFingerSwipe(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setTwoFingerSwipe(a, app) } }
    fun setUnusedDust(on: Boolean) { viewModelScope.launch { settingsRepository.setUnusedDust(on) } }
    fun setWallpaperBreathing(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperBreathing(on) } }
    fun setWallpaperParallax(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperParallax(on) } }
    fun setWallpaperUnlockZoom(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperUnlockZoom(on) } }
    fun setWallpaperZoom(v: Float) { viewModelScope.launch { settingsRepository.setWallpaperZoom(v) } }
    fun setWeatherIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setWeatherIcons(on) } }
    fun setWidgetBlurEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setWidgetBlurEnabled(on) } }
    fun setWidgetCorner(value: Float) { viewModelScope.launch { settingsRepository.setWidgetCorner(value) } }
    fun setWidgetMonochrome(on: Boolean) { viewModelScope.launch { settingsRepository.setWidgetMonochrome(on) } }
    fun setWidgetOpacity(value: Float) { viewModelScope.launch { settingsRepository.setWidgetOpacity(value) } }
    fun setWidgetShowDetail(on: Boolean) { viewModelScope.launch { settingsRepository.setWidgetShowDetail(on) } }
    fun setWidgetTextColor(argb: Long) { viewModelScope.launch { settingsRepository.setWidgetTextColor(argb) } }
    fun setZenModeEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setZenModeEnabled(enabled) } }
    fun resetIconFx() { viewModelScope.launch { settingsRepository.resetIconFx() } }

    /** Applies a performance preset: its blur style, intensity and mode together. */
    fun setPerformanceChoice(choice: PerformanceChoice) {
        viewModelScope.launch { settingsRepository.applyPerformanceChoice(choice) }
    }

    /** The drawer's first-open banner is shown once; dismissing it stores that it was seen. */
    fun dismissDrawerBanner() {
        viewModelScope.launch { settingsRepository.setDrawerBannerSeen(true) }
    }

    /** Steps the dashboard quote card to its next layout; the card knows three (0, 1, 2). */
    fun cycleQuoteStyle() {
        viewModelScope.launch { settingsRepository.setQuoteStyle((settings.value.quoteStyle + 1) % QUOTE_STYLE_COUNT) }
    }

    /** Stores the avatar photo (null clears it); the extension takes the read grant first. */
    fun setProfileAvatar(uri: Uri?) {
        viewModelScope.launch { storeProfileAvatar(uri) }
    }

    /** Splits the icon size into home and drawer sizes, seeded from the shared one. */
    fun setSeparateIconSizes(on: Boolean) {
        viewModelScope.launch { storeSeparateIconSizes(on) }
    }

    /** Copies a picked TTF/OTF into the app's files and selects it. */
    fun importFont(uri: Uri) {
        viewModelScope.launch { settingsRepository.importFont(uri) }
    }

    /** Copies a picked video into the app's files and makes it the background. */
    fun importVideoBackground(uri: Uri) {
        viewModelScope.launch { settingsRepository.importBackgroundVideo(uri) }
    }

    /** Copies a picked image into the app's files as the drawer's background. */
    fun importDrawerBackground(uri: Uri) {
        viewModelScope.launch { settingsRepository.importDrawerBackgroundImage(uri) }
    }

    /** Forgets which features were discovered or dismissed, so their hints show again. */
    fun resetHints() {
        viewModelScope.launch { app.featureDiscoveryRepository.resetAll() }
    }
}
