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
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.LauncherImportReport
import com.elmedor.korelauncher.data.icons.IconPackInfo
import com.elmedor.korelauncher.data.icons.IconPackManager
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.data.theme.ThemeStudioRepository
import com.elmedor.korelauncher.ui.applyImportedThemeResult as applyImportedThemeResultOf
import com.elmedor.korelauncher.ui.deleteImportedThemeFile as deleteImportedThemeFileOf
import com.elmedor.korelauncher.ui.exportBackupAction as exportBackupActionOf
import com.elmedor.korelauncher.ui.importKoreThemeResult as importKoreThemeResultOf
import com.elmedor.korelauncher.ui.importLauncherBackupFlow as importLauncherBackupFlowOf
import com.elmedor.korelauncher.ui.inspectBackupFlow as inspectBackupFlowOf
import com.elmedor.korelauncher.ui.restoreBackupOk as restoreBackupOkOf
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val RATE_PROMPT_MIN_CHANGES = 2

/**
 * Upstream flows stay active for 60 s after the last subscriber leaves.
 */
internal val UiFlowSharing = SharingStarted.WhileSubscribed(stopTimeoutMillis = 60_000)

private const val THEME_REVERT_WINDOW_MS = 5 * 60_000L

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

    /** Every launcher app with the user's label overrides, as the importers resolve them. */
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
        }
    }

    /** Gives [app] its own icon back (a blank path removes the override). */
    fun clearCustomIcon(app: AppInfo) {
        viewModelScope.launch { homeRepository.setIconOverride(app.key, "") }
    }
}
