package com.elmedor.korelauncher.data.settings

data class LauncherSettings(
    // Theme
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val accent: AccentChoice = AccentChoice.EMERALD,
    // Home background
    val backgroundType: BackgroundType,
    val backgroundSource: String,
    val backgroundDim: Float,
    val backgroundSolidArgb: Long,
    val backgroundBlur: Float,
    // Home
    val showLabels: Boolean = true,
    val dockLabelsHidden: Boolean = false, // hide the dock app labels regardless of showLabels
    val gridColumns: Int = 4,
    val gridRows: Int = 3,
    val iconShape: IconShape = IconShape.SQUIRCLE,
    val iconScale: Float = 1f,
    // Per-size icon scales. Off by default: one size drives everything.
    // When on, home icons and drawer icons are sized independently.
    val separateIconSizes: Boolean = false,
    val homeIconScale: Float = 1f,
    val drawerIconScale: Float = 1f,
    // App drawer
    val drawerStyle: DrawerStyle,
    val drawerLayout: DrawerLayout,
    val drawerBannerSeen: Boolean,
    val drawerScrollMode: DrawerScrollMode,
    val pixelDrawer: Boolean,
    val pixelDrawerLayout: Boolean,
    val drawerEnabled: Boolean,
    // Dock
    val dockEnabled: Boolean,
    val smartDockEnabled: Boolean,
    val scrollableDock: Boolean,
    val fadeDrawerOpen: Boolean,
    val clockFirstPageOnly: Boolean,
    val dockHidden: Boolean,
    val dockTabsEnabled: Boolean,
    val showAllAppsButton: Boolean,
    val dockOpacity: Float = 0.18f,
    val dockCorner: Float = 28f,         // dock corner radius, dp
    val dockOffsetX: Float = 0f,         // dock offset, dp, from its default position
    val dockOffsetY: Float = 0f,
    val dockWidthScale: Float = 1f,
    val dockHeightScale: Float = 1f,
    val dockBackgroundImage: String = "", // optional dock backdrop; "" = none
    val dashboardEnabled: Boolean = false,
    val dashCardNowPlaying: Boolean = true,
    val dashCardCountdown: Boolean = true,
    val dashCardQuote: Boolean = true,
    val dashCardSummary: Boolean = false,
    // Quote line style on the minimal home screen.
    val quoteStyle: Int = 0,
    // Minimal home screen. Off by default.
    val minimalEnabled: Boolean = false,
    val minimalSetupEnabled: Boolean = true,
    // Agenda home. Off by default.
    val agendaHomeEnabled: Boolean = false,
    val agendaMusicCard: Boolean = true,    // show the music card on the agenda home
    // Day-progress home. Off by default.
    val dayCutHomeEnabled: Boolean = false,
    // Photo home. Off by default.
    val scenicHomeEnabled: Boolean = false,
    val profile: ProfileCard = ProfileCard(),
    val chrome: ChromeOptions = ChromeOptions(),
    // Opt-in themed home modes.
    val terminalHomeEnabled: Boolean = false,
    val retroHomeEnabled: Boolean = false,
    val pastelHomeEnabled: Boolean = false,
    val noctaviaHomeEnabled: Boolean = false,
    // KLWP-style modular grid, dark + light. Off by default.
    val klwpDarkHomeEnabled: Boolean = false,
    val klwpLightHomeEnabled: Boolean = false,
    val monochromeModularHomeEnabled: Boolean = false,
    val noctaviaCardApps: List<String> = emptyList(), // package names for the NOCTAVIA home cards
    // Focus mode runs between focusStart and focusEnd (minutes of the day).
    val zenModeEnabled: Boolean = false,
    val focusModeEnabled: Boolean = false,
    val focusStartMinutes: Int = 9 * 60,
    val focusEndMinutes: Int = 17 * 60,
    val badgesEnabled: Boolean = true,
    val badgeStyle: BadgeStyle = BadgeStyle.DOT,    // how unread notifications show on icons
    val folderColor: FolderColor = FolderColor.DEFAULT,
    val folderOpenStyle: FolderOpenStyle = FolderOpenStyle.DROP, // how an opened folder arrives
    val pageTransition: PageTransition = PageTransition.SLIDE, // home-screen page-swipe transition
    val tooltipFrosted: Boolean = true,       // frosted vs solid pill for the icon tooltip

    // Layout
    val bentoModeEnabled: Boolean = true,
    val snapToGrid: Boolean = true,

    val dynamicColor: Boolean = true,     // wallpaper-derived colors

    // Theme pack id; "" = none.
    val themeId: String = "",

    // Icon pack package; "" = the built-in icons.
    val iconPackPackage: String = "",

    // Typography: optional custom font file path.
    val fontChoice: FontChoice = FontChoice.ROUNDED,
    val fontPath: String? = "",
    // Global text-size multiplier. 1.0 = default.
    val fontScale: Float = 1f,
    val clockSize: ClockSize = ClockSize.MEDIUM,
    // Multiplier on the clock's size within its ClockSize tier (1.0 = tier default).
    val clockScale: Float = 1f,
    // Size multiplier for the native clock widget.
    val nativeClockScale: Float = 1f,
    // Whether the native clock drops its background card.
    val nativeClockRemoveBackground: Boolean = true,
    val clockAlignment: ClockAlignment = ClockAlignment.LEFT,
    val clockHidden: Boolean = false,
    val clockHourFormat: ClockHourFormat = ClockHourFormat.H24,
    val clockStyle: ClockStyle = ClockStyle.FRACTURE,
    val clockShowDate: Boolean = true,
    val clockShowBattery: Boolean = true,
    // Recolor the clock to match the photo wallpaper. Off by default.
    val clockColorFromWallpaper: Boolean = false,
    // Scheduled dark appearance, in minutes of the day.
    val scheduleDarkStart: Int = 22 * 60,
    val scheduleDarkEnd: Int = 7 * 60,
    val immersiveMode: Boolean = false,
    // Launcher-owned top status row.
    val statusBarEnabled: Boolean = false,
    val statusBarBatteryStyle: StatusBarBatteryStyle = StatusBarBatteryStyle.RING,
    val statusBarShowBatteryPercent: Boolean = true,
    val statusBarShowWifi: Boolean = false,
    val statusBarShowCellular: Boolean = false,
    val statusBarBackground: Boolean = false,
    val statusBarBackgroundOpacity: Float = 0.35f,
    val statusBarShowDate: Boolean = false,
    val statusBarShowSeconds: Boolean = false,
    val statusBarShowNotifications: Boolean = false,
    val statusBarNotificationStyle: StatusBarNotificationStyle = StatusBarNotificationStyle.ICON,
    val statusBarScale: Float = 1f,
    val blurScrollEdges: Boolean = true,    // blur at each end of the home pager
    // Wallpaper zoom factor.
    val wallpaperZoom: Float = 1.06f,
    val wallpaperParallax: Boolean = false,
    val wallpaperBreathing: Boolean = false,
    val wallpaperUnlockZoom: Boolean = false,

    // Swipe-down dismiss gesture.
    val swipeDownEnabled: Boolean = true,
    val swipeDownArea: Float = 0.18f,
    val swipeDownSensitivity: Float = 0.5f,
    // Dynamic Island. Opt-in.
    val dynamicIslandEnabled: Boolean = false,
    val islandScale: Float = 1f,
    val islandWidthScale: Float = 1f,
    val islandHeightScale: Float = 1f,
    val islandOffsetX: Float = 0f,
    val islandOffsetY: Float = 0f,
    val islandAnimation: IslandAnimation = IslandAnimation.NOTCH,
    val islandNotchMode: Boolean = false,
    val islandFrosted: Boolean = false,
    val islandAutoHide: Boolean = false,

    // App-open animation; bloom is the default.
    val appOpenAnimation: AppOpenAnimation = AppOpenAnimation.BLOOM,
    // Icon-removal animation; dissolve is the default.
    val removalAnimation: RemovalAnimation = RemovalAnimation.DISSOLVE,
    // How an opened folder arrives.
    val folderAnimation: FolderAnimation = FolderAnimation.DROP,
    // How two home items swap; the default is a slide.
    val swapAnimation: SwapAnimation = SwapAnimation.SLIDE,
    // Launcher cosmetic effects.
    val dockMagnify: Boolean = false,
    val idleShimmer: Boolean = false,
    val iconRainOnApply: Boolean = false,

    // Drag physics — gravity-well snap to the nearest grid slot + a neon
    // drag trail. Both default ON.
    val gravityWell: Boolean = true,
    val neonDragTrail: Boolean = true,
    // Ripple rings on icon taps.
    val tapSeismicWave: Boolean = true,

    // Quantum tunnel effect on folder/pin apply. Off by default.
    val quantumTunnel: Boolean = false,

    val weatherIcons: Boolean = false,
    // Dust on unused apps.
    val unusedDust: Boolean = false,
    // Force-stop fracture effect on a force-stopped app's icon.
    val forceStopFracture: Boolean = false,
    // Idle constellation: connect the fractured shards with thin lines.
    val constellationIdle: Boolean = false,

    // App drawer effects. Default ON.
    val drawerWake: Boolean = true,
    // App drawer open/close animation.
    val drawerAnimation: DrawerAnimation = DrawerAnimation.CARD,
    val drawerDepthLayers: Boolean = true,
    val drawerTabSlam: Boolean = true,
    val drawerTabsEnabled: Boolean = true,
    val onboardingComplete: Boolean = false,

    // App language — "" follows the device, any other value is a language tag.
    val appLanguage: String = "",
    // Drawer haptics. Off by default.
    val drawerHaptics: Boolean = false,
    val drawerOpenCount: Int = 0,           // number of drawer opens
    val drawerHapticPromptDone: Boolean = false, // one-time haptics prompt seen
    val koreIconStyle: KoreIconStyle = KoreIconStyle.OUTLINE,
    val lastChangelogCode: Int,
    val a11yDisclosureShown: Boolean = false,
    // Solid surfaces instead of frosted glass.
    val flatSurfaces: Boolean = false,
    val blurStyle: BlurStyle = BlurStyle.FROSTED,
    // Glass strength for dialogs and panels.
    val blurIntensity: Float = 0.35f,
    val glassOpacity: Float = 0.10f, // dialog-box opacity
    val performanceMode: PerformanceMode = PerformanceMode.SMART,
    // Widgets
    val widgetBlurEnabled: Boolean,
    val widgetOpacity: Float,
    val widgetCorner: Float,
    val widgetMonochrome: Boolean,
    val widgetShowDetail: Boolean,
    // Rate prompt bookkeeping
    val settingsChangeCount: Int,
    val ratePromptNextMillis: Long,
    val ratePromptDone: Boolean,
    // Control center
    val controlCenterEnabled: Boolean,
    val controlCenterGesture: ControlCenterGesture,
    // Liquid glass
    val liquidGlassEnabled: Boolean,
    val liquidGlassBlur: Float,
    val liquidGlassReflection: Float,
    val liquidGlassTint: Float,

    // Opt-in home-page insight card.
    val coreIntelligenceEnabled: Boolean = false,
    val homeBatteryWidget: Boolean = false, // battery readout on the home screen instead of the clock

    // User-supplied AI API key.
    val aiApiKey: String,
    val homeLayoutLocked: Boolean = false,
    val homeLayoutStyle: HomeLayoutStyle = HomeLayoutStyle.GRID, // the active home layout
    // List layout display options.
    val homeListShowIcons: Boolean = true,
    val homeListAlignEnd: Boolean = false,
    // How many apps to place when a layout is arranged.
    val homeLayoutAppCount: Int = 4,
    // When ON, newly installed apps are placed on the home screen. Default OFF.
    val newAppsToHome: Boolean = false,
    // Preferred music app package. "" = auto-detect.
    val preferredMusicApp: String = "",
    // Infinite home pager — swiping past the last page returns to the first.
    val infiniteScroll: Boolean = false,

    // Gesture actions.
    val doubleTapAction: DoubleTapAction = DoubleTapAction.MEDIA_PLAY_PAUSE,
    val twoFingerSwipeAction: GestureAction = GestureAction.NOTIFICATION_PANEL, // 2-finger swipe down on empty home grid.
    val twoFingerSwipeApp: String = "", // package launched by LAUNCH_APP in that binding
    val threeFingerSwipeAction: GestureAction = GestureAction.NONE, // 3-finger swipe down on empty home grid.
    val threeFingerSwipeApp: String = "",
    val notchTapAction: GestureAction = GestureAction.NONE, // tap on the notch area
    val notchTapApp: String = "",
    val twoFingerHoldAction: GestureAction = GestureAction.NONE,
    val twoFingerHoldApp: String = "",
    val folderSwipeUpAction: GestureAction = GestureAction.NONE,
    val folderSwipeUpApp: String = "",
    val folderSwipeDownAction: GestureAction = GestureAction.NONE,
    val folderSwipeDownApp: String = "",
    val folderSwipeLeftAction: GestureAction = GestureAction.NONE,
    val folderSwipeLeftApp: String = "",
    val folderSwipeRightAction: GestureAction = GestureAction.NONE,
    val folderSwipeRightApp: String = "",
    val threeFingerHoldAction: GestureAction = GestureAction.NONE,
    val threeFingerHoldApp: String = "",

    // App drawer appearance.
    val drawerSort: DrawerSort = DrawerSort.APP,
    val drawerViewMode: DrawerViewMode = DrawerViewMode.COMPACT,
    // Drawer search bar position.
    val searchBarPosition: SearchBarPosition = SearchBarPosition.BOTTOM,
    val drawerBlur: Float = 0.45f,                   // blur strength behind the drawer
    val drawerBackgroundMode: DrawerBackgroundMode = DrawerBackgroundMode.BLUR,
    val drawerBackgroundColorArgb: Long = 0xFF050505,
    val drawerBackgroundImage: String = "",
    // Edit-mode lock for the home-page widgets.
    val lockWidgets: Boolean = false,
    // Custom label colors for the home grid and the drawer, as ARGB.
    val homeLabelColorArgb: Long,
    val drawerLabelColorArgb: Long,
    val widgetTextColorArgb: Long,
    val labelPosition: LabelPosition = LabelPosition.BOTTOM,
    val iconPadding: Float = 0.185f,     // icon inset fraction
    // Per-icon effects. [iconFxEnabled] gates the block.
    val iconFxEnabled: Boolean = false,
    val iconTiltX: Float = 0f,
    val iconTiltY: Float = 0f,
    val iconGloss: Float = 0.6f,
    val iconLightAngle: Float = 135f,    // light direction, degrees
    val iconAmbient: Float = 0f,
    val iconVignette: Float = 0f,
    val iconRim: Float = 0f,
    val grayscaleIcons: Boolean = false, // render all icons in black & white
    val themedIcons: Boolean = false,    // tint icons to one flat color
    val themedIconColorArgb: Long = 0xFFE8E6F0, // the flat tint color
    val liquidIcons: Boolean = false,    // "liquid" icon shader
    val iconBackdrop: IconBackdrop = IconBackdrop.NONE, // shape behind themed icons
    val homeTourStep: Int,

    // Notification badge color, as ARGB.
    val badgeColorArgb: Long = 0xFFE0592B,

    // Background rain effect. Off by default.
    val rainEffectEnabled: Boolean = false,
    // Timed rain that fades in and out over the home background. Off by default.
    val fakeRainEnabled: Boolean = false,
    // Ambient effect.
    val ambientEffect: AmbientEffect = AmbientEffect.OFF,
)
