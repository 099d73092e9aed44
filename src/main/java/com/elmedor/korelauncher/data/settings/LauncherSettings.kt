package com.elmedor.korelauncher.data.settings

/**
 * One immutable snapshot of every launcher preference. A change is made by copy() with the new
 * values, and equality is by value, so two snapshots holding the same values compare equal even
 * when built separately.
 */
data class LauncherSettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val accent: AccentChoice = AccentChoice.INDIGO,
    /** Background kind: system wallpaper, image (bundled or custom), solid colour or video. */
    val backgroundType: BackgroundType = BackgroundType.IMAGE,
    /** Wallpaper source: [BUILTIN_PREFIX] plus a bundled wallpaper name, or the picked custom file. */
    val backgroundSource: String = DEFAULT_BACKGROUND_SOURCE,
    val backgroundDim: Float = 0.10f,
    /** ARGB colour for SOLID backgrounds. */
    val backgroundSolidArgb: Long = 0xFFFF6F1F,
    val backgroundBlur: Float = 0f,
    val showLabels: Boolean = true,
    /** Hide the home dock's app labels, independent of the home-screen [showLabels]. */
    val dockLabelsHidden: Boolean = false,
    val gridColumns: Int = 4,
    val gridRows: Int = 6,
    val iconShape: IconShape = IconShape.ROUNDED_SQUARE,
    val iconScale: Float = 1f,
    /** Size home and drawer icons independently instead of one shared [iconScale]. */
    val separateIconSizes: Boolean = false,
    /** Home-screen icon size used when [separateIconSizes] is on. */
    val homeIconScale: Float = 1f,
    /** Drawer icon size used when [separateIconSizes] is on. */
    val drawerIconScale: Float = 1f,
    val drawerStyle: DrawerStyle = DrawerStyle.BOTTOM,
    val drawerLayout: DrawerLayout = DrawerLayout.KORE,
    /** True once the one-time "drawer style & layout can be changed" notice has
        been shown. */
    val drawerBannerSeen: Boolean = false,
    /** How a pulled-down drawer scrolls. */
    val drawerScrollMode: DrawerScrollMode = DrawerScrollMode.CONTINUOUS,
    /** The pixel-art centred-grid app drawer (a pixel font, jumbo icons, labels
        above). */
    val pixelDrawer: Boolean = false,
    /** When the pixel drawer is on, also use its own column count and icon size.
        Off keeps the standard column count and size with only the look and font
        changed. */
    val pixelDrawerLayout: Boolean = false,
    /** Show the slide-up app-drawer button on the home strip. On by default; turn
        off to hide the button and open the drawer by swiping up instead. */
    val drawerEnabled: Boolean = true,
    /** Off by default — when false the home bottom-nav dock isn't rendered. */
    val dockEnabled: Boolean = false,
    /** Smart Dock: adds the Search tool to the dock and shows a now-playing pill
        and battery icon above it. Opt-in. */
    val smartDockEnabled: Boolean = false,
    /** Scrollable dock option. */
    val scrollableDock: Boolean = false,
    /** While the drawer is open, fade the home screen behind it and hide the
        search pill. Off by default. */
    val fadeDrawerOpen: Boolean = false,
    /** Show clock widgets only on the first home page. */
    val clockFirstPageOnly: Boolean = false,
    /** Hide the combined bottom bar (dock + favorites + all-apps); it is reached
        via a bottom swipe handle. */
    val dockHidden: Boolean = false,
    /** Split the dock into fixed-size, non-scrolling slot pages. Off keeps the
        single-row dock. */
    val dockTabsEnabled: Boolean = false,
    /** Show the all-apps drawer button on the home dock. On by default. */
    val showAllAppsButton: Boolean = true,
    /** Dock bar surface opacity (1.0 = fully opaque). */
    val dockOpacity: Float = 1f,
    /** Dock corner radius, dp. */
    val dockCorner: Float = 24f,
    /** Dock position offsets, px. */
    val dockOffsetX: Float = 0f,
    val dockOffsetY: Float = 0f,
    /** Dock size multipliers. */
    val dockWidthScale: Float = 1f,
    val dockHeightScale: Float = 1f,
    /** Custom dock background image file name, or null = plain tint. */
    val dockBackgroundImage: String? = null,
    /** The cards row above search. On by default. */
    val dashboardEnabled: Boolean = true,
    /** Per-card visibility for the dashboard. All on by default; turn one off to
        hide just that card. */
    val dashCardNowPlaying: Boolean = true,
    val dashCardCountdown: Boolean = true,
    val dashCardQuote: Boolean = true,
    val dashCardSummary: Boolean = true,
    /** Quote card style: 0 stacked, 1 pixel, 2 italic/serif. */
    val quoteStyle: Int = 0,
    /** Minimal Home (dots + greeting + date + dice + a clouds wallpaper behind
        them). Opt-in. */
    val minimalEnabled: Boolean = false,
    /** Minimal setup section. Opt-in; default OFF. */
    val minimalSetupEnabled: Boolean = false,
    /** Agenda home: hide the bento tiles and the search chip; the first agenda
        tile gets hero treatment. Opt-in; default OFF. */
    val agendaHomeEnabled: Boolean = false,
    /** Fold the now-playing pill into the first agenda tile when Agenda home is
        on. Default ON. */
    val agendaMusicCard: Boolean = true,
    /** Day Cut home: a full-width day timeline band at the top of the home.
        Opt-in; default OFF. */
    val dayCutHomeEnabled: Boolean = false,
    /** Scenic home: wallpaper-driven clock card with a glass text background.
        Opt-in; default OFF. */
    val scenicHomeEnabled: Boolean = false,
    /** The ID card on the home first page. */
    val profile: ProfileCard = ProfileCard(),
    /** Extra polish toggles. */
    val chrome: ChromeOptions = ChromeOptions(),
    /** Terminal home: phosphor green scramble clock + metadata. Opt-in; default OFF. */
    val terminalHomeEnabled: Boolean = false,
    /** Retro home: analog clock + date + quote card. Opt-in; default OFF. */
    val retroHomeEnabled: Boolean = false,
    /** Pastel Bottle home: pastel gradient + pill-shaped clock. Opt-in; default OFF. */
    val pastelHomeEnabled: Boolean = false,
    /** Noctavia home: dark clock card + app card suggestions. Opt-in; default OFF. */
    val noctaviaHomeEnabled: Boolean = false,
    /** KLWP Dark home: neon-green clock. Opt-in; default OFF. */
    val klwpDarkHomeEnabled: Boolean = false,
    /** KLWP Light home: emerald gradient with progress bar. Opt-in; default OFF. */
    val klwpLightHomeEnabled: Boolean = false,
    /** Monochrome Modular home. Opt-in; default OFF. */
    val monochromeModularHomeEnabled: Boolean = false,
    /** Package names of Noctavia home app-card shortcuts. */
    val noctaviaCardApps: List<String> =
        kotlinx.collections.immutable.persistentListOf(),
    /** Zen Mode — hides the dock, dashboard, labels and auto-opens immersive. */
    val zenModeEnabled: Boolean = false,
    /** Focus Mode — hides the dock + drawer entirely; shows a focus banner with one unlock tap. */
    val focusModeEnabled: Boolean = false,
    /** Minutes-from-midnight window start for focus schedule. */
    val focusStartMinutes: Int = 0,
    /** Minutes-from-midnight window end for focus schedule. */
    val focusEndMinutes: Int = 0,
    /** Notification badges on home grid cells (dot/count pill). Default OFF. */
    val badgesEnabled: Boolean = false,
    val badgeStyle: BadgeStyle = BadgeStyle.DOT,
    /** Card Fan folder colour — independent of the app accent. */
    val folderColor: FolderColor = FolderColor.GLASS,
    /** Folder-open transition style. */
    val folderOpenStyle: FolderOpenStyle = FolderOpenStyle.FULLSCREEN,
    /** Animation when flipping between home pages. */
    val pageTransition: PageTransition = PageTransition.SLIDE,
    /** Use frosted-glass blur on tooltips and overlay panels. */
    val tooltipFrosted: Boolean = false,
    /** Bento Mode — grid tile-style widget layout on home screen. */
    val bentoModeEnabled: Boolean = false,
    /** iOS-style snap-to-grid: dropping a widget pushes overlaps out of the way. */
    val snapToGrid: Boolean = false,
    /** Pull the Material accent from the current wallpaper (Material You style). */
    val dynamicColor: Boolean = false,
    /** The shell palette id — the user's pick in the theme picker. */
    val themeId: String = "forbidden_plasma",
    /** Icon pack package, or null = system icons. */
    val iconPackPackage: String? = null,
    val fontChoice: FontChoice = FontChoice.INTER,
    /** Copied TTF/OTF filename under customFonts, or null. */
    val fontPath: String? = null,
    /** Global font size multiplier. */
    val fontScale: Float = 1f,
    val clockSize: ClockSize = ClockSize.LARGE,
    /** Finer multiplier on top of the clock size bucket. */
    val clockScale: Float = 1f,
    /** Size multiplier of the kept native date/weather widget when the clock is
        removed. */
    val nativeClockScale: Float = 1f,
    /** Drop the kept native clock widget's panel backdrop so it reads as a bare
        transparent overlay on the wallpaper. */
    val nativeClockRemoveBackground: Boolean = false,
    val clockAlignment: ClockAlignment = ClockAlignment.CENTER,
    val clockHidden: Boolean = false,
    val clockHourFormat: ClockHourFormat = ClockHourFormat.SYSTEM,
    val clockStyle: ClockStyle = ClockStyle.DEFAULT,
    val clockShowDate: Boolean = true,
    /** Charging/battery readout on the home clock. Off by default. */
    val clockShowBattery: Boolean = false,
    /** Tint the clock with the wallpaper's accent. Off by default. */
    val clockColorFromWallpaper: Boolean = false,
    /** Hour-of-day the home goes dark (default 20 = 8pm). */
    val scheduleDarkStart: Int = 20,
    val scheduleDarkEnd: Int = 6,
    /** Immersive mode — swipe up/down hides system bars. */
    val immersiveMode: Boolean = false,
    /** The launcher's own top status bar in place of the system bar. Off by
        default. Coexists with [immersiveMode]. */
    val statusBarEnabled: Boolean = false,
    /** Status-bar battery indicator style. Separate from [clockShowBattery].
        Default OUTLINE. */
    val statusBarBatteryStyle: StatusBarBatteryStyle = StatusBarBatteryStyle.OUTLINE,
    /** Show the battery % in the status bar. On by default. */
    val statusBarShowBatteryPercent: Boolean = true,
    /** Show a Wi-Fi connectivity icon in the status bar. */
    val statusBarShowWifi: Boolean = false,
    /** Show a cellular/mobile-data icon in the status bar. */
    val statusBarShowCellular: Boolean = false,
    /** Give the status-bar content a faint pill background so it stays
        readable over a busy wallpaper. */
    val statusBarBackground: Boolean = false,
    /** Opacity (0–1) of the status-bar pill background. Only painted when the
        background is on. */
    val statusBarBackgroundOpacity: Float = 0.45f,
    /** Show a date in the status bar. Default OFF. */
    val statusBarShowDate: Boolean = false,
    /** Show seconds in the status-bar time (HH:MM:SS). Default OFF. */
    val statusBarShowSeconds: Boolean = false,
    /** Show notification icons in the status bar. Default OFF; needs
        notification access. */
    val statusBarShowNotifications: Boolean = false,
    /** How notifications are shown in the status bar. Default DOTS. */
    val statusBarNotificationStyle: StatusBarNotificationStyle =
        StatusBarNotificationStyle.DOTS,
    /** Status-bar size multiplier. Default 1.0. */
    val statusBarScale: Float = 1f,
    /** Fade and blur the home apps as they scroll behind the clock+dash. */
    val blurScrollEdges: Boolean = false,
    /** Wallpaper zoom multiplier. */
    val wallpaperZoom: Float = 1f,
    /** Wallpaper parallax tilt. */
    val wallpaperParallax: Boolean = false,
    /** Wallpaper slow breathing zoom. */
    val wallpaperBreathing: Boolean = false,
    /** Wallpaper zoom effect on unlock. */
    val wallpaperUnlockZoom: Boolean = false,
    /** Swipe-down notification panel. */
    val swipeDownEnabled: Boolean = false,
    /** Fraction of the screen that starts the gesture. */
    val swipeDownArea: Float = 0.3f,
    /** How much pull counts (0 = fires instantly, 1 = needs a full pull). */
    val swipeDownSensitivity: Float = 0.5f,
    /** Dynamic Island — playback pill at the top, hides when idle. */
    val dynamicIslandEnabled: Boolean = false,
    /** Island size multiplier. */
    val islandScale: Float = 1f,
    /** Island expansion multipliers. The resting pill keeps the base size; these
        stretch it when it grows. */
    val islandWidthScale: Float = 1f,
    val islandHeightScale: Float = 1f,
    /** Island position offset (px). */
    val islandOffsetX: Float = 0f,
    val islandOffsetY: Float = 0f,
    /** Island band animation style. */
    val islandAnimation: IslandAnimation = IslandAnimation.SMOOTH,
    val islandNotchMode: Boolean = false,
    /** Frosted-blur the island backdrop. OFF = the solid pill (default). */
    val islandFrosted: Boolean = false,
    /** Auto-hide the island after a few seconds of paused playback. Default ON. */
    val islandAutoHide: Boolean = true,
    /** App/folder open animation on tile tap. */
    val appOpenAnimation: AppOpenAnimation = AppOpenAnimation.DEPTH,
    /** Uninstall-drag "vanish" animation (drag a tile to the top bar to remove it). */
    val removalAnimation: RemovalAnimation = RemovalAnimation.PIXEL_BURST,
    /** Folder open animation — the card-fan expansion. */
    val folderAnimation: FolderAnimation = FolderAnimation.MORPH,
    /** Swap/scramble animation — idle home-grid shuffle + the reorder warp. */
    val swapAnimation: SwapAnimation = SwapAnimation.INSTANT,
    /** Dock icons magnify toward the finger as the drag crosses each slot.
        Opt-in. */
    val dockMagnify: Boolean = false,
    /** A soft highlight sweep across the home tiles and dock while idle. Opt-in. */
    val idleShimmer: Boolean = false,
    /** Rain-of-icons shower on apply — a one-shot top-to-bottom fall with a
        ground bounce + settle of every visible icon. Default ON. */
    val iconRainOnApply: Boolean = true,
    // Brand effects. Each is an independent opt-in; all default OFF.
    /** A dragged tile bends the home-grid layer toward it. */
    val gravityWell: Boolean = false,
    val neonDragTrail: Boolean = false,
    val tapSeismicWave: Boolean = false,
    val quantumTunnel: Boolean = false,
    /** Home icons gain per-condition weather motion layered over the static
        icon. Off by default. */
    val weatherIcons: Boolean = false,
    /** Rarely used grid tiles fade over time. Off by default. */
    val unusedDust: Boolean = false,
    /** Force-stop fracture effect. Off by default. */
    val forceStopFracture: Boolean = false,
    /** A faint twinkling star field over the home while untouched. Off by
        default. */
    val constellationIdle: Boolean = false,
    /** Wake the slide-up drawer on the display-wake path. Off by default. */
    val drawerWake: Boolean = false,
    /** How the drawer eases open. */
    val drawerAnimation: DrawerAnimation = DrawerAnimation.MORPH,
    /** Parallax depth layers inside the drawer as the glass fill rises. */
    val drawerDepthLayers: Boolean = false,
    /** Focused drawer tab detaches + slams to the top. */
    val drawerTabSlam: Boolean = false,
    /** Curved tap-jump drawer tab indicator + content carousel. */
    val drawerTabsEnabled: Boolean = false,
    /** One-time welcome/onboarding (wallpaper -> icons -> drawer) done. */
    val onboardingComplete: Boolean = false,
    /** In-app language — a BCP-47 tag ("en", "de"), or the empty string for
        "follow the system language". */
    val appLanguage: String = "",
    /** Optional haptic feedback in the drawer. */
    val drawerHaptics: Boolean = false,
    /** Drawer open count, for the one-time haptic prompt. */
    val drawerOpenCount: Int = 0,
    /** True once the drawer haptics prompt has been shown, so it never
        re-prompts. */
    val drawerHapticPromptDone: Boolean = false,
    /** Bundled icon style for the stock launcher icons. */
    val koreIconStyle: KoreIconStyle = KoreIconStyle.OFF,
    /** Last versionCode the user viewed the "What's new" sheet for; 0 = never. */
    val lastChangelogCode: Int = 0,
    /** True once the one-time accessibility disclosure has been shown. */
    val a11yDisclosureShown: Boolean = false,
    /** Strip directional highlight/shadow rings off overlay surfaces. */
    val flatSurfaces: Boolean = true,
    /** Glass look: a named blur preset, distinct from the wallpaper-background
        blur (backgroundBlur). Frosts the dock, search pill and folder overlay.
        None = solid. */
    val blurStyle: BlurStyle = BlurStyle.FROSTED,
    /** Master blur strength, 0–1. 0 ⇒ no blur. */
    val blurIntensity: Float = 0.45f,
    /** Translucency of the glass panes (drawer / folder panel / dock slots).
        1.0 ⇒ fully opaque; below it the wallpaper tints through. */
    val glassOpacity: Float = 0.85f,
    /** Device performance mode; LOW trims the blur on slower phones. */
    val performanceMode: PerformanceMode = PerformanceMode.BALANCED,
    /** Blur behind widgets. OFF ⇒ no backdrop blur work at all. */
    val widgetBlurEnabled: Boolean = false,
    /** Widget backdrop opacity, 0–1. */
    val widgetOpacity: Float = 0.0f,
    /** Widget backdrop corner radius (dp). */
    val widgetCorner: Float = 0f,
    /** Render the blurred widget backdrop in greyscale. */
    val widgetMonochrome: Boolean = false,
    /** Show detail rows on widget cards. Off by default. */
    val widgetShowDetail: Boolean = false,
    /** Number of settings changes on this install, used by the rating prompt. */
    val settingsChangeCount: Int = 0,
    /** Earliest time (ms) the next rating prompt may show. 0 ⇒ no snooze
        pending. */
    val ratePromptNextMillis: Long = 0L,
    /** True once the user acted on the rating prompt (rated or said no) — it
        never shows again. */
    val ratePromptDone: Boolean = false,
    /** Control Center panel opened by a gesture. OFF by default. */
    val controlCenterEnabled: Boolean = false,
    val controlCenterGesture: ControlCenterGesture = ControlCenterGesture.RIGHT_EDGE,
    /** Liquid Glass surfaces for the drawer, folder panel and dock slots. OFF by
        default. */
    val liquidGlassEnabled: Boolean = false,
    /** Refraction strength multiplier (1 = the baseline). */
    val liquidGlassBlur: Float = 1f,
    /** Rim-flare lift (0 = the baseline, + brightens / - softens). */
    val liquidGlassReflection: Float = 0f,
    /** Opacity of a neutral darkening under the lens overlay. */
    val liquidGlassTint: Float = 0f,
    /** On-device AI features. OFF by default. */
    val coreIntelligenceEnabled: Boolean = false,
    /** The home-row battery widget. OFF by default. */
    val homeBatteryWidget: Boolean = false,
    /** The user's own AI API key. Empty until they save one. */
    val aiApiKey: String = "",
    /** Lock the home grid against drag-reorder. Default OFF. */
    val homeLayoutLocked: Boolean = false,
    /** Home app-grid presentation: a flat GRID (default) or a LIST of rounded
        cards with a small icon per row. */
    val homeLayoutStyle: HomeLayoutStyle = HomeLayoutStyle.GRID,
    /** In LIST view, show a small app icon beside each row (off → text-only). */
    val homeListShowIcons: Boolean = false,
    /** In LIST view, right-align the row content (off → left-aligned). */
    val homeListAlignEnd: Boolean = false,
    /** Cap on how many apps the LIST layout shows; 0 = ALL apps. */
    val homeLayoutAppCount: Int = 0,
    /** Auto-place newly installed apps on the home screen instead of only in
        the drawer. */
    val newAppsToHome: Boolean = false,
    /** Preferred music package for now-playing controls/seek actions. */
    val preferredMusicApp: String? = null,
    /** Carousel wraparound paging for the home pages. */
    val infiniteScroll: Boolean = false,
    /** Gesture actions. NONE = the gesture does nothing (unbound). */
    val doubleTapAction: DoubleTapAction = DoubleTapAction.NONE,
    /** Two-finger swipe action. */
    val twoFingerSwipeAction: GestureAction = GestureAction.NONE,
    val twoFingerSwipeApp: String? = null,
    /** Three-finger swipe action. */
    val threeFingerSwipeAction: GestureAction = GestureAction.NONE,
    val threeFingerSwipeApp: String? = null,
    val notchTapAction: GestureAction = GestureAction.NONE,
    val notchTapApp: String? = null,
    /** Two-finger hold action. */
    val twoFingerHoldAction: GestureAction = GestureAction.NONE,
    val twoFingerHoldApp: String? = null,
    /** Swipes on an open folder's panel. */
    val folderSwipeUpAction: GestureAction = GestureAction.NONE,
    val folderSwipeUpApp: String? = null,
    val folderSwipeDownAction: GestureAction = GestureAction.NONE,
    val folderSwipeDownApp: String? = null,
    val folderSwipeLeftAction: GestureAction = GestureAction.NONE,
    val folderSwipeLeftApp: String? = null,
    val folderSwipeRightAction: GestureAction = GestureAction.NONE,
    val folderSwipeRightApp: String? = null,
    /** Three-finger hold action. */
    val threeFingerHoldAction: GestureAction = GestureAction.NONE,
    val threeFingerHoldApp: String? = null,
    /** All-apps drawer sort order. */
    val drawerSort: DrawerSort = DrawerSort.ALPHABETICAL,
    val drawerViewMode: DrawerViewMode = DrawerViewMode.GRID,
    val searchBarPosition: SearchBarPosition = SearchBarPosition.TOP,
    val drawerBlur: Float = 0f,
    val drawerBackgroundMode: DrawerBackgroundMode = DrawerBackgroundMode.DEFAULT,
    val drawerBackgroundColorArgb: Long = 0xFF161510,
    /** Optional custom drawer background image file under customImages/. */
    val drawerBackgroundImage: String? = null,
    /** Lock widgets so accidental drags can't move/resize them. */
    val lockWidgets: Boolean = false,
    val homeLabelColorArgb: Long = 0L,
    val drawerLabelColorArgb: Long = 0L,
    val widgetTextColorArgb: Long = 0L,
    /** Where home-screen icon labels sit relative to their icon. */
    val labelPosition: LabelPosition = LabelPosition.BELOW,
    /** Extra space between home-screen icons + their label, in multiples of an
        icon. 0 (default) keeps the tight stock spacing. */
    val iconPadding: Float = 0f,
    /** Glass icon effect — a specular tilt-highlight on the icon's top-lit face. */
    val iconFxEnabled: Boolean = false,
    /** Glass tilt X/Y in degrees: the parallax offset of the specular. */
    val iconTiltX: Float = 0f,
    val iconTiltY: Float = 0f,
    /** Gloss band position along the icon's long axis, 0..1 (0.5 = centre, 1 = bottom). */
    val iconGloss: Float = 0.5f,
    /** Light-direction angle in degrees. */
    val iconLightAngle: Float = 90f,
    /** The three surface-shape depth layers, as fractions of the icon bounds (0-1). */
    val iconAmbient: Float = 0.12f,
    val iconVignette: Float = 0.85f,
    val iconRim: Float = 0.42f,
    /** Per-tile icon treatment. */
    val grayscaleIcons: Boolean = false,
    val themedIcons: Boolean = false,
    /** Themed-icon fill colour; 0 = follow the live palette. */
    val themedIconColorArgb: Long = 0L,
    /** Liquid Glass app icons. Independent of [liquidGlassEnabled] and
        [iconBackdrop]. */
    val liquidIcons: Boolean = false,
    /** Glass backdrop treatment behind icon tiles. */
    val iconBackdrop: IconBackdrop = IconBackdrop.NONE,
    /** Guided Home Tour progress: 0 = never started, otherwise the next step to
        show, -1 = finished or skipped. */
    val homeTourStep: Int = 0,
    /** Badge dot/pill colour: 0 = semantic red, otherwise an opaque ARGB fill. */
    val badgeColorArgb: Long = 0L,
    /** The launcher's own rain animation over the wallpaper. OFF by default. */
    val rainEffectEnabled: Boolean = false,
    /** Fake rain streaks over the wallpaper. OFF by default. */
    val fakeRainEnabled: Boolean = false,
    /** Ambient rain/snow effect on the home wallpaper. OFF by default. */
    val ambientEffect: AmbientEffect = AmbientEffect.NONE,
) {
    // Compile-time constants. As const val they are inlined into callers, so code compiled
    // separately keeps the old value until it is rebuilt.
    companion object {
        const val BUILTIN_PREFIX = "builtin:"
        const val DEFAULT_BACKGROUND_SOURCE = "builtin:kore_07"
        const val DEFAULT_BLUR_INTENSITY = 0.45f
        const val DEFAULT_ROWS = 5
        const val MAX_COLUMNS = 6
        const val MAX_ROWS = 7
        const val MIN_COLUMNS = 3
        const val MIN_ROWS = 4
        const val REDUCED_BLUR_INTENSITY = 0.3f
    }
}
