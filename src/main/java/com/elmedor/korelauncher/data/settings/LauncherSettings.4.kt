package com.elmedor.korelauncher.data.settings

/**
 * Immutable launcher settings.
 */
data class LauncherSettings(
    val themeMode: ThemeMode,
    val accent: AccentChoice,
    val backgroundType: BackgroundType,
    val backgroundSource: String,
    val backgroundDim: Float,
    val backgroundSolidArgb: Long,
    val backgroundBlur: Float,
    val showLabels: Boolean,
    val dockLabelsHidden: Boolean,
    val gridColumns: Int,
    val gridRows: Int,
    val iconShape: IconShape,
    val iconScale: Float,
    val separateIconSizes: Boolean,           // home + drawer sizes apart
    val homeIconScale: Float,
    val drawerIconScale: Float,
    val drawerStyle: DrawerStyle,
    val drawerLayout: DrawerLayout,
    val drawerBannerSeen: Boolean,
    val drawerScrollMode: DrawerScrollMode,
    val pixelDrawer: Boolean,
    val pixelDrawerLayout: Boolean,
    val drawerEnabled: Boolean,
    val dockEnabled: Boolean,
    val smartDockEnabled: Boolean,
    val scrollableDock: Boolean,              // scroll the dock row instead of fitting all icons
    val fadeDrawerOpen: Boolean,              // the drawer fades in when opened
    val clockFirstPageOnly: Boolean,          // clock shown on the first home page only
    val dockHidden: Boolean,
    val dockTabsEnabled: Boolean,
    val showAllAppsButton: Boolean,
    val dockOpacity: Float,
    val dockCorner: Float,                    // dock corner radius
    val dockOffsetX: Float,                   // left/right shift of the dock
    val dockOffsetY: Float,                   // up/down shift of the dock
    val dockWidthScale: Float,                // stretch/squeeze the dock bar's width
    val dockHeightScale: Float,               // ...and its height
    val dockBackgroundImage: String,          // custom dock background image
    val dashboardEnabled: Boolean,            // home screen dashboard block
    val dashCardNowPlaying: Boolean,
    val dashCardCountdown: Boolean,
    val dashCardQuote: Boolean,
    val dashCardSummary: Boolean,
    val quoteStyle: Int,
    val minimalEnabled: Boolean,
    val minimalSetupEnabled: Boolean,
    val agendaHomeEnabled: Boolean,
    val agendaMusicCard: Boolean,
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
    val zenModeEnabled: Boolean,
    val focusModeEnabled: Boolean,
    val focusStartMinutes: Int,
    val focusEndMinutes: Int,
    val badgesEnabled: Boolean,
    val badgeStyle: BadgeStyle,
    val folderColor: FolderColor,
    val folderOpenStyle: FolderOpenStyle,
    val pageTransition: PageTransition,
    val tooltipFrosted: Boolean,
    val bentoModeEnabled: Boolean,
    val snapToGrid: Boolean,
    val dynamicColor: Boolean,
    val themeId: String,
    val iconPackPackage: String,
    val fontChoice: FontChoice,
    val fontPath: String,            // custom font file path
    val fontScale: Float,
    val clockSize: ClockSize,
    // Clock (home) extras.
    val clockScale: Float,
    val nativeClockScale: Float,                 // size multiplier for the native clock widget
    val nativeClockRemoveBackground: Boolean,    // strip a clock widget's built-in card/background
    val clockAlignment: ClockAlignment,
    val clockHidden: Boolean,
    val clockHourFormat: ClockHourFormat,
    val clockStyle: ClockStyle,
    val clockShowDate: Boolean,
    val clockShowBattery: Boolean,
    val clockColorFromWallpaper: Boolean,
    val scheduleDarkStart: Int,
    val scheduleDarkEnd: Int,
    val immersiveMode: Boolean,
    // Status bar.
    val statusBarEnabled: Boolean,
    val statusBarBatteryStyle: StatusBarBatteryStyle,
    val statusBarShowBatteryPercent: Boolean,
    val statusBarShowWifi: Boolean,
    val statusBarShowCellular: Boolean,
    val statusBarBackground: Boolean,
    val statusBarBackgroundOpacity: Float,
    val statusBarShowDate: Boolean,
    val statusBarShowSeconds: Boolean,
    val statusBarShowNotifications: Boolean,
    val statusBarNotificationStyle: StatusBarNotificationStyle,
    val statusBarScale: Float,
    val blurScrollEdges: Boolean,
    val wallpaperZoom: Float,
    val wallpaperParallax: Boolean,
    val wallpaperBreathing: Boolean,
    val wallpaperUnlockZoom: Boolean,
    // Swipe-down-anywhere quick actions.
    val swipeDownEnabled: Boolean,
    val swipeDownArea: Float,
    val swipeDownSensitivity: Float,
    // Dynamic Island
    val dynamicIslandEnabled: Boolean,
    val islandScale: Float,
    val islandWidthScale: Float,
    val islandHeightScale: Float,
    val islandOffsetX: Float,   // horizontal nudge
    val islandOffsetY: Float,   // vertical nudge
    val islandAnimation: IslandAnimation,
    val islandNotchMode: Boolean,
    val islandFrosted: Boolean,
    val islandAutoHide: Boolean,
    // Per-event animation overrides.
    val appOpenAnimation: AppOpenAnimation,
    val removalAnimation: RemovalAnimation,
    val folderAnimation: FolderAnimation,
    val swapAnimation: SwapAnimation,
    val appLanguage: String,
)
