package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetProviderInfo
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppShortcut
import com.elmedor.korelauncher.data.AppUsageInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.data.FreePage
import com.elmedor.korelauncher.data.FreeSticker
import com.elmedor.korelauncher.data.FreeTransform
import com.elmedor.korelauncher.data.HomeItemPosition
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.ChromeOptions
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
import com.elmedor.korelauncher.data.settings.GestureAction
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.PageTransition
import com.elmedor.korelauncher.data.settings.ProfileCard
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.drawer.AppGroup

/**
 * The full argument bundle for the home screen.
 */
class HomeScreenArgs(
    // --- Core rendering ---
    val isDefaultLauncher: Boolean,
    val isDefaultTheme: Boolean,
    val themeId: String,
    val studioTheme: ThemeDocument?,
    val pages: List<HomePageUi>,
    val suggestedApps: List<AppInfo>,
    val allApps: List<AppInfo>,
    val pinnedKeys: Set<String>,
    val columns: Int,
    val showLabels: Boolean,
    val visibleRows: Int,
    val onHomeRowsMeasured: (Int) -> Unit,

    // --- Clock / dock / gesture chrome ---
    val clockSize: ClockSize,
    val clockScale: Float,
    /** The grid clock widget's own size (NativeClockSettings.contentScale) and its bare, backdrop-less look. */
    val nativeClockScale: Float,
    val nativeClockRemoveBackground: Boolean,
    val clockAlignment: ClockAlignment,
    val clockHidden: Boolean,
    val clockFirstPageOnly: Boolean,
    val clockStyle: ClockStyle,
    val clockShowDate: Boolean,
    val clockShowBattery: Boolean,
    val clockColorFromWallpaper: Boolean,
    val swipeDownEnabled: Boolean,
    val swipeDownArea: Float,
    val swipeDownSensitivity: Float,
    val dockEnabled: Boolean,
    val dockHidden: Boolean,
    val dockOpacity: Float,
    val dockCorner: Float,
    val dockOffsetX: Float,
    val dockOffsetY: Float,
    val dockWidthScale: Float,
    val dockHeightScale: Float,
    val dockBackgroundImage: String,
    val dashboardEnabled: Boolean,

    // --- Minimal mode ---
    val minimalEnabled: Boolean,
    val minimalSetupEnabled: Boolean,

    // --- Agenda mode ---
    val agendaHomeEnabled: Boolean,
    val agendaMusicCard: Boolean,
    val onAgendaMusicCard: (Boolean) -> Unit,

    val dayCutHomeEnabled: Boolean,
    val scenicHomeEnabled: Boolean,
    val profile: ProfileCard,
    val chrome: ChromeOptions,
    val terminalHomeEnabled: Boolean,
    val retroHomeEnabled: Boolean,
    val pastelHomeEnabled: Boolean,
    val noctaviaHomeEnabled: Boolean,
    val klwpDarkHomeEnabled: Boolean,
    val klwpLightHomeEnabled: Boolean,
    val monochromeModularHomeEnabled: Boolean,
    val noctaviaCardApps: List<String>,
    val onSetNoctaviaCardApps: (List<String>) -> Unit,
    val weatherTempC: Int?,
    val weatherDesc: String?,
    val weatherCity: String?,
    val weatherHumidity: Int?,
    val curatedApps: List<AppInfo>,
    val homeLayoutStyle: HomeLayoutStyle = HomeLayoutStyle.GRID,
    val homeListShowIcons: Boolean = true,
    val homeListAlignEnd: Boolean = false,
    val homeLayoutAppCount: Int = 6,
    val homeTourStep: Int = -1,
    val onHomeTourStep: (Int) -> Unit = {},
    val onHomeLayoutStyle: (HomeLayoutStyle) -> Unit = {},
    val onHomeListShowIcons: (Boolean) -> Unit = {},
    val onHomeListAlignEnd: (Boolean) -> Unit = {},
    val onHomeLayoutAppCount: (Int) -> Unit = {},
    val onPageEditorOpened: () -> Unit = {},
    val calendarGranted: Boolean,
    val onRequestCalendar: () -> Unit,
    val calendarEvents: List<CalendarEvent>,
    val zenModeEnabled: Boolean,
    val backgroundType: BackgroundType,
    val backgroundSource: String,

    // --- Dashboard ---
    val dashboardTasks: List<DashboardTask>,
    val recentApps: List<AppInfo>,
    val onAddTask: (String, Long) -> Unit,
    val onRemoveTask: (Long) -> Unit,
    val onOpenSearch: () -> Unit,
    val dashCountdowns: List<Countdown>,
    val onAddCountdown: (String, Long) -> Unit,
    val onRemoveCountdown: (String) -> Unit,
    val dashCardNowPlaying: Boolean,
    val dashCardCountdown: Boolean,
    val dashCardQuote: Boolean,
    val dashCardSummary: Boolean,
    val dashUnreadTotal: Int,
    val dashUnreadApps: Int,
    val onToggleDashCard: (String, Boolean) -> Unit,
    val quoteStyle: Int,
    val onCycleQuoteStyle: () -> Unit,
    val nowPlayingProvider: () -> NowPlaying?,
    val onToggleMusic: () -> Unit,
    val onNextTrack: () -> Unit,
    val onOpenMusic: (String) -> Unit,

    // --- App-drawer gesture ---
    val onOpenDrawer: () -> Unit,
    val onInteractionLockChanged: (Boolean) -> Unit,
    val drawerFollowEnabled: Boolean,
    val onDrawerDragStart: () -> Unit,
    val onDrawerDrag: (Float) -> Unit,
    val onDrawerDragEnd: (Float) -> Unit,

    // --- Actions ---
    val onSetDefaultLauncher: () -> Unit,
    val onOpenSettings: () -> Unit,
    val onOpenThemes: () -> Unit,
    val onOpenStudio: () -> Unit,
    val onOpenWallpaper: () -> Unit,
    val onEditMinimal: () -> Unit,
    val onAppClick: (AppInfo) -> Unit,
    val onSetPageItems: (String, List<HomeItemPosition>) -> Unit,
    val onMoveItemToPage: (String, Int) -> Unit,
    val onMoveItemToCell: (String, Int, Int, Int, Int, Int) -> Unit,
    val onHomePageChanged: (Int) -> Unit,
    val onReorderDock: (List<String>) -> Unit,
    val onAddPage: () -> Unit,
    val onRemovePage: (String) -> Unit,
    val onMovePage: (Int, Int) -> Unit,
    val onClockSize: (ClockSize) -> Unit,
    val onClockScale: (Float) -> Unit,
    val onClockAlignment: (ClockAlignment) -> Unit,
    val onClockHidden: (Boolean) -> Unit,
    val onClockStyle: (ClockStyle) -> Unit,
    val onClockShowDate: (Boolean) -> Unit,
    val onClockShowBattery: (Boolean) -> Unit,
    val onClockColorFromWallpaper: (Boolean) -> Unit,

    // --- Free mode ---
    val freePages: Map<String, FreePage>,
    val stickerPath: (String) -> String,
    val onFreeTransform: (pageId: String, stickerId: String, t: FreeTransform) -> Unit,
    val onUpdateSticker: (pageId: String, sticker: FreeSticker) -> Unit,
    val onRemoveSticker: (pageId: String, stickerId: String) -> Unit,
    val onAddSticker: (pageId: String, uri: Uri) -> Unit,

    // --- Long-press menu actions ---
    val onPin: (AppInfo) -> Unit,
    val onUnpin: (AppInfo) -> Unit,
    val onHide: (AppInfo) -> Unit,
    val onUsage: (AppInfo) -> Unit,
    val onAppInfo: (AppInfo) -> Unit,
    val onRenameApp: (AppInfo, String) -> Unit,
    /** Stores the picked image as the app's icon, as Settings, Icons, Custom icons does. */
    val onSetCustomIcon: (AppInfo, Uri) -> Unit,
    val onClearCustomIcon: (AppInfo) -> Unit,
    val onUninstall: (AppInfo) -> Unit,

    // --- Per-feature toggles ---
    val fx: HomeFxFlags,

    // --- Folder management ---
    val onMergeFolder: (String, String, String) -> Unit,
    val onRemoveFromFolder: (String, String) -> Unit,
    val onRenameFolder: (String, String) -> Unit,
    val onDeleteFolder: (String) -> Unit,
    val onResizeFolder: (folderId: String, spanX: Int, spanY: Int) -> Unit,
    val onFolderColorFor: (folderId: String, color: FolderColor) -> Unit,
    val onSetFolderImage: (folderId: String, uri: Uri) -> Unit,
    val onClearFolderImage: (folderId: String) -> Unit,
    val onGroupHomeApps: (List<String>) -> Unit,
    val onRemoveHomeApps: (List<String>) -> Unit,
    /** Rebuilds home as category folders (the page manager's "Organize into folders"). */
    val onOrganizeApps: () -> Unit = {},

    // --- Per-app usage & shortcuts ---
    val loadAppUsage: (suspend (String) -> AppUsageInfo?)?,
    val loadShortcuts: suspend (AppInfo) -> List<AppShortcut>,
    val onShortcut: (AppShortcut) -> Unit,

    // --- Appearance / behaviour settings ---
    val folderColor: FolderColor,
    val folderOpenStyle: FolderOpenStyle,
    val folderAnimation: FolderAnimation,
    val pageTransition: PageTransition,
    val tooltipFrosted: Boolean,

    // --- App lock ---
    val lockedKeys: Set<String>,
    val onLockApp: (AppInfo) -> Unit,
    val onUnlockApp: (AppInfo) -> Unit,

    // --- Bento / resize modes ---
    val bentoModeEnabled: Boolean,
    val snapToGrid: Boolean,
    val onResizeApp: (AppInfo, Int, Int) -> Unit,
    val onResizeWidget: (String, Int, Int, Int, Int) -> Unit,

    // --- Native widgets ---
    val appHasWidgets: (String) -> Boolean,
    val onWidgets: (AppInfo) -> Unit,
    val onRemoveWidget: (Int) -> Unit,
    val onEnableDashboard: () -> Unit,

    // --- Drawer ---
    val drawerEnabled: Boolean,

    // --- Bottom dock ---
    val dockApps: List<AppInfo>,
    val dockItems: List<DockItem>,
    val onRenameDockFolder: (String, String) -> Unit,
    val onRemoveDockFolder: (String) -> Unit,
    val onAddAppToDockFolder: (String, String) -> Unit,
    val onRemoveAppFromDockFolder: (String, String) -> Unit,
    val isInDock: (String) -> Boolean,
    val onToggleDock: (AppInfo) -> Unit,
    val onCreateDockFolder: (List<String>) -> Unit,

    // --- Kore Widget Studio widgets ---
    val koreWidgets: List<KoreWidget>,
    val onAddKoreWidget: (KoreWidget) -> Unit,
    val onRemoveKoreWidget: (String) -> Unit,
    val onAddNativeWidget: (String, Int, Int) -> Unit,
    val onRemoveNativeWidget: (String) -> Unit,
    val loadSystemWidgetGroups: suspend () -> List<WidgetAppGroup>,
    val onPickSystemWidget: (AppWidgetProviderInfo) -> Unit,
    val onStackWidgets: (String, String) -> Unit,
    val onStackActive: (String, Int) -> Unit,
    val onRemoveFromStack: (String, String) -> Unit,
    /** The page a request (a pinned widget, the first start's clock) shows; home clears it once taken. */
    val scrollToPageId: MutableState<String?>,
    /** Counts the requests to open the home layout picker (a hint's "Open home layout"); home clears it once taken. */
    val layoutPickerRequests: MutableState<Int>,
    val onOpenWidgetStudio: () -> Unit,

    // --- Extended gestures & behaviour toggles ---
    val doubleTapAction: DoubleTapAction,
    val twoFingerSwipeAction: GestureAction,
    val twoFingerSwipeApp: String,
    val threeFingerSwipeAction: GestureAction,
    val threeFingerSwipeApp: String,
    val notchTapAction: GestureAction,
    val notchTapApp: String,
    val twoFingerHoldAction: GestureAction,
    val twoFingerHoldApp: String,
    val threeFingerHoldAction: GestureAction,
    val threeFingerHoldApp: String,
    val infiniteScroll: Boolean,
    val scrollableDock: Boolean,
    val dockTabsEnabled: Boolean,
    val showAllAppsButton: Boolean,
    val categoryGroups: List<AppGroup>,
    val homeBatteryWidget: Boolean,

    // --- Outer container modifier ---
    val modifier: Modifier,
)
