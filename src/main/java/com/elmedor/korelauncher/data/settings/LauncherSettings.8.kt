/*
 * Holds the launcher's configuration as one read-only object: the public properties below expose
 * each setting directly, and the explicit get functions expose further settings kept in private
 * values. Nothing in this part computes, validates or converts a value; each accessor returns its
 * stored value unchanged, so any defaults, clamping or parsing happen where the values are
 * assigned. Because the properties here are all val, a changed setting means building a new
 * LauncherSettings rather than editing this one.
 */
package com.elmedor.korelauncher.data.settings

// Part of the LauncherSettings class: its stored values and their read-only accessors.
// The properties declared here are assigned in the class's other parts. The accessors
// written out below read private values that are declared there.
class LauncherSettings {

    /**
     * Each property is declared without an initializer, so every one must be assigned once during
     * construction or Kotlin rejects the class; adding a property here means also assigning it
     * there.
     */
    val accent: AccentChoice
    val backgroundType: BackgroundType
    val backgroundSource: String
    val backgroundDim: Float
    /**
     * Colors are held as Long rather than Int. An opaque color such as 0xFF000000 is 4278190080 as
     * a Long, but 0xFF000000 is above Int's 2147483647 ceiling, so as an Int it would wrap to a
     * negative number.
     */
    val backgroundSolidArgb: Long
    val backgroundBlur: Float
    val dockLabelsHidden: Boolean
    val gridColumns: Int
    val gridRows: Int
    val iconShape: IconShape
    val iconScale: Float
    val homeIconScale: Float
    val drawerIconScale: Float
    val drawerStyle: DrawerStyle
    val drawerLayout: DrawerLayout
    val drawerBannerSeen: Boolean
    val drawerScrollMode: DrawerScrollMode
    val drawerEnabled: Boolean
    val dockEnabled: Boolean
    val fadeDrawerOpen: Boolean
    val clockFirstPageOnly: Boolean
    val dockHidden: Boolean
    val dockTabsEnabled: Boolean
    val dockOpacity: Float
    val dockCorner: Float
    val dockOffsetX: Float
    val dockOffsetY: Float
    val dockWidthScale: Float
    val dockHeightScale: Float
    /**
     * This and the other String settings are non-null, so readers never need a null check. An
     * unset choice has to be represented by some ordinary string value instead.
     */
    val dockBackgroundImage: String
    val dashboardEnabled: Boolean
    val dashCardNowPlaying: Boolean
    val dashCardCountdown: Boolean
    val dashCardQuote: Boolean
    val dashCardSummary: Boolean
    val agendaHomeEnabled: Boolean
    val agendaMusicCard: Boolean
    val dayCutHomeEnabled: Boolean
    /**
     * val fixes only which ChromeOptions object this points to; whether that object's own contents
     * can change depends on ChromeOptions itself.
     */
    val chrome: ChromeOptions
    val focusModeEnabled: Boolean
    val focusStartMinutes: Int
    val focusEndMinutes: Int
    val badgesEnabled: Boolean
    val badgeStyle: BadgeStyle
    val folderColor: FolderColor
    val folderOpenStyle: FolderOpenStyle
    val bentoModeEnabled: Boolean
    val dynamicColor: Boolean
    val iconPackPackage: String
    val fontChoice: FontChoice
    val fontPath: String
    val fontScale: Float
    val clockSize: ClockSize
    val clockScale: Float
    val clockAlignment: ClockAlignment
    val clockHidden: Boolean
    val clockHourFormat: ClockHourFormat
    val clockStyle: ClockStyle
    val clockShowDate: Boolean
    val clockShowBattery: Boolean
    val clockColorFromWallpaper: Boolean
    val immersiveMode: Boolean
    val blurScrollEdges: Boolean
    val dynamicIslandEnabled: Boolean
    val appOpenAnimation: AppOpenAnimation
    val folderAnimation: FolderAnimation
    val dockMagnify: Boolean
    val idleShimmer: Boolean
    val iconRainOnApply: Boolean
    val gravityWell: Boolean
    val forceStopFracture: Boolean
    val constellationIdle: Boolean
    val drawerWake: Boolean
    val drawerAnimation: DrawerAnimation
    val drawerDepthLayers: Boolean
    val drawerTabSlam: Boolean
    val drawerTabsEnabled: Boolean
    val appLanguage: String
    val drawerHaptics: Boolean
    /**
     * An Int counter like this tops out at 2147483647, and Kotlin Int arithmetic wraps silently to
     * a negative value past that.
     */
    val drawerOpenCount: Int
    val drawerHapticPromptDone: Boolean
    val a11yDisclosureShown: Boolean
    val flatSurfaces: Boolean
    val blurStyle: BlurStyle
    val blurIntensity: Float
    val glassOpacity: Float
    val controlCenterEnabled: Boolean
    val controlCenterGesture: ControlCenterGesture
    val coreIntelligenceEnabled: Boolean
    val homeBatteryWidget: Boolean
    val aiApiKey: String
    val homeLayoutLocked: Boolean
    val homeLayoutStyle: HomeLayoutStyle
    val homeListShowIcons: Boolean
    val homeListAlignEnd: Boolean
    val homeLayoutAppCount: Int
    val doubleTapAction: DoubleTapAction
    /**
     * Each of the four folder swipe directions stores a GestureAction together with a matching
     * String, up, down, left and right in turn. A change to one direction should keep its pair
     * together.
     */
    val folderSwipeUpAction: GestureAction
    val folderSwipeUpApp: String
    val folderSwipeDownAction: GestureAction
    val folderSwipeDownApp: String
    val folderSwipeLeftAction: GestureAction
    val folderSwipeLeftApp: String
    val folderSwipeRightAction: GestureAction
    val folderSwipeRightApp: String
    val drawerSort: DrawerSort
    val drawerViewMode: DrawerViewMode
    val drawerBlur: Float
    val drawerBackgroundMode: DrawerBackgroundMode
    val drawerBackgroundColorArgb: Long
    val drawerBackgroundImage: String
    val homeLabelColorArgb: Long
    val drawerLabelColorArgb: Long
    val iconPadding: Float
    val iconFxEnabled: Boolean
    /**
     * The Float settings, including these icon effect values, carry no range check here; a value
     * outside whatever range the renderer expects passes straight through to readers.
     */
    val iconTiltX: Float
    val iconTiltY: Float
    val iconGloss: Float
    val iconLightAngle: Float
    val iconAmbient: Float
    val iconVignette: Float
    val iconRim: Float
    val grayscaleIcons: Boolean
    val iconBackdrop: IconBackdrop
    val homeTourStep: Int
    val badgeColorArgb: Long
    val fakeRainEnabled: Boolean
    val ambientEffect: AmbientEffect

    /**
     * Unlike the properties above, these are plain functions over private values. A public val
     * named infiniteScroll would already generate a JVM getter called getInfiniteScroll, which
     * would clash with this function. So those backing values must stay private while these
     * functions exist.
     */
    fun getInfiniteScroll(): Boolean = infiniteScroll

    fun getIslandAnimation(): IslandAnimation = islandAnimation

    fun getIslandAutoHide(): Boolean = islandAutoHide

    fun getIslandFrosted(): Boolean = islandFrosted

    fun getIslandHeightScale(): Float = islandHeightScale

    fun getIslandNotchMode(): Boolean = islandNotchMode

    fun getIslandOffsetX(): Float = islandOffsetX

    fun getIslandOffsetY(): Float = islandOffsetY

    fun getIslandScale(): Float = islandScale

    fun getIslandWidthScale(): Float = islandWidthScale

    fun getKlwpDarkHomeEnabled(): Boolean = klwpDarkHomeEnabled

    fun getKlwpLightHomeEnabled(): Boolean = klwpLightHomeEnabled

    fun getKoreIconStyle(): KoreIconStyle = koreIconStyle

    fun getLabelPosition(): LabelPosition = labelPosition

    fun getLastChangelogCode(): Int = lastChangelogCode

    fun getLiquidGlassBlur(): Float = liquidGlassBlur

    fun getLiquidGlassEnabled(): Boolean = liquidGlassEnabled

    fun getLiquidGlassReflection(): Float = liquidGlassReflection

    fun getLiquidGlassTint(): Float = liquidGlassTint

    fun getLiquidIcons(): Boolean = liquidIcons

    fun getLockWidgets(): Boolean = lockWidgets

    fun getMinimalEnabled(): Boolean = minimalEnabled

    fun getMinimalSetupEnabled(): Boolean = minimalSetupEnabled

    fun getMonochromeModularHomeEnabled(): Boolean = monochromeModularHomeEnabled

    fun getNativeClockRemoveBackground(): Boolean = nativeClockRemoveBackground

    fun getNativeClockScale(): Float = nativeClockScale

    fun getNeonDragTrail(): Boolean = neonDragTrail

    fun getNewAppsToHome(): Boolean = newAppsToHome

    /**
     * The stored list is returned as is, with no copy. List is Kotlin's read-only interface, so
     * callers cannot add or remove through it.
     */
    fun getNoctaviaCardApps(): List<String> = noctaviaCardApps

    fun getNoctaviaHomeEnabled(): Boolean = noctaviaHomeEnabled

    fun getNotchTapAction(): GestureAction = notchTapAction

    fun getNotchTapApp(): String = notchTapApp

    fun getOnboardingComplete(): Boolean = onboardingComplete

    fun getPageTransition(): PageTransition = pageTransition

    fun getPastelHomeEnabled(): Boolean = pastelHomeEnabled

    fun getPerformanceMode(): PerformanceMode = performanceMode

    fun getPixelDrawer(): Boolean = pixelDrawer

    fun getPixelDrawerLayout(): Boolean = pixelDrawerLayout

    fun getPreferredMusicApp(): String = preferredMusicApp

    /**
     * Returns the stored ProfileCard object itself, not a copy.
     */
    fun getProfile(): ProfileCard = profile

    fun getQuantumTunnel(): Boolean = quantumTunnel

    fun getQuoteStyle(): Int = quoteStyle

    fun getRainEffectEnabled(): Boolean = rainEffectEnabled

    fun getRatePromptDone(): Boolean = ratePromptDone

    /**
     * Returns Long because a millisecond count overflows Int after 2147483647 ms, about 24.8 days.
     */
    fun getRatePromptNextMillis(): Long = ratePromptNextMillis

    fun getRemovalAnimation(): RemovalAnimation = removalAnimation

    fun getRetroHomeEnabled(): Boolean = retroHomeEnabled

    fun getScenicHomeEnabled(): Boolean = scenicHomeEnabled

    fun getScheduleDarkEnd(): Int = scheduleDarkEnd

    fun getScheduleDarkStart(): Int = scheduleDarkStart

    fun getScrollableDock(): Boolean = scrollableDock

    fun getSearchBarPosition(): SearchBarPosition = searchBarPosition

    fun getSeparateIconSizes(): Boolean = separateIconSizes

    fun getSettingsChangeCount(): Int = settingsChangeCount

    fun getShowAllAppsButton(): Boolean = showAllAppsButton

    fun getShowLabels(): Boolean = showLabels

    fun getSmartDockEnabled(): Boolean = smartDockEnabled

    fun getSnapToGrid(): Boolean = snapToGrid

    fun getStatusBarBackground(): Boolean = statusBarBackground

    fun getStatusBarBackgroundOpacity(): Float = statusBarBackgroundOpacity

    fun getStatusBarBatteryStyle(): StatusBarBatteryStyle = statusBarBatteryStyle

    fun getStatusBarEnabled(): Boolean = statusBarEnabled

    fun getStatusBarNotificationStyle(): StatusBarNotificationStyle = statusBarNotificationStyle

    fun getStatusBarScale(): Float = statusBarScale

    fun getStatusBarShowBatteryPercent(): Boolean = statusBarShowBatteryPercent

    fun getStatusBarShowCellular(): Boolean = statusBarShowCellular

    fun getStatusBarShowDate(): Boolean = statusBarShowDate

    fun getStatusBarShowNotifications(): Boolean = statusBarShowNotifications

    fun getStatusBarShowSeconds(): Boolean = statusBarShowSeconds

    fun getStatusBarShowWifi(): Boolean = statusBarShowWifi

    fun getSwapAnimation(): SwapAnimation = swapAnimation
}
