package com.elmedor.korelauncher.ui

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetProviderInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppPair
import com.elmedor.korelauncher.data.AppShortcut
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.data.DrawerTab
import com.elmedor.korelauncher.data.FreePage
import com.elmedor.korelauncher.data.FreeSticker
import com.elmedor.korelauncher.data.FreeTransform
import com.elmedor.korelauncher.data.HomeItemPosition
import com.elmedor.korelauncher.data.LauncherImportReport
import com.elmedor.korelauncher.data.discovery.DiscoverySignal
import com.elmedor.korelauncher.data.discovery.DiscoveryState
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.discovery.Suggestion
import com.elmedor.korelauncher.data.icons.IconPackInfo
import com.elmedor.korelauncher.data.intelligence.AppClassifier
import com.elmedor.korelauncher.data.icons.IconPackManager
import com.elmedor.korelauncher.data.lock.AppLockRepository
import com.elmedor.korelauncher.data.lock.AppLockState
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.search.SearchResult
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.AmbientEffect
import com.elmedor.korelauncher.data.settings.AppOpenAnimation
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.data.settings.BlurStyle
import com.elmedor.korelauncher.data.settings.CategoryRailPlacement
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockHourFormat
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.DrawerAnimation
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.DrawerStyle
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.settings.GestureAction
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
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
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.data.theme.ThemeStudioRepository
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.ui.applyImportedThemeResult as applyImportedThemeResultOf
import com.elmedor.korelauncher.ui.deleteImportedThemeFile as deleteImportedThemeFileOf
import com.elmedor.korelauncher.ui.suggestedApps as suggestedAppsOf
import com.elmedor.korelauncher.ui.drawer.DrawerPinnedComparator
import com.elmedor.korelauncher.ui.exportBackupAction as exportBackupActionOf
import com.elmedor.korelauncher.ui.groupHomeAppsIntoFolder as groupIntoNewHomeFolder
import com.elmedor.korelauncher.ui.home.DockItem
import com.elmedor.korelauncher.ui.home.HomePageUi
import com.elmedor.korelauncher.ui.importKoreThemeResult as importKoreThemeResultOf
import com.elmedor.korelauncher.ui.importLauncherBackupFlow as importLauncherBackupFlowOf
import com.elmedor.korelauncher.ui.inspectBackupFlow as inspectBackupFlowOf
import com.elmedor.korelauncher.ui.removeHomeApps as removeHomeAppsFromLayout
import com.elmedor.korelauncher.ui.reorderDockApps as saveDockOrder
import com.elmedor.korelauncher.ui.restoreBackupOk as restoreBackupOkOf
import com.elmedor.korelauncher.ui.setProfileAvatar as storeProfileAvatar
import com.elmedor.korelauncher.ui.setSeparateIconSizes as storeSeparateIconSizes
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val RATE_PROMPT_MIN_CHANGES = 2

/** How long "Later" puts the rate prompt off. */
private const val RATE_PROMPT_DEFER_DAYS = 3

/**
 * Upstream flows stay active for 60 s after the last subscriber leaves.
 */
internal val UiFlowSharing = SharingStarted.WhileSubscribed(stopTimeoutMillis = 60_000)

internal const val THEME_REVERT_WINDOW_MS = 5 * 60_000L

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

    // ── themes and backup ──

    internal val appRepository get() = app.appRepository

    /** Saved Theme Studio documents; KoreApp holds none, so the model keeps its own. */
    internal val themeStudioRepository = ThemeStudioRepository(application)

    /** The studio document behind the active theme id ("imported:<id>"), or null for a preset. */
    internal val _activeStudioTheme = MutableStateFlow<ThemeDocument?>(null)
    val activeStudioTheme: StateFlow<ThemeDocument?> = _activeStudioTheme.asStateFlow()

    /** What the last theme change replaced, for the screen's undo; dropped after five minutes. */
    internal val _themeRevert = MutableStateFlow<ThemeRevertPoint?>(null)
    val themeRevert: StateFlow<ThemeRevertPoint?> = _themeRevert.asStateFlow()

    private val _importedThemes = MutableStateFlow<List<ImportedTheme>>(emptyList())

    /** The imported theme files, newest first. */
    val importedThemes: StateFlow<List<ImportedTheme>> = _importedThemes.asStateFlow()

    // ── drawer ──

    internal val featureDiscoveryRepository get() = app.featureDiscoveryRepository

    /** Every installed app, with the user's renames applied. */
    internal val launcherApps: StateFlow<List<AppInfo>> =
        combine(appRepository.apps, homeRepository.labelOverrides) { apps, labels -> launcherApps(apps, labels) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch { ThemeIdFlow(settings).collect(ThemeIdCollector(this@LauncherViewModel)) }
        refreshImportedThemes()
    }

    /** Keeps the current theme and background as the revert point and starts its five-minute window. */
    private fun markThemeRevert() {
        val current = settings.value
        val point = ThemeRevertPoint(current.themeId, current.backgroundType, current.backgroundSource)
        _themeRevert.value = point
        viewModelScope.launch { expireThemeRevert(point) }
    }

    /**
     * Applies a built-in theme; a preset's bundled wallpaper also goes to the system lock screen
     * when [target] asks for it. A null target (a preset with no wallpaper to place) counts as BOTH.
     */
    fun applyTheme(preset: ThemePreset, target: WallpaperTarget?) {
        markThemeRevert()
        viewModelScope.launch {
            settingsRepository.applyTheme(preset, target)
            featureDiscoveryRepository.recordThemeApplied()
            val asset = preset.wallpaperAsset
            if (asset != null && preset.forceBackdropColor == null && target != WallpaperTarget.HOME) {
                settingsRepository.applySystemWallpaper("${LauncherSettings.BUILTIN_PREFIX}$asset", target ?: WallpaperTarget.BOTH)
            }
        }
    }

    /** Puts back the theme and background [themeRevert] holds, then forgets it. */
    fun revertTheme() {
        val point = _themeRevert.value ?: return
        _themeRevert.value = null
        viewModelScope.launch {
            if (point.themeId.startsWith("imported:")) {
                applyImportedThemeResultOf(point.themeId.removePrefix("imported:"))
            } else {
                ThemePresets.all.firstOrNull { it.id == point.themeId }
                    ?.let { settingsRepository.applyTheme(it, WallpaperTarget.HOME) }
            }
            when (point.backgroundType) {
                BackgroundType.IMAGE -> settingsRepository.setImageBackground(point.backgroundSource)
                BackgroundType.VIDEO -> settingsRepository.setVideoBackground(point.backgroundSource)
                else -> settingsRepository.setBackgroundType(point.backgroundType)
            }
        }
    }

    /** Imports a theme file (a studio document or a manifest), applies it, and reports success. */
    fun importKoreThemeResult(uri: Uri, onDone: (Boolean) -> Unit = {}) {
        markThemeRevert()
        viewModelScope.launch {
            val (ok, document) = importKoreThemeResultOf(uri)
            if (document != null) _activeStudioTheme.value = document
            refreshImportedThemes()
            onDone(ok)
        }
    }

    /** Applies the imported theme [id] (its file name without ".json"). */
    fun applyImportedThemeResult(id: String, onDone: (Boolean) -> Unit = {}) {
        markThemeRevert()
        viewModelScope.launch {
            val (ok, document) = applyImportedThemeResultOf(id)
            if (document != null) _activeStudioTheme.value = document
            onDone(ok)
        }
    }

    /** Deletes the imported theme file [id] and lists the rest. */
    fun deleteImportedThemeFile(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteImportedThemeFileOf(id)
            refreshImportedThemes()
        }
    }

    /** Reads the imported-theme directory again into [importedThemes]. */
    fun refreshImportedThemes() {
        viewModelScope.launch(Dispatchers.IO) { _importedThemes.value = refreshImportedThemesList() }
    }

    /** Writes a Kore backup (settings, home, files) to [uri]; [onDone] gets whether it worked. */
    fun exportBackupAction(uri: Uri, onDone: (Boolean) -> Unit) {
        viewModelScope.launch { exportBackupActionOf(uri, onDone) }
    }

    /** Reads the backup at [uri] for the restore dialog; null when it isn't a Kore backup. */
    fun inspectBackupFlow(uri: Uri, onDone: (BackupPreview?) -> Unit) {
        viewModelScope.launch { inspectBackupFlowOf(uri, onDone) }
    }

    /**
     * Restores the chosen parts of the backup at [uri]. [onDone] gets whether it worked and whether
     * the restored background's file is missing on this device.
     */
    fun restoreBackupOk(
        uri: Uri,
        includeFiles: Boolean,
        includeSettings: Boolean,
        includeHome: Boolean,
        onDone: (ok: Boolean, wallpaperMissing: Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            val missing = Ref.BooleanRef()
            val ok = withContext(Dispatchers.IO) {
                restoreBackupOkOf(uri, includeFiles, includeSettings, includeHome, missing)
            }
            onDone(ok, missing.element)
        }
    }

    /** Places another launcher's home, dock and hidden apps from its backup at [uri]. */
    fun importLauncherBackupFlow(uri: Uri, onDone: (LauncherImportReport) -> Unit) {
        viewModelScope.launch { importLauncherBackupFlowOf(uri, onDone) }
    }

    private val _searchQuery = MutableStateFlow("")

    /** What the drawer's search field holds. */
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val hiddenKeys: StateFlow<Set<String>> =
        homeRepository.hiddenKeys.stateIn(viewModelScope, UiFlowSharing, emptySet())

    /** The apps the user hid, for the Hidden apps screen. */
    val hiddenApps: StateFlow<List<AppInfo>> =
        combine(launcherApps, hiddenKeys) { apps, hidden -> apps.filter { it.key in hidden }.sortedBy { it.label.lowercase() } }
            .stateIn(viewModelScope, UiFlowSharing, emptyList())

    /**
     * The drawer's list: visible apps in the chosen sort, or those matching the query. Apps pinned
     * to the drawer's top come first while no query is typed (a stable sort keeps the rest in order).
     */
    val appsState: StateFlow<AppsUiState> =
        combine(
            combine(
                launcherApps,
                searchQuery,
                hiddenKeys,
                homeRepository.drawerOrder,
                combine(homeRepository.launchCounts, homeRepository.lastOpened, homeRepository.hourlyCounts) { c, l, h ->
                    drawerUsageSignalsCombine(c, l, h)
                },
            ) { apps, query, hidden, order, signals -> combineAppsState(apps, query, hidden, order, signals) },
            settings,
            homeRepository.drawerPinned,
            searchQuery,
        ) { os, s, pinned, query ->
            @Suppress("UNCHECKED_CAST")
            val state = buildAppsState(os as Array<Any?>, s)
            if (state is AppsUiState.Success && query.isBlank() && pinned.isNotEmpty()) {
                AppsUiState.Success(state.apps.sortedWith(DrawerPinnedComparator(pinned)))
            } else {
                state
            }
        }.stateIn(viewModelScope, UiFlowSharing, AppsUiState.Loading)

    /** The unified search results for the current query (apps, contacts, settings, web, …). */
    @OptIn(ExperimentalCoroutinesApi::class)
    val searchResults: StateFlow<List<SearchResult>> =
        combine(searchQuery, launcherApps, hiddenKeys, homeRepository.focusApps, app.searchEngine.recentSearches) { query, apps, hidden, focus, recents ->
            // Focus mode leaves out of search what it leaves out of the drawer.
            Triple(query, focusFilter(apps.filterNot { it.key in hidden }, focusKeys = focus), recents)
        }.mapLatest { (query, apps, recents) -> app.searchEngine.search(query, apps, recents) }
            .stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The drawer's tabs, in their stored order. */
    val drawerTabs: StateFlow<List<DrawerTab>> =
        homeRepository.drawerTabs.stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The keys pinned to the drawer's top. */
    val drawerPinned: StateFlow<Set<String>> =
        homeRepository.drawerPinned.stateIn(viewModelScope, UiFlowSharing, emptySet())

    /** The app lock state, kept so [verifyMasterSecret] can answer at once. */
    val lockState: StateFlow<AppLockState> =
        app.appLockRepository.state.stateIn(viewModelScope, SharingStarted.Eagerly, AppLockState())

    private val _searchFocus = MutableStateFlow(false)

    /** True once search was asked for (the open-search gesture), until the search field has taken focus. */
    val searchFocusPending: StateFlow<Boolean> = _searchFocus.asStateFlow()

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    /** Asks the drawer's search field to take focus when it shows. */
    fun requestSearchFocus() {
        _searchFocus.value = true
    }

    /** Called by the search field once it has pulled focus. */
    fun consumeSearchFocus() {
        _searchFocus.value = false
    }

    /**
     * Launches [app] from its tile ([sourceBounds] is the launch origin) and counts the launch; a
     * locked app asks for its secret first ([launchWithLock]).
     */
    fun launchApp(app: AppInfo, sourceBounds: Rect? = null) {
        // The tapped icon's bounds, captured by the launch animator, give the open animation.
        val source = launchAnimator.consume()
        launchWithLock(app) {
            appRepository.launchApp(app, sourceBounds ?: source?.bounds, source?.options)
            viewModelScope.launch { homeRepository.recordLaunch(app.key) }
        }
    }

    /** Opens a search result; the query is kept among the recent searches. */
    fun openSearchResult(result: SearchResult) {
        val query = searchQuery.value
        viewModelScope.launch { this@LauncherViewModel.app.searchEngine.recordSearch(query) }
        when (result) {
            // A recent search fills the field again.
            is SearchResult.Recent -> onSearchQueryChange(result.query)
            else -> this.app.searchEngine.execute(result, query, ::launchApp)
        }
    }

    fun uninstallApp(app: AppInfo) = appRepository.requestUninstall(app)

    fun openAppInfo(app: AppInfo) = appRepository.openAppInfo(app)

    fun openUsageSettings(app: AppInfo) = appRepository.openUsageSettings(app)

    suspend fun loadShortcuts(info: AppInfo): List<AppShortcut> = appRepository.getShortcuts(info.packageName)

    fun launchShortcut(shortcut: AppShortcut) = appRepository.startShortcut(shortcut)

    /** Renames [app] in the launcher; a null or blank name restores its own label. */
    fun renameApp(app: AppInfo, name: String?) {
        viewModelScope.launch { homeRepository.setLabelOverride(app.key, name) }
    }

    /** Hides [app] from the drawer and takes it off home. */
    fun hideApp(app: AppInfo) {
        viewModelScope.launch {
            homeRepository.hide(app.key, settings.value.gridColumns, effectiveHomeRows())
            featureDiscoveryRepository.recordSignal(DiscoverySignal.APP_HIDDEN)
        }
    }

    fun unhideApp(app: AppInfo) {
        viewModelScope.launch { homeRepository.unhide(app.key) }
    }

    fun unlockApp(app: AppInfo) {
        viewModelScope.launch { this@LauncherViewModel.app.appLockRepository.unlock(app.key) }
    }

    /** Whether [secret] matches the master credential; false while none is set. */
    fun verifyMasterSecret(secret: String): Boolean =
        lockState.value.master?.let { AppLockRepository.matches(it, secret) } ?: false

    /** Whether opening the Hidden apps screen asks for the master credential. */
    fun setHiddenAppsLocked(locked: Boolean) {
        viewModelScope.launch { app.appLockRepository.setHiddenAppsLocked(locked) }
    }

    fun toggleDrawerPin(app: AppInfo) {
        viewModelScope.launch { homeRepository.toggleDrawerPinned(app.key) }
    }

    fun setDrawerOrder(keys: List<String>) {
        viewModelScope.launch { homeRepository.setDrawerOrder(keys) }
    }

    fun createDrawerTab(name: String, apps: List<String>) {
        viewModelScope.launch { homeRepository.createDrawerTab(name, apps) }
    }

    /** Tabs are addressed by their id, as the repository stores them. */
    fun deleteDrawerTab(id: String) {
        viewModelScope.launch { homeRepository.deleteDrawerTab(id) }
    }

    fun renameDrawerTab(id: String, newName: String) {
        viewModelScope.launch { homeRepository.renameDrawerTab(id, newName) }
    }

    fun setDrawerTabApps(id: String, apps: List<String>) {
        viewModelScope.launch { homeRepository.setDrawerTabApps(id, apps) }
    }

    /** Adds [key] to focus mode's allowed apps, or takes it out. */
    fun toggleFocusApp(key: String) {
        viewModelScope.launch {
            val keys = homeRepository.focusApps.first()
            homeRepository.setFocusApps(if (key in keys) keys - key else keys + key)
        }
    }

    /** Adds [key] to the minimal home's list, or takes it out. */
    fun toggleMinimalApp(key: String) {
        viewModelScope.launch {
            val keys = homeRepository.minimalApps.first()
            homeRepository.setMinimalApps(if (key in keys) keys - key else keys + key)
        }
    }

    fun markFeatureDiscovered(feature: KoreFeature) {
        viewModelScope.launch { featureDiscoveryRepository.markDiscovered(feature) }
    }

    /** Counts a drawer open: a habit signal for the hints, and the haptics prompt's count. */
    fun recordDrawerOpened() {
        viewModelScope.launch {
            featureDiscoveryRepository.recordDrawerOpen()
            settingsRepository.recordDrawerOpen()
        }
    }

    fun noteSuggestionShown(s: Suggestion) {
        viewModelScope.launch { featureDiscoveryRepository.markShown(s.feature) }
    }

    fun dismissSuggestion(s: Suggestion) {
        viewModelScope.launch { featureDiscoveryRepository.markDismissed(s.feature) }
    }

    fun resetHints() {
        viewModelScope.launch { featureDiscoveryRepository.resetAll() }
    }

    // ── home ──

    /** The home pages with their apps, folders, widgets and stacks resolved. */
    val homePages: StateFlow<List<HomePageUi>> = combine(
        launcherApps,
        homeRepository.layout,
        homeRepository.hiddenKeys,
        app.koreWidgetRepository.widgets,
        homeRepository.widgetStacks,
    ) { apps, layout, hidden, widgets, stacks ->
        LauncherViewModelHomePages(apps, layout, hidden, widgets, stacks)
    }.stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The dock's stored keys, kept eagerly so [isInDock] can answer at once. */
    private val dockKeys: StateFlow<List<String>> =
        homeRepository.dockApps.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The dock's apps (the smart dock's most launched ones when it is on). */
    val dockApps: StateFlow<List<AppInfo>> = combine(
        launcherApps,
        dockKeys,
        homeRepository.hiddenKeys,
        homeRepository.launchCounts,
        settings,
    ) { apps, keys, hidden, counts, s -> combineDockApps(apps, keys, hidden, counts, s) }
        .stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The dock's apps and folders in their stored order. */
    val dockItems: StateFlow<List<DockItem>> = combine(
        combine(launcherApps, dockKeys, homeRepository.dockFolders, ::dockItemsSource),
        homeRepository.hiddenKeys,
        homeRepository.launchCounts,
        settings,
    ) { data, hidden, counts, s -> combineDockItems(data, hidden, counts, s) }
        .stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The Widget Studio widgets, for the home's widget cells and picker. */
    val koreWidgets: StateFlow<List<KoreWidget>> =
        app.koreWidgetRepository.widgets.stateIn(viewModelScope, UiFlowSharing, emptyList())

    private val homeColumns: Int get() = settings.value.gridColumns

    init {
        // Newly installed apps go onto home when the settings ask for it.
        viewModelScope.launch { app.appRepository.packageAddedKeys.collect(NewAppPinCollector(this@LauncherViewModel)) }
        // The one-time preference migrations, then, once the apps have loaded, the first run's app
        // shelf and clock widget (each runs once; a home with a layout gets no shelf). Off the main
        // thread, where the stores run their edits.
        viewModelScope.launch(Dispatchers.IO) {
            with(settingsRepository) {
                migrateV31VisualDefaults()
                migrateV37AppearanceDefaults()
                migrateV38IconMetrics()
                migrateMorphDrawerDefault()
                migratePixelDrawerDefaultOn()
            }
            val apps = appRepository.apps.first { migrateClockInstalledCheck(it) }
            val s = settingsRepository.settings.first()
            homeRepository.migrateDefaultClockToWidget(!s.clockHidden, s.gridColumns, s.gridRows, apps.map { it.key })
                ?.let(::requestScrollToPage)
        }
    }


    fun addHomePage() {
        viewModelScope.launch { homeRepository.addPage() }
    }

    fun removeHomePage(id: String) {
        viewModelScope.launch { homeRepository.removePage(id) }
    }

    fun moveHomePage(from: Int, to: Int) {
        viewModelScope.launch { homeRepository.movePage(from, to) }
    }

    fun moveItemToPage(id: String, toPageIndex: Int) {
        viewModelScope.launch { homeRepository.moveItemToPage(id, toPageIndex, homeColumns, effectiveHomeRows()) }
    }

    /** The repository finds the item by its key, so the origin cell is not needed there. */
    fun moveHomeItem(itemId: String, pageIdx: Int, fromRow: Int, fromCol: Int, toRow: Int, toCol: Int) {
        viewModelScope.launch {
            homeRepository.moveItem(itemId, pageIdx, toCol, toRow, homeColumns, effectiveHomeRows())
        }
    }

    fun setPageItems(pageId: String, positions: List<HomeItemPosition>) {
        viewModelScope.launch { homeRepository.setPageItems(pageId, positions, homeColumns, effectiveHomeRows()) }
    }

    /** The page the user is on; an externally pinned widget lands there first. */
    fun setCurrentHomePage(page: Int) {
        app.currentHomePageIndex = page
    }

    fun pinApp(info: AppInfo) {
        viewModelScope.launch { homeRepository.pin(info.key, homeColumns, effectiveHomeRows()) }
    }

    fun removeFromHome(info: AppInfo) {
        viewModelScope.launch { homeRepository.removeItem(info.key, homeColumns, effectiveHomeRows()) }
    }

    fun removeHomeApps(appKeys: List<String>) {
        viewModelScope.launch { removeHomeAppsFromLayout(appKeys) }
    }




    fun isInDock(key: String): Boolean = key in dockKeys.value

    fun toggleDock(info: AppInfo) {
        val inDock = isInDock(info.key)
        viewModelScope.launch {
            if (inDock) homeRepository.removeFromDock(info.key) else homeRepository.addToDock(info.key)
            featureDiscoveryRepository.recordSignal(DiscoverySignal.DOCK_CHANGED)
        }
    }

    fun reorderDockApps(keys: List<String>) {
        viewModelScope.launch { saveDockOrder(keys) }
    }

    fun createDockFolder(keys: List<String>) {
        viewModelScope.launch { saveDockFolder(keys) }
    }

    fun renameDockFolder(folderId: String, name: String) {
        viewModelScope.launch { homeRepository.renameDockFolder(folderId, name) }
    }

    fun removeDockFolder(folderId: String) {
        viewModelScope.launch { homeRepository.removeDockFolder(folderId) }
    }

    fun addAppToDockFolder(folderId: String, appId: String) {
        viewModelScope.launch { homeRepository.addAppToDockFolder(folderId, appId) }
    }

    fun removeAppFromDockFolder(folderId: String, appId: String) {
        viewModelScope.launch { homeRepository.removeAppFromDockFolder(folderId, appId) }
    }

    fun renameFolder(folderId: String, name: String) {
        viewModelScope.launch { homeRepository.renameFolder(folderId, name) }
    }

    fun deleteFolder(folderId: String) {
        viewModelScope.launch { homeRepository.deleteFolder(folderId, homeColumns, effectiveHomeRows()) }
    }

    fun removeFromFolder(folderId: String, appId: String) {
        viewModelScope.launch { homeRepository.removeFromFolder(folderId, appId, homeColumns, effectiveHomeRows()) }
    }

    /** [columns] and [rows] are the folder's new span. */
    fun resizeFolder(folderId: String, columns: Int, rows: Int) {
        val gridRows = effectiveHomeRows()
        viewModelScope.launch {
            homeRepository.resizeFolder(folderId, columns, rows, homeColumns, gridRows, gridRows)
        }
    }

    fun setFolderColorFor(folderId: String, color: FolderColor) {
        viewModelScope.launch { homeRepository.setFolderColor(folderId, color.name) }
    }

    /** Copies the picked image into the app's files first, since the picker's grant does not last. */
    fun setFolderImage(folderId: String, image: Uri) {
        viewModelScope.launch {
            val path = withContext(Dispatchers.IO) { folderImagePath(folderId, image) } ?: return@launch
            homeRepository.setFolderImage(folderId, path)
        }
    }

    /** A blank image is stored as none, which brings back the folder's app previews. */
    fun clearFolderImage(folderId: String) {
        viewModelScope.launch { homeRepository.setFolderImage(folderId, "") }
    }

    fun groupHomeAppsIntoFolder(appKeys: List<String>) {
        viewModelScope.launch { groupIntoNewHomeFolder(appKeys) }
    }

    fun addKoreWidgetToHome(widget: KoreWidget) {
        val rows = effectiveHomeRows()
        viewModelScope.launch {
            homeRepository.addKoreWidget(
                widget.id, widget.spanX, widget.spanY, homeColumns, rows, app.currentHomePageIndex, rows,
            )
            featureDiscoveryRepository.recordSignal(DiscoverySignal.WIDGET_ADDED)
        }
    }

    fun removeKoreWidgetFromHome(widgetId: String) {
        viewModelScope.launch { homeRepository.removeKoreWidget(widgetId, homeColumns, effectiveHomeRows()) }
    }

    /** The catalog hands over the widget's span in [col] x [row] cells. */
    fun addNativeWidgetToHome(component: String, col: Int, row: Int) {
        val rows = effectiveHomeRows()
        viewModelScope.launch {
            homeRepository.addNativeWidget(component, col, row, homeColumns, rows, app.currentHomePageIndex, rows)
            featureDiscoveryRepository.recordSignal(DiscoverySignal.WIDGET_ADDED)
        }
    }

    fun removeNativeWidgetFromHome(slotId: String) {
        viewModelScope.launch { homeRepository.removeNativeWidget(slotId, homeColumns, effectiveHomeRows()) }
    }

    /** Takes a system widget off home and frees its id in the widget host. */
    fun removeWidget(widgetId: Int) {
        viewModelScope.launch {
            homeRepository.removeWidget(widgetId, homeColumns, effectiveHomeRows())
            deleteWidgetId(widgetId)
        }
    }

    fun stackWidgets(sourceSlotId: String, targetSlotId: String) {
        viewModelScope.launch {
            homeRepository.stackWidgets(sourceSlotId, targetSlotId, homeColumns, effectiveHomeRows())
        }
    }

    fun setStackActive(stackId: String, activeIndex: Int) {
        viewModelScope.launch { homeRepository.setStackActive(stackId, activeIndex) }
    }

    fun removeFromStack(stackId: String, slotId: String) {
        viewModelScope.launch { homeRepository.removeFromStack(stackId, slotId, homeColumns, effectiveHomeRows()) }
    }

    // ── system ──

    /** Turns the torch over through the island's controller, which follows the camera's torch state. */
    fun toggleTorch() {
        val island = app.dynamicIslandController
        island.setTorch(!island.torchOn)
    }

    // ── lock, focus, pairs, hints ──

    /** The lock store, cached so the unlock screen can check a secret at once. */
    val appLockState: StateFlow<AppLockState> =
        app.appLockRepository.state.stateIn(viewModelScope, SharingStarted.Eagerly, AppLockState())

    private val _lockRequest = MutableStateFlow<AppInfo?>(null)

    /** The app whose lock the user asked to set (app menu → Lock), until the root's lock flow ends. */
    val lockRequest: StateFlow<AppInfo?> = _lockRequest.asStateFlow()

    /** Starts the lock flow for [app]: the root asks for the lock to use. */
    fun requestLockApp(app: AppInfo) {
        _lockRequest.value = app
    }

    fun consumeLockRequest() {
        _lockRequest.value = null
    }

    /** Locks [app] with the master lock. */
    fun lockAppWithMaster(app: AppInfo) {
        viewModelScope.launch { this@LauncherViewModel.app.appLockRepository.lockWithMaster(app.key) }
    }

    /** Locks [app] with a credential of its own. */
    fun lockAppWithCustom(app: AppInfo, type: LockType, secret: String) {
        viewModelScope.launch { this@LauncherViewModel.app.appLockRepository.lockWithCustom(app.key, type, secret) }
    }

    /** The first lock set becomes the master lock, and [app] is locked with it. */
    fun setMasterAndLock(app: AppInfo, type: LockType, secret: String) {
        viewModelScope.launch {
            val repository = this@LauncherViewModel.app.appLockRepository
            repository.setMaster(type, secret)
            repository.lockWithMaster(app.key)
        }
    }

    /** Whether [secret] opens [app]: its own credential, or the master one it uses. */
    fun verifyAppSecret(app: AppInfo, secret: String): Boolean =
        appLockState.value.credentialFor(app.key)?.let { AppLockRepository.matches(it, secret) } ?: false

    private val _pendingUnlock = MutableStateFlow<PendingUnlock?>(null)

    /** A locked app waiting for its secret before it launches; the root shows the unlock screen. */
    val pendingUnlock: StateFlow<PendingUnlock?> = _pendingUnlock.asStateFlow()

    /**
     * Runs [launch] for [app] at once, or, when the app is locked, after the unlock screen has
     * accepted its secret. Every surface that launches an app goes through here.
     */
    fun launchWithLock(app: AppInfo, launch: () -> Unit = { appRepository.launchApp(app) }) {
        if (appLockState.value.credentialFor(app.key) == null) launch() else _pendingUnlock.value = PendingUnlock(app, launch)
    }

    /** The unlock screen accepted the secret: the app launches. */
    fun completeUnlock() {
        val pending = _pendingUnlock.value ?: return
        _pendingUnlock.value = null
        pending.launch()
    }

    fun cancelUnlock() {
        _pendingUnlock.value = null
    }

    /** The apps allowed while focus mode is on. */
    val focusApps: StateFlow<Set<String>> =
        homeRepository.focusApps.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    fun setFocusModeEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setFocusModeEnabled(enabled) }
    }

    fun setFocusStart(minutes: Int) {
        viewModelScope.launch { settingsRepository.setFocusStart(minutes) }
    }

    fun setFocusEnd(minutes: Int) {
        viewModelScope.launch { settingsRepository.setFocusEnd(minutes) }
    }

    /** Whether focus mode is on and [minuteOfDay] falls in its window. */
    fun isFocusActive(minuteOfDay: Int = currentMinuteOfDay()): Boolean =
        settings.value.let { focusActive(it.focusModeEnabled, it.focusStartMinutes, it.focusEndMinutes, minuteOfDay) }

    /** [apps] as the drawer and home show them: only the [focusKeys] apps while focus is active. */
    fun focusFilter(apps: List<AppInfo>, minuteOfDay: Int = currentMinuteOfDay(), focusKeys: Set<String> = focusApps.value): List<AppInfo> =
        if (isFocusActive(minuteOfDay)) apps.filter { it.key in focusKeys } else apps

    /** The stored app pairs. */
    val appPairs: StateFlow<List<AppPair>> =
        app.appPairsRepository.pairs.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun addAppPair(first: AppInfo, second: AppInfo) {
        viewModelScope.launch { app.appPairsRepository.addPair(first.key, second.key) }
    }

    /** Opens both apps side by side; a lock on either asks for its secret first. */
    fun launchAppPair(first: AppInfo, second: AppInfo) {
        launchWithLock(first) { launchWithLock(second) { appRepository.launchPair(first, second) } }
    }

    fun removeAppPair(id: String) {
        viewModelScope.launch { app.appPairsRepository.removePair(id) }
    }

    /** What the hints know so far; null until first read. */
    val discoveryState: StateFlow<DiscoveryState?> =
        featureDiscoveryRepository.state.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch { featureDiscoveryRepository.ensureStarted() }
    }

    fun recordDiscoverySignal(signal: DiscoverySignal) {
        viewModelScope.launch { featureDiscoveryRepository.recordSignal(signal) }
    }

    /** The user acted on the hint: its feature counts as discovered. */
    fun acceptSuggestion(s: Suggestion) {
        viewModelScope.launch { featureDiscoveryRepository.markAccepted(s.feature) }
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
    fun setBadgeStyle(style: BadgeStyle) { viewModelScope.launch { settingsRepository.setBadgeStyle(style) } }
    fun setBentoMode(on: Boolean) { viewModelScope.launch { settingsRepository.setBentoMode(on) } }
    fun setBlurIntensity(v: Float) { viewModelScope.launch { settingsRepository.setBlurIntensity(v) } }
    fun setBlurScrollEdges(on: Boolean) { viewModelScope.launch { settingsRepository.setBlurScrollEdges(on) } }
    fun setBlurStyle(style: BlurStyle) { viewModelScope.launch { settingsRepository.setBlurStyle(style) } }
    fun setCategoryRail(p: CategoryRailPlacement) { viewModelScope.launch { settingsRepository.setCategoryRail(p) } }
    fun setClockFirstPageOnly(on: Boolean) { viewModelScope.launch { settingsRepository.setClockFirstPageOnly(on) } }
    fun setClockHourFormat(format: ClockHourFormat) { viewModelScope.launch { settingsRepository.setClockHourFormat(format) } }
    fun setClockScale(scale: Float) { viewModelScope.launch { settingsRepository.setClockScale(scale) } }
    fun setClockSize(size: ClockSize) { viewModelScope.launch { settingsRepository.setClockSize(size) } }
    fun setConstellationIdle(on: Boolean) { viewModelScope.launch { settingsRepository.setConstellationIdle(on) } }
    fun setControlCenterEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setControlCenterEnabled(on) } }
    fun setControlCenterGesture(g: ControlCenterGesture) { viewModelScope.launch { settingsRepository.setControlCenterGesture(g) } }
    fun setCoreIntelligence(on: Boolean) { viewModelScope.launch { settingsRepository.setCoreIntelligence(on) } }
    fun setDashCard(id: String, enabled: Boolean) { viewModelScope.launch { settingsRepository.setDashCard(id, enabled) } }
    fun setDashboardEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDashboardEnabled(enabled) } }
    fun setDockCorner(value: Float) { viewModelScope.launch { settingsRepository.setDockCorner(value) } }
    fun setDockEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setDockEnabled(on) } }
    fun setDockHeightScale(value: Float) { viewModelScope.launch { settingsRepository.setDockHeightScale(value) } }
    fun setDockHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setDockHidden(on) } }
    fun setDockLabelsHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setDockLabelsHidden(on) } }
    fun setDockMagnify(on: Boolean) { viewModelScope.launch { settingsRepository.setDockMagnify(on) } }
    fun setDockOffsetX(value: Float) { viewModelScope.launch { settingsRepository.setDockOffsetX(value) } }
    fun setDockOffsetY(value: Float) { viewModelScope.launch { settingsRepository.setDockOffsetY(value) } }
    fun setDockOpacity(value: Float) { viewModelScope.launch { settingsRepository.setDockOpacity(value) } }
    fun setDockTabs(on: Boolean) { viewModelScope.launch { settingsRepository.setDockTabs(on) } }
    fun setDockWidthScale(value: Float) { viewModelScope.launch { settingsRepository.setDockWidthScale(value) } }
    fun setDoubleTapAction(a: DoubleTapAction) { viewModelScope.launch { settingsRepository.setDoubleTapAction(a) } }
    fun setDrawerAnimation(a: DrawerAnimation) { viewModelScope.launch { settingsRepository.setDrawerAnimation(a) } }
    fun setDrawerBackgroundColor(argb: Long) { viewModelScope.launch { settingsRepository.setDrawerBackgroundColor(argb) } }
    fun setDrawerBackgroundMode(m: DrawerBackgroundMode) { viewModelScope.launch { settingsRepository.setDrawerBackgroundMode(m) } }
    fun setDrawerBlur(v: Float) { viewModelScope.launch { settingsRepository.setDrawerBlur(v) } }
    fun setDrawerDepthLayers(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerDepthLayers(on) } }

    /**
     * Turns the app drawer on or off. Off makes the home drawerless: every app not hidden is placed
     * on home; on again brings back the home as it was before.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setDrawerEnabled(enabled)
            val hidden = homeRepository.hiddenKeys.first()
            val keys = launcherApps.value.map { it.key }.filterNot { it in hidden }
            homeRepository.setDrawerless(!enabled, keys, homeColumns, effectiveHomeRows())
        }
    }
    fun setDrawerHaptics(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerHaptics(on) } }
    fun setDrawerLabelColor(argb: Long) { viewModelScope.launch { settingsRepository.setDrawerLabelColor(argb) } }
    fun setDrawerScrollMode(mode: DrawerScrollMode) { viewModelScope.launch { settingsRepository.setDrawerScrollMode(mode) } }
    fun setDrawerSort(s: DrawerSort) { viewModelScope.launch { settingsRepository.setDrawerSort(s) } }
    fun setDrawerStyle(style: DrawerStyle) { viewModelScope.launch { settingsRepository.setDrawerStyle(style) } }
    fun setDrawerTabSlam(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerTabSlam(on) } }
    fun setDrawerTabsEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerTabsEnabled(on) } }
    fun setDrawerViewMode(m: DrawerViewMode) { viewModelScope.launch { settingsRepository.setDrawerViewMode(m) } }
    fun setDrawerWake(on: Boolean) { viewModelScope.launch { settingsRepository.setDrawerWake(on) } }
    fun setDynamicColor(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDynamicColor(enabled) } }
    fun setDynamicIslandEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setDynamicIslandEnabled(enabled) } }
    fun setFadeDrawerOpen(on: Boolean) { viewModelScope.launch { settingsRepository.setFadeDrawerOpen(on) } }
    fun setFakeRain(on: Boolean) { viewModelScope.launch { settingsRepository.setFakeRain(on) } }
    fun setFlatSurfaces(on: Boolean) { viewModelScope.launch { settingsRepository.setFlatSurfaces(on) } }
    fun setFolderAnimation(anim: FolderAnimation) { viewModelScope.launch { settingsRepository.setFolderAnimation(anim) } }
    fun setFolderOpenStyle(style: FolderOpenStyle) { viewModelScope.launch { settingsRepository.setFolderOpenStyle(style) } }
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
    fun setNativeClockRemoveBackground(on: Boolean) { viewModelScope.launch { settingsRepository.setNativeClockRemoveBackground(on) } }
    fun setNativeClockScale(value: Float) { viewModelScope.launch { settingsRepository.setNativeClockScale(value) } }
    fun setNeonDragTrail(on: Boolean) { viewModelScope.launch { settingsRepository.setNeonDragTrail(on) } }
    fun setNewAppsToHome(on: Boolean) { viewModelScope.launch { settingsRepository.setNewAppsToHome(on) } }
    fun setNoctaviaCardApps(keys: List<String>) { viewModelScope.launch { settingsRepository.setNoctaviaCardApps(keys) } }
    fun setNotchTap(action: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setNotchTap(action, app) } }
    fun setPageDotsHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setPageDotsHidden(on) } }
    fun setPageTransition(transition: PageTransition) { viewModelScope.launch { settingsRepository.setPageTransition(transition) } }
    fun setPerformanceMode(mode: PerformanceMode) { viewModelScope.launch { settingsRepository.setPerformanceMode(mode) } }
    fun setPixelDrawer(on: Boolean) { viewModelScope.launch { settingsRepository.setPixelDrawer(on) } }
    fun setPixelDrawerLayout(on: Boolean) { viewModelScope.launch { settingsRepository.setPixelDrawerLayout(on) } }
    fun setPreferredMusicApp(pkg: String) { viewModelScope.launch { settingsRepository.setPreferredMusicApp(pkg) } }
    fun setProfileLocation(value: String) { viewModelScope.launch { settingsRepository.setProfileLocation(value) } }
    fun setProfileName(value: String) { viewModelScope.launch { settingsRepository.setProfileName(value) } }
    fun setProfileSubtitle(value: String) { viewModelScope.launch { settingsRepository.setProfileSubtitle(value) } }
    fun setQuantumTunnel(on: Boolean) { viewModelScope.launch { settingsRepository.setQuantumTunnel(on) } }
    fun setRainEffect(on: Boolean) { viewModelScope.launch { settingsRepository.setRainEffect(on) } }
    fun setRemovalAnimation(anim: RemovalAnimation) { viewModelScope.launch { settingsRepository.setRemovalAnimation(anim) } }
    fun setScheduleDarkEnd(hour: Int) { viewModelScope.launch { settingsRepository.setScheduleDarkEnd(hour) } }
    fun setScheduleDarkStart(hour: Int) { viewModelScope.launch { settingsRepository.setScheduleDarkStart(hour) } }
    fun setScrollableDock(on: Boolean) { viewModelScope.launch { settingsRepository.setScrollableDock(on) } }
    fun setSearchBarPosition(position: SearchBarPosition) { viewModelScope.launch { settingsRepository.setSearchBarPosition(position) } }
    fun setSearchIconHidden(on: Boolean) { viewModelScope.launch { settingsRepository.setSearchIconHidden(on) } }
    fun setShowAllAppsButton(on: Boolean) { viewModelScope.launch { settingsRepository.setShowAllAppsButton(on) } }
    fun setShowLabels(show: Boolean) { viewModelScope.launch { settingsRepository.setShowLabels(show) } }
    fun setSmartDock(on: Boolean) { viewModelScope.launch { settingsRepository.setSmartDock(on) } }
    fun setSnapToGrid(on: Boolean) { viewModelScope.launch { settingsRepository.setSnapToGrid(on) } }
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
    fun setSwipeDownArea(value: Float) { viewModelScope.launch { settingsRepository.setSwipeDownArea(value) } }
    fun setSwipeDownEnabled(on: Boolean) { viewModelScope.launch { settingsRepository.setSwipeDownEnabled(on) } }
    fun setSwipeDownSensitivity(value: Float) { viewModelScope.launch { settingsRepository.setSwipeDownSensitivity(value) } }
    fun setTapSeismicWave(on: Boolean) { viewModelScope.launch { settingsRepository.setTapSeismicWave(on) } }
    fun setTerminalHome(on: Boolean) { viewModelScope.launch { settingsRepository.setTerminalHome(on) } }
    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { settingsRepository.setThemeMode(mode) } }
    fun setThemedIconColor(argb: Long) { viewModelScope.launch { settingsRepository.setThemedIconColor(argb) } }
    fun setThemedIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setThemedIcons(on) } }
    fun setThreeFingerHold(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setThreeFingerHold(a, app) } }
    fun setThreeFingerSwipe(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setThreeFingerSwipe(a, app) } }
    fun setTooltipFrosted(on: Boolean) { viewModelScope.launch { settingsRepository.setTooltipFrosted(on) } }
    fun setTwoFingerHold(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setTwoFingerHold(a, app) } }
    fun setTwoFingerSwipe(a: GestureAction, app: String) { viewModelScope.launch { settingsRepository.setTwoFingerSwipe(a, app) } }
    fun setUnusedDust(on: Boolean) { viewModelScope.launch { settingsRepository.setUnusedDust(on) } }
    fun setWallpaperBreathing(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperBreathing(on) } }
    fun setWallpaperParallax(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperParallax(on) } }
    fun setWallpaperUnlockZoom(on: Boolean) { viewModelScope.launch { settingsRepository.setWallpaperUnlockZoom(on) } }
    fun setWallpaperZoom(v: Float) { viewModelScope.launch { settingsRepository.setWallpaperZoom(v) } }
    fun setWeatherIcons(on: Boolean) { viewModelScope.launch { settingsRepository.setWeatherIcons(on) } }
    fun setWidgetBlurEnabled(on: Boolean) {
        viewModelScope.launch {
            settingsRepository.setWidgetBlurEnabled(on)
            if (on) featureDiscoveryRepository.recordSignal(DiscoverySignal.BLUR_ENABLED)
        }
    }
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

    /** Answers the drawer's one-time haptics prompt: haptics on ([keep]) or off, never asked again. */
    fun resolveDrawerHapticPrompt(keep: Boolean) {
        viewModelScope.launch { settingsRepository.resolveDrawerHapticPrompt(keep) }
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
    fun setHomeIconScale(value: Float) { viewModelScope.launch { settingsRepository.setHomeIconScale(value) } }
    fun setDrawerIconScale(value: Float) { viewModelScope.launch { settingsRepository.setDrawerIconScale(value) } }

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

    // ── screens ──

    /** Lists installed icon packs; the manager inside AppRepository is private, so the VM has its own. */
    private val iconPackManager by lazy { IconPackManager(application) }

    init {
        // AppRepository keeps the pack only in memory, so the stored one is applied again at start.
        viewModelScope.launch {
            val pack = settingsRepository.settings.first().iconPackPackage.orEmpty()
            if (pack.isNotBlank()) appRepository.applyIconPack(pack)
        }
    }

    /** Installed icon packs, sorted by label. */
    suspend fun availableIconPacks(): List<IconPackInfo> =
        withContext(Dispatchers.IO) { iconPackManager.availablePacks() }

    /** Stores [packageName] as the icon pack and redraws every icon with it; null or blank = system icons. */
    suspend fun applyIconPack(packageName: String?) {
        val pkg = packageName.orEmpty()
        settingsRepository.setIconPack(pkg)
        appRepository.applyIconPack(pkg)
    }

    /** [apps] drawn with [packageName]'s icons; an app the pack doesn't cover keeps its own. */
    suspend fun previewIconPack(packageName: String, apps: List<AppInfo>): List<AppInfo> =
        withContext(Dispatchers.IO) {
            val pack = iconPackManager.load(packageName) ?: return@withContext apps
            apps.map { app -> pack.iconFor(app.packageName, app.activityName)?.let { app.copy(icon = it) } ?: app }
        }

    /** Warms the themed-icon glyph preview, so the icon style picker draws without a wait. */
    fun ensureKoreIconPreview() {
        viewModelScope.launch { appRepository.previewGlyphMask() }
    }

    /** Copies the picked image to app storage and uses it as [app]'s icon. */
    fun setCustomIcon(app: AppInfo, uri: Uri) {
        viewModelScope.launch {
            val path = withContext(Dispatchers.IO) { readCustomIconPath(this@LauncherViewModel, app, uri) }
                ?: return@launch
            homeRepository.setIconOverride(app.key, path)
            featureDiscoveryRepository.recordSignal(DiscoverySignal.ICON_CHANGED)
        }
    }

    /** Gives [app] its own icon back (a blank path removes the override). */
    fun clearCustomIcon(app: AppInfo) {
        viewModelScope.launch { homeRepository.setIconOverride(app.key, "") }
    }

    // ── widgets (wave 3) ──

    /**
     * Every widget provider on the device, one group per app and profile, apps by label. Read on
     * the caller's thread, like the host's other calls (allocate, bind); a worker thread here was
     * seen to stall the picker under Robolectric.
     */
    suspend fun allWidgetProviders(): List<com.elmedor.korelauncher.ui.home.WidgetAppGroup> =
        widgetGroups(app.appWidgetManager.installedProviders)

    /** The widget providers [packageName] offers in [user]'s profile. */
    suspend fun widgetGroupFor(packageName: String, user: android.os.UserHandle): List<com.elmedor.korelauncher.ui.home.WidgetAppGroup> =
        withContext(Dispatchers.IO) { widgetGroups(app.appWidgetManager.getInstalledProvidersForPackage(packageName, user)) }

    /** True when [packageName] offers at least one widget in any profile. */
    fun appHasWidgets(packageName: String): Boolean =
        app.appWidgetManager.getInstalledProvidersForPackage(packageName, null).isNotEmpty()

    private fun widgetGroups(providers: List<AppWidgetProviderInfo>): List<com.elmedor.korelauncher.ui.home.WidgetAppGroup> {
        val pm = application.packageManager
        val columns = settings.value.gridColumns
        val rows = effectiveHomeRows()
        return providers.groupBy { it.provider.packageName to it.profile }.map { (key, infos) ->
            val (pkg, profile) = key
            val label = runCatching { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() }.getOrDefault(pkg)
            com.elmedor.korelauncher.ui.home.WidgetAppGroup(
                key = "$pkg/${profile.hashCode()}",
                packageName = pkg,
                profile = profile,
                appLabel = label,
                entries = infos.map { info ->
                    val (spanX, spanY) = widgetSpan(info, columns, rows)
                    com.elmedor.korelauncher.ui.home.WidgetEntry(info, info.loadLabel(pm), spanX, spanY)
                },
            )
        }.sortedBy { it.appLabel.lowercase() }
    }

    /**
     * Puts a widget picked in the picker on the current page: a new id bound to [info]'s provider,
     * then the provider's configure activity when it has one, whose result comes back through
     * [completeWidgetConfigure]. Without the right to bind, or with no room, the id is freed again.
     */
    fun pickSystemWidget(activity: Activity, info: AppWidgetProviderInfo) {
        val appWidgetId = allocateWidgetId()
        // A provider in the launcher's own profile binds through the plain form, the same grant.
        val bound = if (info.profile == android.os.Process.myUserHandle()) {
            app.appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider, null)
        } else {
            bindWidgetIfAllowed(appWidgetId, info, null)
        }
        if (!bound) {
            deleteWidgetId(appWidgetId)
            return
        }
        viewModelScope.launch {
            if (addExternallyPinnedWidget(appWidgetId, info) == null) {
                deleteWidgetId(appWidgetId)
            } else if (info.configure != null) {
                configureWidget(activity, appWidgetId)
            }
        }
    }

    // ── themes (wave 3) ──

    /** Saves a Theme Studio [document], makes it the active theme, and tells [onDone] whether it worked. */
    fun saveStudioTheme(document: ThemeDocument, onDone: (Boolean) -> Unit = {}) {
        markThemeRevert()
        viewModelScope.launch { saveStudioThemeAndApply(this@LauncherViewModel, document, onDone) }
    }

    /** Stores a Widget Studio widget; one with the same id is replaced. */
    fun saveKoreWidget(widget: KoreWidget) {
        viewModelScope.launch { app.koreWidgetRepository.save(widget) }
    }

    /** Deletes the Widget Studio widget [id]. */
    fun deleteKoreWidget(id: String) {
        viewModelScope.launch { app.koreWidgetRepository.delete(id) }
    }

    // ── home-edit (wave 3) ──

    /** The dashboard's tasks, soonest first. */
    val dashboardTasks: StateFlow<List<DashboardTask>> =
        app.dashboardRepository.tasks.stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** The dashboard's countdowns. */
    val countdowns: StateFlow<List<Countdown>> =
        app.countdownRepository.countdowns.stateIn(viewModelScope, UiFlowSharing, emptyList())

    fun addDashboardTask(text: String, dueMs: Long?) {
        viewModelScope.launch { app.dashboardRepository.addTask(text, dueMs) }
    }

    fun removeDashboardTask(id: Long) {
        viewModelScope.launch { app.dashboardRepository.removeTask(id) }
    }

    fun addCountdown(title: String, dueMs: Long) {
        viewModelScope.launch { app.countdownRepository.add(title, dueMs) }
    }

    fun removeCountdown(id: String) {
        viewModelScope.launch { app.countdownRepository.remove(id) }
    }

    /** The apps the minimal home shows. */
    val minimalApps: StateFlow<Set<String>> =
        homeRepository.minimalApps.stateIn(viewModelScope, UiFlowSharing, emptySet())

    private val _organizeResult = MutableStateFlow<String?>(null)

    /** The message of the last organize run, until [consumeOrganizeResult] clears it. */
    val organizeResult: StateFlow<String?> = _organizeResult.asStateFlow()

    /**
     * Rebuilds home from the visible apps: a folder a category with two or more apps (named by
     * the category), the rest as loose icons; widgets stay where they are.
     */
    fun organizeAppsIntoFolders() {
        viewModelScope.launch {
            val hidden = homeRepository.hiddenKeys.first()
            val plan = AppClassifier.plan(launcherApps.value.filter { it.key !in hidden })
            val groups = plan.folders.map { (cat, apps) -> application.getString(cat.labelRes) to apps.map { it.key } }
            val loose = (plan.communication + plan.loose).map { it.key }
            _organizeResult.value = runCatching {
                homeRepository.organizeIntoFolders(groups, loose, homeColumns, effectiveHomeRows())
            }.fold(
                onSuccess = {
                    featureDiscoveryRepository.recordSignal(DiscoverySignal.FOLDER_CREATED)
                    application.getString(R.string.intelligence_organized, groups.size)
                },
                onFailure = { application.getString(R.string.intelligence_organize_failed) },
            )
        }
    }

    fun consumeOrganizeResult() {
        _organizeResult.value = null
    }

    fun setHomeLayoutStyle(style: HomeLayoutStyle) {
        viewModelScope.launch { settingsRepository.setHomeLayoutStyle(style) }
    }

    fun notePageEditorOpened() = recordDiscoverySignal(DiscoverySignal.PAGE_EDITOR_OPENED)

    fun recordSettledIn() = recordDiscoverySignal(DiscoverySignal.SETTLED_IN)

    // ── widgets2 (wave 3) ──

    /** Skips to the next track of the active media session. */
    fun nextTrack() = com.elmedor.korelauncher.notif.MediaNowPlaying.skipNext(application)

    /** Plays or pauses the active media session; the widget reads the new state on its next poll. */
    fun toggleMusic() {
        com.elmedor.korelauncher.notif.MediaNowPlaying.togglePlayPause(application)
    }

    /** Opens the music app: the preferred one, else [pkg]. */
    fun openMusicApp(pkg: String?) = com.elmedor.korelauncher.notif.MediaNowPlaying.openMusicApp(application, pkg)

    // ── freelayout (wave 4) ──

    /** Each home page's free layout (icon transforms and stickers), by page id. */
    val freePages: StateFlow<Map<String, FreePage>> =
        app.freeLayoutRepository.pages.stateIn(viewModelScope, UiFlowSharing, emptyMap())

    /** Stores where the free layout puts the item [itemId] of page [pageId]. */
    fun setFreeTransform(pageId: String, itemId: String, t: FreeTransform) {
        viewModelScope.launch { app.freeLayoutRepository.setTransform(pageId, itemId, t) }
    }

    fun updateSticker(pageId: String, sticker: FreeSticker) {
        viewModelScope.launch { app.freeLayoutRepository.updateSticker(pageId, sticker) }
    }

    fun removeSticker(pageId: String, stickerId: String) {
        viewModelScope.launch { app.freeLayoutRepository.removeSticker(pageId, stickerId) }
    }

    /**
     * Copies the picked image into filesDir/stickers and puts it at the centre of page [pageId];
     * a file that can't be copied adds nothing.
     */
    fun addSticker(pageId: String, uri: Uri) {
        viewModelScope.launch {
            val file = withContext(Dispatchers.IO) { StickerFileSaver(this@LauncherViewModel, uri)() } ?: return@launch
            // The file name is unique to the millisecond, so it serves as the sticker's id.
            val sticker = FreeSticker(id = file.substringBeforeLast('.'), file = file, xNorm = 0.5f, yNorm = 0.5f)
            app.freeLayoutRepository.addSticker(pageId, sticker)
        }
    }

    /** The full path of a sticker file saved by [addSticker]. */
    fun stickerPath(file: String): String = java.io.File(application.filesDir, "stickers/$file").path

    // ── rootjobs (wave 4) ──

    /** Holds the tapped icon's bounds until [launchApp] opens it (LocalLaunchAnimator). */
    val launchAnimator = com.elmedor.korelauncher.ui.components.LaunchAnimator()

    /**
     * Whether the own "Rate Kore" dialog is due: the user has changed a few settings, hasn't rated
     * or turned it off, and no "Later" is still running.
     */
    fun ratePromptDue(s: LauncherSettings, now: Long = System.currentTimeMillis()): Boolean =
        !s.ratePromptDone && s.settingsChangeCount >= RATE_PROMPT_MIN_CHANGES && now >= s.ratePromptNextMillis

    /** "Rate now": the prompt never comes back, and Play's review sheet opens over [activity]. */
    fun rateKore(activity: Activity?) {
        viewModelScope.launch { settingsRepository.markRated() }
        activity?.let { com.elmedor.korelauncher.data.PlayReview.request(it) }
    }

    /** "Later": the prompt waits a few days. */
    fun deferRatePrompt() {
        viewModelScope.launch { settingsRepository.deferRatePrompt(RATE_PROMPT_DEFER_DAYS, permanent = false) }
    }

    // ── homeslots (wave 4) ──

    /**
     * Drops [sourceKey] on [targetKey] on the page [pageId]: a folder target takes the app in,
     * any other target becomes a new folder of both at its cell.
     */
    fun mergeIntoFolder(sourceKey: String, targetKey: String, pageId: String) {
        val name = application.getString(com.elmedor.korelauncher.R.string.folder_default_name)
        viewModelScope.launch {
            homeRepository.mergeIntoFolder(sourceKey, targetKey, pageId, homeColumns, effectiveHomeRows(), name)
        }
    }

    /** Gives [info]'s home cell a span of [spanX] x [spanY], keeping its origin. */
    fun resizeApp(info: AppInfo, spanX: Int, spanY: Int) {
        viewModelScope.launch { homeRepository.resizeItem(info.key, spanX, spanY, homeColumns, effectiveHomeRows()) }
    }

    /** Places the widget [key] at [col], [row] with a span of [spanX] x [spanY]. */
    fun resizeWidget(key: String, col: Int, row: Int, spanX: Int, spanY: Int) {
        viewModelScope.launch { homeRepository.setItemBounds(key, col, row, spanX, spanY, homeColumns, effectiveHomeRows()) }
    }

    fun setClockAlignment(align: ClockAlignment) { viewModelScope.launch { settingsRepository.setClockAlignment(align) } }
    fun setClockHidden(hidden: Boolean) { viewModelScope.launch { settingsRepository.setClockHidden(hidden) } }
    fun setClockStyle(style: ClockStyle) { viewModelScope.launch { settingsRepository.setClockStyle(style) } }
    fun setClockShowDate(on: Boolean) { viewModelScope.launch { settingsRepository.setClockShowDate(on) } }
    fun setClockShowBattery(on: Boolean) { viewModelScope.launch { settingsRepository.setClockShowBattery(on) } }
    fun setClockColorFromWallpaper(on: Boolean) { viewModelScope.launch { settingsRepository.setClockColorFromWallpaper(on) } }

    /** How often [packageName] was opened from the launcher, and when last. */
    suspend fun loadAppUsage(packageName: String?): com.elmedor.korelauncher.data.AppUsageInfo =
        homeRepository.appUsage(packageName)

    // ── wmusic (wave 4) ──

    /** What the active media session plays now; null with nothing playing or without access. */
    fun nowPlaying(): com.elmedor.korelauncher.notif.NowPlaying? =
        com.elmedor.korelauncher.notif.MediaNowPlaying.current(application)

    // ── drawerjobs (wave 4) ──

    fun setDrawerLayout(layout: com.elmedor.korelauncher.data.settings.DrawerLayout) {
        viewModelScope.launch { settingsRepository.setDrawerLayout(layout) }
    }

    private val _libraryOrder = MutableStateFlow<List<Int>>(emptyList())

    /**
     * The App Library's group order as the user dragged it, by group title; kept while the
     * launcher runs (no key stores it), so it outlasts the drawer closing.
     */
    val libraryOrder: StateFlow<List<Int>> = _libraryOrder.asStateFlow()

    /** Moves the group [moved] to the place of [target] among the groups [shown], in their order. */
    fun moveLibraryGroup(shown: List<Int>, moved: Int, target: Int) {
        if (moved == target || moved !in shown || target !in shown) return
        _libraryOrder.value = shown.toMutableList().apply { add(indexOf(target), removeAt(indexOf(moved))) }
    }

    /** Forgets the recent searches the drawer's search offers. */
    fun clearRecentSearches() {
        viewModelScope.launch { app.searchEngine.clearRecent() }
    }

    /** Copies the picked image in as the dock's background. */
    fun importDockBackground(uri: Uri) {
        viewModelScope.launch { settingsRepository.importDockBackgroundImage(uri) }
    }

    fun clearDockBackground() {
        viewModelScope.launch { settingsRepository.clearDockBackgroundImage() }
    }

    /** The last few single-setting changes, newest first, each of which [undoChange] reverts. */
    val recentChanges: StateFlow<List<com.elmedor.korelauncher.data.settings.SettingChange>> get() =
        settingsRepository.recentChanges

    fun undoChange(change: com.elmedor.korelauncher.data.settings.SettingChange) {
        viewModelScope.launch { settingsRepository.undoChange(change) }
    }

    // ── homeclock (wave 5) ──

    /**
     * Apps not on home to suggest, eight at most: with Kore Intelligence on, those launched most
     * at this time of day; otherwise by launch count.
     */
    val suggestedApps: StateFlow<List<AppInfo>> = combine(
        launcherApps,
        homeRepository.layout,
        hiddenKeys,
        homeRepository.launchCounts,
        combine(homeRepository.hourlyCounts, settings) { hourly, s -> hourly.takeIf { s.coreIntelligenceEnabled } },
    ) { apps, layout, hidden, counts, hourly ->
        if (hourly != null) {
            intelligentSuggestions(apps.filter { it.key !in hidden }, layout.allKeys, hourly, counts)
        } else {
            suggestedAppsOf(apps, layout, hidden, counts)
        }
    }.stateIn(viewModelScope, UiFlowSharing, emptyList())

    /** Stores the guided tour's step (see KoreTourStep; FINISHED ends it). */
    fun setHomeTourStep(step: Int) {
        viewModelScope.launch { settingsRepository.setHomeTourStep(step) }
    }

    /** Runs an assistant command typed into the launcher's island and returns its reply. */
    suspend fun runPillCommand(q: String): String = com.elmedor.korelauncher.island.runPillCommand(app, q)
}

/** A locked app and the launch its unlock lets through. */
class PendingUnlock(val app: AppInfo, val launch: () -> Unit)

/** The minute of the day now, in local time. */
internal fun currentMinuteOfDay(): Int = java.time.LocalTime.now().let { it.hour * 60 + it.minute }

/**
 * Whether focus mode applies at [minute]: it is on and [minute] is in start..end, a window that
 * may run past midnight; equal ends mean the whole day.
 */
internal fun focusActive(enabled: Boolean, start: Int, end: Int, minute: Int): Boolean = enabled && when {
    start == end -> true
    start < end -> minute in start until end
    else -> minute >= start || minute < end
}
