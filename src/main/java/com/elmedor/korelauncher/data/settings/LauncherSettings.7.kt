/*
 * Holds every launcher preference as one immutable value, covering theme, background, grid and
 * icons, dock, drawer, home-layer canvases, clock, status bar, island, wallpaper and animation
 * choices. A change is made by building a new instance, usually through the data-class copy(),
 * rather than by mutating fields. Equality is hand-written: it walks the properties one at a time
 * and stops at the first difference. Float properties are compared with compareTo rather than ==,
 * so NaN counts as equal to NaN and 0f differs from -0f.
 */
package com.elmedor.korelauncher.data.settings

/**
 * Being a data class, it gets copy(), componentN(), toString() and a hashCode built from the
 * constructor parameters, while equals is overridden below. For example, settings.copy(gridColumns
 * = 5) returns a new object that differs from the old one only in that field, and the two then
 * compare unequal. Only backgroundSource and iconPackPackage may be null. dockBackgroundImage,
 * fontPath, themeId and appLanguage are non-null Strings, so they always hold some String value.
 * noctaviaCardApps is a List, so both its contents and their order take part in equality.
 */
data class LauncherSettings(
    val themeMode: ThemeMode,
    val accent: AccentChoice,
    val backgroundType: BackgroundType,
    val backgroundSource: String?,
    val backgroundDim: Float,
    val backgroundSolidArgb: Long,
    val backgroundBlur: Float,
    val showLabels: Boolean,
    val dockLabelsHidden: Boolean,
    val gridColumns: Int,
    val gridRows: Int,
    val iconShape: IconShape,
    val iconScale: Float,
    /** When true, the home grid and the app drawer use their own iconScale. */
    val separateIconSizes: Boolean,
    val homeIconScale: Float,
    val drawerIconScale: Float,
    val drawerStyle: DrawerStyle,
    val drawerLayout: DrawerLayout,
    /** True once the "swipe up" hint banner has been shown + dismissed once. */
    val drawerBannerSeen: Boolean,
    val drawerScrollMode: DrawerScrollMode,
    val pixelDrawer: Boolean,
    val pixelDrawerLayout: Boolean,
    val drawerEnabled: Boolean,
    val dockEnabled: Boolean,
    val smartDockEnabled: Boolean,
    val scrollableDock: Boolean,
    val fadeDrawerOpen: Boolean,
    /** Clock only shows on the first page. */
    val clockFirstPageOnly: Boolean,
    /** Hide the dock entirely. */
    val dockHidden: Boolean,
    val dockTabsEnabled: Boolean,
    val showAllAppsButton: Boolean,
    val dockOpacity: Float,
    /** Dock corner radius. */
    val dockCorner: Float,
    /** Floating dock nudges. */
    val dockOffsetX: Float,
    val dockOffsetY: Float,
    /** Floating dock size multipliers. */
    val dockWidthScale: Float,
    val dockHeightScale: Float,
    /** Optional image shown behind the floating dock. */
    val dockBackgroundImage: String,
    val dashboardEnabled: Boolean,
    val dashCardNowPlaying: Boolean,
    val dashCardCountdown: Boolean,
    val dashCardQuote: Boolean,
    val dashCardSummary: Boolean,
    val quoteStyle: Int,
    /** Minimalist mode. */
    val minimalEnabled: Boolean,
    val minimalSetupEnabled: Boolean,
    /** Put the Agenda canvas on the home layer. */
    val agendaHomeEnabled: Boolean,
    /** Music card on the Agenda canvas. */
    val agendaMusicCard: Boolean,
    /** Put the day-cut canvas on the home layer. */
    val dayCutHomeEnabled: Boolean,
    /** Put the scenic canvas on the home layer. */
    val scenicHomeEnabled: Boolean,
    val profile: ProfileCard,
    val chrome: ChromeOptions,
    /** Put the terminal canvas on the home layer. */
    val terminalHomeEnabled: Boolean,
    /** Put the retro canvas on the home layer. */
    val retroHomeEnabled: Boolean,
    /** Put the pastel canvas on the home layer. */
    val pastelHomeEnabled: Boolean,
    /** Put the Noctavia canvas on the home layer. */
    val noctaviaHomeEnabled: Boolean,
    /** Put the KLWP dark canvas on the home layer. */
    val klwpDarkHomeEnabled: Boolean,
    /** Put the KLWP light canvas on the home layer. */
    val klwpLightHomeEnabled: Boolean,
    /** Put the monochrome-modular canvas on the home layer. */
    val monochromeModularHomeEnabled: Boolean,
    /** Apps shown as cards on the Noctavia home. */
    val noctaviaCardApps: List<String>,
    val zenModeEnabled: Boolean,
    /** Scheduled Focus; focusStartMinutes/focusEndMinutes bound its window. */
    val focusModeEnabled: Boolean,
    val focusStartMinutes: Int,
    val focusEndMinutes: Int,
    val badgesEnabled: Boolean,
    val badgeStyle: BadgeStyle,
    val folderColor: FolderColor,
    val folderOpenStyle: FolderOpenStyle,
    val pageTransition: PageTransition,
    val tooltipFrosted: Boolean,
    /** Bento home layout. */
    val bentoModeEnabled: Boolean,
    /** Snap icons to grid cells. */
    val snapToGrid: Boolean,
    /** Derive the accent from the current wallpaper (Monet). */
    val dynamicColor: Boolean,
    /** Identifier of the active launcher theme. */
    val themeId: String,
    val iconPackPackage: String?,
    val fontChoice: FontChoice,
    /** Path to a custom font file. */
    val fontPath: String,
    val fontScale: Float,
    val clockSize: ClockSize,
    val clockScale: Float,
    val nativeClockScale: Float,
    val nativeClockRemoveBackground: Boolean,
    val clockAlignment: ClockAlignment,
    val clockHidden: Boolean,
    val clockHourFormat: ClockHourFormat,
    val clockStyle: ClockStyle,
    val clockShowDate: Boolean,
    val clockShowBattery: Boolean,
    /** Drive the clock colour from the wallpaper. */
    val clockColorFromWallpaper: Boolean,
    val scheduleDarkStart: Int,
    val scheduleDarkEnd: Int,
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
    val wallpaperZoom: Float,
    val wallpaperParallax: Boolean,
    val wallpaperBreathing: Boolean,
    val wallpaperUnlockZoom: Boolean,
    val swipeDownEnabled: Boolean,
    val swipeDownArea: Float,
    val swipeDownSensitivity: Float,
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
    val appOpenAnimation: AppOpenAnimation,
    val removalAnimation: RemovalAnimation,
    val folderAnimation: FolderAnimation,
    val swapAnimation: SwapAnimation,
    /** Chosen UI language. */
    val appLanguage: String,
) {
    // Returns true only when every compared property matches. Float properties go through
    // compareTo, which uses a total order instead of IEEE ==. With backgroundDim = Float.NaN on
    // both sides, == would give false, but compareTo gives 0, so the objects stay equal. With 0f
    // on one side and -0f on the other, == gives true, but compareTo is nonzero, so they differ.
    // Any hashCode used with this class must keep the rule that objects equal here hash equal.
    override fun equals(other: Any?): Boolean {
        // Same-instance shortcut that skips the long comparison chain. It also guarantees
        // reflexivity no matter what the Float fields hold.
        if (this === other) return true
        // The is-check rejects null and any non-LauncherSettings argument. It also smart-casts
        // other, so the chain below can read its properties directly.
        if (other !is LauncherSettings) return false
        // Combines the clauses with &&, so evaluation stops at the first mismatch. For example,
        // two objects that differ only in gridRows (4 versus 5) return false at that clause
        // without checking the rest. Enum, Boolean, Int and Long values such as
        // backgroundSolidArgb use plain ==. Nullable Strings treat null == null as a match. Lists
        // compare element by element in order. A newly added property must also get a clause here,
        // or two settings that differ only in it will count as equal.
        return themeMode == other.themeMode &&
            accent == other.accent &&
            backgroundType == other.backgroundType &&
            backgroundSource == other.backgroundSource &&
            backgroundDim.compareTo(other.backgroundDim) == 0 &&
            backgroundSolidArgb == other.backgroundSolidArgb &&
            backgroundBlur.compareTo(other.backgroundBlur) == 0 &&
            showLabels == other.showLabels &&
            dockLabelsHidden == other.dockLabelsHidden &&
            gridColumns == other.gridColumns &&
            gridRows == other.gridRows &&
            iconShape == other.iconShape &&
            iconScale.compareTo(other.iconScale) == 0 &&
            separateIconSizes == other.separateIconSizes &&
            homeIconScale.compareTo(other.homeIconScale) == 0 &&
            drawerIconScale.compareTo(other.drawerIconScale) == 0 &&
            drawerStyle == other.drawerStyle &&
            drawerLayout == other.drawerLayout &&
            drawerBannerSeen == other.drawerBannerSeen &&
            drawerScrollMode == other.drawerScrollMode &&
            pixelDrawer == other.pixelDrawer &&
            pixelDrawerLayout == other.pixelDrawerLayout &&
            drawerEnabled == other.drawerEnabled &&
            dockEnabled == other.dockEnabled &&
            smartDockEnabled == other.smartDockEnabled &&
            scrollableDock == other.scrollableDock &&
            fadeDrawerOpen == other.fadeDrawerOpen &&
            clockFirstPageOnly == other.clockFirstPageOnly &&
            dockHidden == other.dockHidden &&
            dockTabsEnabled == other.dockTabsEnabled &&
            showAllAppsButton == other.showAllAppsButton &&
            dockOpacity.compareTo(other.dockOpacity) == 0 &&
            dockCorner.compareTo(other.dockCorner) == 0 &&
            dockOffsetX.compareTo(other.dockOffsetX) == 0 &&
            dockOffsetY.compareTo(other.dockOffsetY) == 0 &&
            dockWidthScale.compareTo(other.dockWidthScale) == 0 &&
            dockHeightScale.compareTo(other.dockHeightScale) == 0 &&
            dockBackgroundImage == other.dockBackgroundImage &&
            dashboardEnabled == other.dashboardEnabled &&
            dashCardNowPlaying == other.dashCardNowPlaying &&
            dashCardCountdown == other.dashCardCountdown &&
            dashCardQuote == other.dashCardQuote &&
            dashCardSummary == other.dashCardSummary &&
            quoteStyle == other.quoteStyle &&
            minimalEnabled == other.minimalEnabled &&
            minimalSetupEnabled == other.minimalSetupEnabled &&
            agendaHomeEnabled == other.agendaHomeEnabled &&
            agendaMusicCard == other.agendaMusicCard &&
            dayCutHomeEnabled == other.dayCutHomeEnabled &&
            scenicHomeEnabled == other.scenicHomeEnabled &&
            profile == other.profile &&
            chrome == other.chrome &&
            terminalHomeEnabled == other.terminalHomeEnabled &&
            retroHomeEnabled == other.retroHomeEnabled &&
            pastelHomeEnabled == other.pastelHomeEnabled &&
            noctaviaHomeEnabled == other.noctaviaHomeEnabled &&
            klwpDarkHomeEnabled == other.klwpDarkHomeEnabled &&
            klwpLightHomeEnabled == other.klwpLightHomeEnabled &&
            monochromeModularHomeEnabled == other.monochromeModularHomeEnabled &&
            noctaviaCardApps == other.noctaviaCardApps &&
            zenModeEnabled == other.zenModeEnabled &&
            focusModeEnabled == other.focusModeEnabled &&
            focusStartMinutes == other.focusStartMinutes &&
            focusEndMinutes == other.focusEndMinutes &&
            badgesEnabled == other.badgesEnabled &&
            badgeStyle == other.badgeStyle &&
            folderColor == other.folderColor &&
            folderOpenStyle == other.folderOpenStyle &&
            pageTransition == other.pageTransition &&
            tooltipFrosted == other.tooltipFrosted &&
            bentoModeEnabled == other.bentoModeEnabled &&
            snapToGrid == other.snapToGrid &&
            dynamicColor == other.dynamicColor &&
            themeId == other.themeId &&
            iconPackPackage == other.iconPackPackage &&
            fontChoice == other.fontChoice &&
            fontPath == other.fontPath &&
            fontScale.compareTo(other.fontScale) == 0 &&
            clockSize == other.clockSize &&
            clockScale.compareTo(other.clockScale) == 0 &&
            nativeClockScale.compareTo(other.nativeClockScale) == 0 &&
            nativeClockRemoveBackground == other.nativeClockRemoveBackground &&
            clockAlignment == other.clockAlignment &&
            clockHidden == other.clockHidden &&
            clockHourFormat == other.clockHourFormat &&
            clockStyle == other.clockStyle &&
            clockShowDate == other.clockShowDate &&
            clockShowBattery == other.clockShowBattery &&
            clockColorFromWallpaper == other.clockColorFromWallpaper &&
            scheduleDarkStart == other.scheduleDarkStart &&
            scheduleDarkEnd == other.scheduleDarkEnd &&
            immersiveMode == other.immersiveMode &&
            statusBarEnabled == other.statusBarEnabled &&
            statusBarBatteryStyle == other.statusBarBatteryStyle &&
            statusBarShowBatteryPercent == other.statusBarShowBatteryPercent &&
            statusBarShowWifi == other.statusBarShowWifi &&
            statusBarShowCellular == other.statusBarShowCellular &&
            statusBarBackground == other.statusBarBackground &&
            statusBarBackgroundOpacity.compareTo(other.statusBarBackgroundOpacity) == 0 &&
            statusBarShowDate == other.statusBarShowDate &&
            statusBarShowSeconds == other.statusBarShowSeconds &&
            statusBarShowNotifications == other.statusBarShowNotifications &&
            statusBarNotificationStyle == other.statusBarNotificationStyle &&
            statusBarScale.compareTo(other.statusBarScale) == 0 &&
            blurScrollEdges == other.blurScrollEdges &&
            wallpaperZoom.compareTo(other.wallpaperZoom) == 0 &&
            wallpaperParallax == other.wallpaperParallax &&
            wallpaperBreathing == other.wallpaperBreathing &&
            wallpaperUnlockZoom == other.wallpaperUnlockZoom &&
            swipeDownEnabled == other.swipeDownEnabled &&
            swipeDownArea.compareTo(other.swipeDownArea) == 0 &&
            swipeDownSensitivity.compareTo(other.swipeDownSensitivity) == 0 &&
            dynamicIslandEnabled == other.dynamicIslandEnabled &&
            islandScale.compareTo(other.islandScale) == 0 &&
            islandWidthScale.compareTo(other.islandWidthScale) == 0 &&
            islandHeightScale.compareTo(other.islandHeightScale) == 0 &&
            islandOffsetX.compareTo(other.islandOffsetX) == 0 &&
            islandOffsetY.compareTo(other.islandOffsetY) == 0 &&
            islandAnimation == other.islandAnimation &&
            islandNotchMode == other.islandNotchMode &&
            islandFrosted == other.islandFrosted &&
            islandAutoHide == other.islandAutoHide &&
            appOpenAnimation == other.appOpenAnimation &&
            removalAnimation == other.removalAnimation &&
            folderAnimation == other.folderAnimation &&
            swapAnimation == other.swapAnimation &&
            dockMagnify == other.dockMagnify &&
            idleShimmer == other.idleShimmer &&
            iconRainOnApply == other.iconRainOnApply &&
            gravityWell == other.gravityWell &&
            neonDragTrail == other.neonDragTrail &&
            tapSeismicWave == other.tapSeismicWave &&
            quantumTunnel == other.quantumTunnel &&
            weatherIcons == other.weatherIcons &&
            unusedDust == other.unusedDust &&
            forceStopFracture == other.forceStopFracture &&
            constellationIdle == other.constellationIdle &&
            drawerWake == other.drawerWake &&
            drawerAnimation == other.drawerAnimation &&
            drawerDepthLayers == other.drawerDepthLayers &&
            drawerTabSlam == other.drawerTabSlam &&
            drawerTabsEnabled == other.drawerTabsEnabled &&
            onboardingComplete == other.onboardingComplete &&
            appLanguage == other.appLanguage &&
            drawerHaptics == other.drawerHaptics &&
            drawerOpenCount == other.drawerOpenCount &&
            drawerHapticPromptDone == other.drawerHapticPromptDone &&
            koreIconStyle == other.koreIconStyle &&
            lastChangelogCode == other.lastChangelogCode &&
            a11yDisclosureShown == other.a11yDisclosureShown &&
            flatSurfaces == other.flatSurfaces &&
            blurStyle == other.blurStyle &&
            blurIntensity.compareTo(other.blurIntensity) == 0 &&
            glassOpacity.compareTo(other.glassOpacity) == 0 &&
            performanceMode == other.performanceMode &&
            widgetBlurEnabled == other.widgetBlurEnabled &&
            widgetOpacity.compareTo(other.widgetOpacity) == 0 &&
            widgetCorner.compareTo(other.widgetCorner) == 0 &&
            widgetMonochrome == other.widgetMonochrome &&
            widgetShowDetail == other.widgetShowDetail &&
            settingsChangeCount == other.settingsChangeCount &&
            ratePromptNextMillis == other.ratePromptNextMillis &&
            ratePromptDone == other.ratePromptDone &&
            controlCenterEnabled == other.controlCenterEnabled &&
            controlCenterGesture == other.controlCenterGesture &&
            liquidGlassEnabled == other.liquidGlassEnabled &&
            liquidGlassBlur.compareTo(other.liquidGlassBlur) == 0 &&
            liquidGlassReflection.compareTo(other.liquidGlassReflection) == 0 &&
            liquidGlassTint.compareTo(other.liquidGlassTint) == 0 &&
            coreIntelligenceEnabled == other.coreIntelligenceEnabled &&
            homeBatteryWidget == other.homeBatteryWidget &&
            aiApiKey == other.aiApiKey &&
            homeLayoutLocked == other.homeLayoutLocked &&
            homeLayoutStyle == other.homeLayoutStyle &&
            homeListShowIcons == other.homeListShowIcons &&
            homeListAlignEnd == other.homeListAlignEnd &&
            homeLayoutAppCount == other.homeLayoutAppCount &&
            newAppsToHome == other.newAppsToHome &&
            preferredMusicApp == other.preferredMusicApp &&
            infiniteScroll == other.infiniteScroll &&
            doubleTapAction == other.doubleTapAction &&
            twoFingerSwipeAction == other.twoFingerSwipeAction &&
            twoFingerSwipeApp == other.twoFingerSwipeApp &&
            threeFingerSwipeAction == other.threeFingerSwipeAction &&
            threeFingerSwipeApp == other.threeFingerSwipeApp &&
            notchTapAction == other.notchTapAction &&
            notchTapApp == other.notchTapApp &&
            twoFingerHoldAction == other.twoFingerHoldAction &&
            twoFingerHoldApp == other.twoFingerHoldApp &&
            folderSwipeUpAction == other.folderSwipeUpAction &&
            folderSwipeUpApp == other.folderSwipeUpApp &&
            folderSwipeDownAction == other.folderSwipeDownAction &&
            folderSwipeDownApp == other.folderSwipeDownApp &&
            folderSwipeLeftAction == other.folderSwipeLeftAction &&
            folderSwipeLeftApp == other.folderSwipeLeftApp &&
            folderSwipeRightAction == other.folderSwipeRightAction &&
            folderSwipeRightApp == other.folderSwipeRightApp &&
            threeFingerHoldAction == other.threeFingerHoldAction &&
            threeFingerHoldApp == other.threeFingerHoldApp &&
            drawerSort == other.drawerSort &&
            drawerViewMode == other.drawerViewMode &&
            searchBarPosition == other.searchBarPosition &&
            drawerBlur.compareTo(other.drawerBlur) == 0 &&
            drawerBackgroundMode == other.drawerBackgroundMode &&
            drawerBackgroundColorArgb == other.drawerBackgroundColorArgb &&
            drawerBackgroundImage == other.drawerBackgroundImage &&
            lockWidgets == other.lockWidgets &&
            homeLabelColorArgb == other.homeLabelColorArgb &&
            drawerLabelColorArgb == other.drawerLabelColorArgb &&
            widgetTextColorArgb == other.widgetTextColorArgb &&
            labelPosition == other.labelPosition &&
            iconPadding.compareTo(other.iconPadding) == 0 &&
            iconFxEnabled == other.iconFxEnabled &&
            iconTiltX.compareTo(other.iconTiltX) == 0 &&
            iconTiltY.compareTo(other.iconTiltY) == 0 &&
            iconGloss.compareTo(other.iconGloss) == 0 &&
            iconLightAngle.compareTo(other.iconLightAngle) == 0 &&
            iconAmbient.compareTo(other.iconAmbient) == 0 &&
            iconVignette.compareTo(other.iconVignette) == 0 &&
            iconRim.compareTo(other.iconRim) == 0 &&
            grayscaleIcons == other.grayscaleIcons &&
            themedIcons == other.themedIcons &&
            themedIconColorArgb == other.themedIconColorArgb &&
            liquidIcons == other.liquidIcons &&
            iconBackdrop == other.iconBackdrop &&
            homeTourStep == other.homeTourStep &&
            badgeColorArgb == other.badgeColorArgb &&
            rainEffectEnabled == other.rainEffectEnabled &&
            fakeRainEnabled == other.fakeRainEnabled &&
            ambientEffect == other.ambientEffect
    }

}
