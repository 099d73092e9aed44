package com.elmedor.korelauncher.ui

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetProviderInfo
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import android.net.Uri
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.HomeItemPosition
import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.ui.home.DockItem
import com.elmedor.korelauncher.ui.home.HomePageUi
import com.elmedor.korelauncher.ui.groupHomeAppsIntoFolder as groupIntoNewHomeFolder
import com.elmedor.korelauncher.ui.removeHomeApps as removeHomeAppsFromLayout
import com.elmedor.korelauncher.ui.reorderDockApps as saveDockOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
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

    // ── home ──

    internal val featureDiscoveryRepository get() = app.featureDiscoveryRepository

    /** Every launchable app, under the label the user gave it where there is one. */
    val launcherApps: StateFlow<List<AppInfo>> =
        combine(app.appRepository.apps, homeRepository.labelOverrides) { apps, overrides ->
            com.elmedor.korelauncher.ui.launcherApps(apps, overrides)
        }.stateIn(viewModelScope, UiFlowSharing, emptyList())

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
    }

    /** Starts [info] and counts the launch for the suggestions and the smart dock. */
    fun launchApp(info: AppInfo) {
        app.appRepository.launchApp(info)
        viewModelScope.launch { homeRepository.recordLaunch(info.key) }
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

    fun hideApp(info: AppInfo) {
        viewModelScope.launch { homeRepository.hide(info.key, homeColumns, effectiveHomeRows()) }
    }

    fun unhideApp(info: AppInfo) {
        viewModelScope.launch { homeRepository.unhide(info.key) }
    }

    /** A null or blank name brings back the app's own label. */
    fun renameApp(info: AppInfo, name: String?) {
        viewModelScope.launch { homeRepository.setLabelOverride(info.key, name) }
    }

    fun isInDock(key: String): Boolean = key in dockKeys.value

    fun toggleDock(info: AppInfo) {
        val inDock = isInDock(info.key)
        viewModelScope.launch {
            if (inDock) homeRepository.removeFromDock(info.key) else homeRepository.addToDock(info.key)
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
}
