package com.elmedor.korelauncher.data.settings

data class LauncherSettings(
    val themeMode: ThemeMode,
    val accent: AccentChoice,
    val backgroundType: BackgroundType,
    val backgroundSource: String,   // color hex or wallpaper uri
    val backgroundDim: Float,
    val backgroundSolidArgb: Long,  // custom solid background colour
    val backgroundBlur: Float,      // blur of the wallpaper/solid backdrop
    // grid
    val showLabels: Boolean,
    val dockLabelsHidden: Boolean,   // drop just the dock icons' text labels
    val gridColumns: Int,
    val gridRows: Int,
    val iconShape: IconShape,
    val iconScale: Float,
    val separateIconSizes: Boolean,  // separate home and drawer icon sizes
    val homeIconScale: Float,        // home-screen icons
    val drawerIconScale: Float,      // app-drawer icons
    val drawerStyle: DrawerStyle,
    val drawerLayout: DrawerLayout,
    val drawerBannerSeen: Boolean,   // one-time drawer-organization tip shown
    val drawerScrollMode: DrawerScrollMode,
    val pixelDrawer: Boolean,        // Experimental: chunky square drawer tiles
    val pixelDrawerLayout: Boolean,  // Experimental: tile the layout in perfect squares
    // dock
    val drawerEnabled: Boolean,
    val dockEnabled: Boolean,
    val smartDockEnabled: Boolean,  // auto-quicklaunch common apps when the dock is empty
    val scrollableDock: Boolean,    // dock app icons scroll sideways
    val fadeDrawerOpen: Boolean,    // keep the app grid visible when the search bar expands
    val clockFirstPageOnly: Boolean, // show the clock/date only on the first home page
    val dockHidden: Boolean,        // keep the dock off the main home screen
    val dockTabsEnabled: Boolean,    // Experimental: per-tool dock tabs that slide open, apps/widgets/actions
    val showAllAppsButton: Boolean,  // show the All apps arrow on the dock
    val dockOpacity: Float,
    val dockCorner: Float,
    val dockOffsetX: Float,
    val dockOffsetY: Float,
    val dockWidthScale: Float,
    val dockHeightScale: Float,
    val dockBackgroundImage: String,   // custom dock background image
    val dashboardEnabled: Boolean,
    // dashboard cards ("what to show")
    val dashCardNowPlaying: Boolean,
    val dashCardCountdown: Boolean,
    val dashCardQuote: Boolean,
    val dashCardSummary: Boolean,
    val quoteStyle: Int,
    // Minimal setup
    val minimalEnabled: Boolean,
    val minimalSetupEnabled: Boolean, // first-run minimal setup sheet shown
    val agendaHomeEnabled: Boolean, // Home Test: Home Agenda
    val agendaMusicCard: Boolean,   // Agenda Home's now-playing card (off = pure calendar timeline)
    val dayCutHomeEnabled: Boolean, // Home Test: Day Cut
    val scenicHomeEnabled: Boolean, // Home Test: Scenic Time
    val profile: ProfileCard,      // Scenic's optional profile/memo card
    val chrome: ChromeOptions,     // customise the Agenda / Scenic chrome
    val terminalHomeEnabled: Boolean, // Home Test: Terminal
    val retroHomeEnabled: Boolean,    // Home Test: Retro
    val pastelHomeEnabled: Boolean,   // Home Test: Pastel Mosaic
    val noctaviaHomeEnabled: Boolean, // Home Test: Noctavia Dock (prototype)
    val klwpDarkHomeEnabled: Boolean,   // Home Test: KLWP Dock (Dark)
    val klwpLightHomeEnabled: Boolean,  // Home Test: KLWP Dock (Light)
    val monochromeModularHomeEnabled: Boolean, // Home Test: Monochrome Modular
    val noctaviaCardApps: List<String>, // pinned apps shown as Noctavia's second row
    val zenModeEnabled: Boolean,
    // Focus mode
    val focusModeEnabled: Boolean,
    val focusStartMinutes: Int,     // minutes since midnight
    val focusEndMinutes: Int,
    // Polish
    val badgesEnabled: Boolean,
    val badgeStyle: BadgeStyle,
    val folderColor: FolderColor,
    val folderOpenStyle: FolderOpenStyle,
    val pageTransition: PageTransition,
    val tooltipFrosted: Boolean,
    // Layout
    val bentoModeEnabled: Boolean,
    val snapToGrid: Boolean,
    // Theming
    val dynamicColor: Boolean,
    val themeId: String,
    val iconPackPackage: String,
    val fontChoice: FontChoice,
    val fontPath: String?,          // imported font file path
    val fontScale: Float,
    // Time, battery & scheduling
    val clockSize: ClockSize,
    val clockScale: Float,
    val nativeClockScale: Float,         // size of the native clock
    val nativeClockRemoveBackground: Boolean, // lift the native clock's pill backgrounds away
    val clockAlignment: ClockAlignment,
    val clockHidden: Boolean,
    val clockHourFormat: ClockHourFormat,
    val clockStyle: ClockStyle,
    val clockShowDate: Boolean,
    val clockShowBattery: Boolean,
    val clockColorFromWallpaper: Boolean,
    val scheduleDarkStart: Int,     // minutes since midnight
    val scheduleDarkEnd: Int,
    // Status bar & gestures
    val immersiveMode: Boolean,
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
    val wallpaperZoom: Float,        // wallpaper scale
    val wallpaperParallax: Boolean,  // shift the wall as pages scroll
    val wallpaperBreathing: Boolean, // slow drift scale
    val wallpaperUnlockZoom: Boolean, // unlock-to-home zoom transition
    val swipeDownEnabled: Boolean,
    val swipeDownArea: Float,
    val swipeDownSensitivity: Float,
    // Dynamic Island
    val dynamicIslandEnabled: Boolean,
    val islandScale: Float,
    val islandWidthScale: Float,
    val islandHeightScale: Float,
    val islandOffsetX: Float,
    val islandOffsetY: Float,
    val islandAnimation: IslandAnimation,
    val islandNotchMode: Boolean,
    val islandFrosted: Boolean,
    val islandAutoHide: Boolean,
    // Animations
    val appOpenAnimation: AppOpenAnimation,
    val removalAnimation: RemovalAnimation,
    val folderAnimation: FolderAnimation,
    val swapAnimation: SwapAnimation,
    val dockMagnify: Boolean,
    val idleShimmer: Boolean,
    val iconRainOnApply: Boolean,
    // experimental trails
    val gravityWell: Boolean,        // icons drift toward where you touch
    val neonDragTrail: Boolean,      // colored trail while dragging an app
    val tapSeismicWave: Boolean,     // tap pulse wave across the desktop
    // experimental gimmicks
    val quantumTunnel: Boolean,      // opening a folder punches a vortex into it
    val weatherIcons: Boolean,       // rain/snow falls down the screen
    val unusedDust: Boolean,         // rarely-opened icons "gather dust" (lower opacity)
    val forceStopFracture: Boolean,  // "Stop safely" cracks the icon apart then reforms
    val constellationIdle: Boolean,  // icons twinkle like stars when idle
    // Active drawer
    val drawerWake: Boolean,
    val drawerAnimation: DrawerAnimation,
    val drawerDepthLayers: Boolean,
    val drawerTabSlam: Boolean,
    val drawerTabsEnabled: Boolean,
    // first-run onboarding
    val onboardingComplete: Boolean,
    val appLanguage: String,        // per-app language tag
    // drawer-open haptic prompt
    val drawerHaptics: Boolean,     // tiny haptic when the drawer opens
    val drawerOpenCount: Int,
    val drawerHapticPromptDone: Boolean,
    val koreIconStyle: KoreIconStyle, // in-launcher UI icon set (independent of the app icon pack)
    val lastChangelogCode: Int,     // version whose "What's new" has been seen
    val a11yDisclosureShown: Boolean, // accessibility disclosure dialog shown
    // Surfaces & glass
    val flatSurfaces: Boolean,
    val blurStyle: BlurStyle,
    val blurIntensity: Float,
    val glassOpacity: Float,
    // Performance
    val performanceMode: PerformanceMode,
    // Widget blur
    val widgetBlurEnabled: Boolean,
    val widgetOpacity: Float,
    val widgetCorner: Float,
    val widgetMonochrome: Boolean,
    val widgetShowDetail: Boolean,
    // Rate-the-app prompt state
    val settingsChangeCount: Int,
    val ratePromptNextMillis: Long,
    val ratePromptDone: Boolean,
    // Control Center + liquid glass
    val controlCenterEnabled: Boolean,
    val controlCenterGesture: ControlCenterGesture,
    val liquidGlassEnabled: Boolean,
    val liquidGlassBlur: Float,
    val liquidGlassReflection: Float,
    val liquidGlassTint: Float,
    val coreIntelligenceEnabled: Boolean,
    val homeBatteryWidget: Boolean,
    val aiApiKey: String,
    // Home layout lock
    val homeLayoutLocked: Boolean,
    val homeLayoutStyle: HomeLayoutStyle,
    val homeListShowIcons: Boolean,
    val homeListAlignEnd: Boolean,
    val homeLayoutAppCount: Int,
    // New / installed apps → home
    val newAppsToHome: Boolean,
    // player app that music gestures open
    val preferredMusicApp: String,
    // shared
    val infiniteScroll: Boolean,
    // Gesture actions
    val doubleTapAction: DoubleTapAction,
    val twoFingerSwipeAction: GestureAction,
    val twoFingerSwipeApp: String,
    val threeFingerSwipeAction: GestureAction,
    val threeFingerSwipeApp: String,
    val notchTapAction: GestureAction,
    val notchTapApp: String,
    val twoFingerHoldAction: GestureAction,
    val twoFingerHoldApp: String,
    val folderSwipeUpAction: GestureAction,
    val folderSwipeUpApp: String,
    val folderSwipeDownAction: GestureAction,
    val folderSwipeDownApp: String,
    val folderSwipeLeftAction: GestureAction,
    val folderSwipeLeftApp: String,
    val folderSwipeRightAction: GestureAction,
    val folderSwipeRightApp: String,
    val threeFingerHoldAction: GestureAction,
    val threeFingerHoldApp: String,
    val drawerSort: DrawerSort,
    val drawerViewMode: DrawerViewMode,
    val searchBarPosition: SearchBarPosition,
    val drawerBlur: Float,
    val drawerBackgroundMode: DrawerBackgroundMode,
    val drawerBackgroundColorArgb: Long,
    val drawerBackgroundImage: String,      // custom drawer background image (Image mode)
    val lockWidgets: Boolean,
    val homeLabelColorArgb: Long,
    val drawerLabelColorArgb: Long,
    val widgetTextColorArgb: Long,
    val labelPosition: LabelPosition,
    val iconPadding: Float,
    val iconFxEnabled: Boolean,
    val iconTiltX: Float,
    val iconTiltY: Float,
    val iconGloss: Float,
    val iconLightAngle: Float,
    val iconAmbient: Float,
    val iconVignette: Float,
    val iconRim: Float,
    val grayscaleIcons: Boolean,
    val themedIcons: Boolean,
    val themedIconColorArgb: Long,
    val liquidIcons: Boolean,
    val iconBackdrop: IconBackdrop,
    // guided tutorial step
    val homeTourStep: Int,
    val badgeColorArgb: Long,
    // Rain effect
    val rainEffectEnabled: Boolean,
    // Fake rain effect
    val fakeRainEnabled: Boolean,
    // Which idle ambient effect runs
    val ambientEffect: AmbientEffect,
)
