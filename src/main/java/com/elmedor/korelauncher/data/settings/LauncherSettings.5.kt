package com.elmedor.korelauncher.data.settings

/**
 * Immutable snapshot of every launcher preference. Every property has a default, so
 * LauncherSettings() is the fresh-install state, and changing a value means building a new
 * instance with copy(). A new property needs a default too. Append it at the end, because
 * data-class componentN() functions and any positional constructor calls follow declaration order.
 */
data class LauncherSettings(
    val themeMode: ThemeMode = ThemeMode.DYNAMIC,
    val accent: AccentChoice = AccentChoice.DEFAULT,
    val gridColumns: Int = 4,
    val gridRows: Int = 6,
    val iconShape: IconShape = IconShape.SQUIRCLE,
    val iconScale: Float = 1f,
    val separateIconSizes: Boolean = false,
    val homeIconScale: Float = 1f,
    val drawerIconScale: Float = 1f,
    val drawerStyle: DrawerStyle = DrawerStyle.LIST,
    val drawerLayout: DrawerLayout = DrawerLayout.GRID,
    val drawerBannerSeen: Boolean = false,
    val drawerScrollMode: DrawerScrollMode = DrawerScrollMode.FIXED,
    val statusBarShowDate: Boolean = false,
    val statusBarShowSeconds: Boolean = false,
    val statusBarShowNotifications: Boolean = true,
    val statusBarNotificationStyle: StatusBarNotificationStyle = StatusBarNotificationStyle.DOTS,
    val statusBarScale: Float = 1f,
    val blurScrollEdges: Boolean = false,
    val wallpaperZoom: Float = 1f,
    val wallpaperParallax: Boolean = true,
    val wallpaperBreathing: Boolean = false,
    val wallpaperUnlockZoom: Boolean = false,
    val swipeDownEnabled: Boolean = true,
    // Horizontal % of the screen holding the swipe-down zone.
    val swipeDownArea: Float = 100f,
    val swipeDownSensitivity: Float = 0.5f,
    val dynamicIslandEnabled: Boolean = true,
    val islandScale: Float = 1f,
    // Independent width/height multipliers.
    val islandWidthScale: Float = 1f,
    val islandHeightScale: Float = 1f,
    // Pixel nudge of the island from its centred top position.
    val islandOffsetX: Float = 0f,
    val islandOffsetY: Float = 0f,
    val islandAnimation: IslandAnimation = IslandAnimation.COSMIC,
    val islandNotchMode: Boolean = true,
    val islandFrosted: Boolean = false,
    // When on, an idle island slides above the status bar and only drops
    // back into view when there's something worth showing.
    val islandAutoHide: Boolean = false,
    val appOpenAnimation: AppOpenAnimation = AppOpenAnimation.FADE,
    val removalAnimation: RemovalAnimation = RemovalAnimation.SHATTER,
    // How opening a folder is animated.
    val folderAnimation: FolderAnimation = FolderAnimation.SCALE,
    // Swipe-to-swap behaviour for icons on the home screen.
    val swapAnimation: SwapAnimation = SwapAnimation.BOUNCE,
    // Fisheye magnification of the bottom dock row as you drag over it.
    val dockMagnify: Boolean = true,
    // Slow, faint hue-shimmer across home-screen icons while idle.
    val idleShimmer: Boolean = false,
    // Uninstalled apps' icons rain off the grid when a layout is applied.
    val iconRainOnApply: Boolean = true,
    // Dragged icons visibly warp toward the cell nearest the finger.
    val gravityWell: Boolean = true,
    // Fading neon afterimages trail a dragged icon.
    val neonDragTrail: Boolean = true,
    val tapSeismicWave: Boolean = true,
    val quantumTunnel: Boolean = true,
    val weatherIcons: Boolean = false,
    val unusedDust: Boolean = true,
    val forceStopFracture: Boolean = true,
    val constellationIdle: Boolean = true,
    // Fiery motion wake trailing behind dragged drawer icons.
    val drawerWake: Boolean = true,
    val drawerAnimation: DrawerAnimation = DrawerAnimation.CASCADE,
    val drawerDepthLayers: Boolean = false,
    val drawerTabSlam: Boolean = false,
    val drawerTabsEnabled: Boolean = true,
    // Set once the first-run walkthrough has been finished or skipped, so it
    // only ever shows once.
    val onboardingComplete: Boolean = false,
    // Launcher UI language as a BCP-47 tag; empty = follow the system locale.
    val appLanguage: String = "",
    // Gentle selection haptic while scrolling the app drawer.
    val drawerHaptics: Boolean = true,
    // Drawer open count and one-time prompt tracking for the drawer haptics tip.
    val drawerOpenCount: Int = 0,
    val drawerHapticPromptDone: Boolean = true,
    // The app-icon style shown in the launcher icon picker.
    val koreIconStyle: KoreIconStyle = KoreIconStyle.CLASSIC,
    // Newest launcher version code whose changelog the user has been shown.
    val lastChangelogCode: Int = 0,
    // One-time first-layout-switch tip for the accessibility-locked home layouts.
    val a11yDisclosureShown: Boolean = false,
    // AMOLED rendering mode: opaque pure-black surfaces (no blur/alpha).
    val flatSurfaces: Boolean = false,
    // How frosted/blurred translucent surfaces are rendered.
    val blurStyle: BlurStyle = BlurStyle.STANDARD,
    // Frosted-surface strength 0..1 — scales both the blur and the opacity of
    // the translucency layers.
    val blurIntensity: Float = 1f,
    // STANDARD-style grey wash opacity 0..1. Higher = darker/more opaque
    // frosted panes; lower = nearer transparent.
    val glassOpacity: Float = 0.55f,
    // Caps the launcher's frame rate.
    val performanceMode: PerformanceMode = PerformanceMode.FULL,
    val widgetBlurEnabled: Boolean = false,
    val widgetOpacity: Float = 1f,
    val widgetCorner: Float = 1f,
    val widgetMonochrome: Boolean = false,
    val widgetShowDetail: Boolean = false,
    val settingsChangeCount: Int = 0,
    val ratePromptNextMillis: Long = 0L,
    val ratePromptDone: Boolean = false,
    // Control-center pane, off by default.
    val controlCenterEnabled: Boolean = false,
    // Which edge gesture opens the control center.
    val controlCenterGesture: ControlCenterGesture = ControlCenterGesture.RIGHT,
    // Liquid-glass pill over the dock row.
    val liquidGlassEnabled: Boolean = false,
    val liquidGlassBlur: Float = 0.6f,
    val liquidGlassReflection: Float = 0.5f,
    val liquidGlassTint: Float = 0f,
    // AI intelligence features.
    val coreIntelligenceEnabled: Boolean = true,
    // Battery % pill that floats over the home wallpaper, left of the clock.
    val homeBatteryWidget: Boolean = false,
    val aiApiKey: String = "",
    val homeLayoutLocked: Boolean = false,
    val homeLayoutStyle: HomeLayoutStyle = HomeLayoutStyle.NEW_UNIFORM,
    // Home-list appearance — list layouts only; ignored by the grid layouts.
    val homeListShowIcons: Boolean = true,
    val homeListAlignEnd: Boolean = false,
    val homeLayoutAppCount: Int = 10,
    // Put newly installed apps on the home layout.
    val newAppsToHome: Boolean = true,
    // Package of an installed app to use as the default music source.
    // Empty = none.
    val preferredMusicApp: String = "",
    // Swiping off the last home-grid page wraps back to the first.
    val infiniteScroll: Boolean = true,
    val doubleTapAction: DoubleTapAction = DoubleTapAction.NONE,
    val twoFingerSwipeAction: GestureAction = GestureAction.NONE,
    val twoFingerSwipeApp: String = "",
    val threeFingerSwipeAction: GestureAction = GestureAction.NONE,
    val threeFingerSwipeApp: String = "",
    val notchTapAction: GestureAction = GestureAction.NONE,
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
    // App-drawer chrome — which drawer layout is active lives in drawerLayout.
    val drawerSort: DrawerSort = DrawerSort.A_TO_Z,
    // Grid order or two-pane alphabet-jump mode.
    val drawerViewMode: DrawerViewMode = DrawerViewMode.GRID,
    val searchBarPosition: SearchBarPosition = SearchBarPosition.TOP,
    val drawerBlur: Float = 0.5f,
    val drawerBackgroundMode: DrawerBackgroundMode = DrawerBackgroundMode.DEFAULT,
    // Flat drawer background colour as packed ARGB; 0 = follow the theme.
    val drawerBackgroundColorArgb: Long = 0,
    // Gallery URI when IMAGE is active (empty = use a built-in preset).
    val drawerBackgroundImage: String = "",
    val lockWidgets: Boolean = false,
    // Label colours as packed ARGB; 0 = follow the theme.
    val homeLabelColorArgb: Long = 0,
    val drawerLabelColorArgb: Long = 0,
)
