package com.elmedor.korelauncher.data.settings

// Suspend setters that each write one preference through the shared edit routine.
class SettingsRepository {

    /**
     * Each setter suspends until its edit call returns, so a caller that needs the value written
     * can simply await the setter.
     */
    suspend fun setDrawerEnabled(enabled: Boolean) {
        edit { setDrawerEnabledLambda(enabled, it) }
    }

    suspend fun setDrawerHaptics(on: Boolean) {
        edit { setDrawerHapticsLambda(on, it) }
    }

    /**
     * The scale is written as given, with no clamping in this method.
     */
    suspend fun setDrawerIconScale(value: Float) {
        edit { setDrawerIconScaleLambda(value, it) }
    }

    /**
     * The colour stays a Long all the way into the edit lambda. This method does no narrowing or
     * masking.
     */
    suspend fun setDrawerLabelColor(argb: Long) {
        edit { setDrawerLabelColorLambda(argb, it) }
    }

    suspend fun setDrawerLayout(layout: DrawerLayout) {
        edit { setDrawerLayoutLambda(layout, it) }
    }

    suspend fun setDrawerScrollMode(mode: DrawerScrollMode) {
        edit { setDrawerScrollModeLambda(mode, it) }
    }

    suspend fun setDrawerSort(s: DrawerSort) {
        edit { setDrawerSortLambda(s, it) }
    }

    suspend fun setDrawerStyle(style: DrawerStyle) {
        edit { setDrawerStyleLambda(style, it) }
    }

    suspend fun setDrawerTabSlam(on: Boolean) {
        edit { setDrawerTabSlamLambda(on, it) }
    }

    suspend fun setDrawerTabsEnabled(on: Boolean) {
        edit { setDrawerTabsEnabledLambda(on, it) }
    }

    suspend fun setDrawerViewMode(m: DrawerViewMode) {
        edit { setDrawerViewModeLambda(m, it) }
    }

    suspend fun setDrawerWake(on: Boolean) {
        edit { setDrawerWakeLambda(on, it) }
    }

    suspend fun setDynamicColor(enabled: Boolean) {
        edit { setDynamicColorLambda(enabled, it) }
    }

    suspend fun setDynamicIslandEnabled(enabled: Boolean) {
        edit { setDynamicIslandEnabledLambda(enabled, it) }
    }

    suspend fun setFadeDrawerOpen(enabled: Boolean) {
        edit { setFadeDrawerOpenLambda(enabled, it) }
    }

    suspend fun setFakeRain(on: Boolean) {
        edit { setFakeRainLambda(on, it) }
    }

    suspend fun setFlatSurfaces(on: Boolean) {
        edit { setFlatSurfacesLambda(on, it) }
    }

    /**
     * The minutes are passed on as given. Nothing here orders them against the start time or
     * limits them to a day.
     */
    suspend fun setFocusEnd(minutes: Int) {
        edit { setFocusEndLambda(minutes, it) }
    }

    suspend fun setFocusModeEnabled(enabled: Boolean) {
        edit { setFocusModeEnabledLambda(enabled, it) }
    }

    /**
     * The minutes are passed on as given. Nothing here checks them against the end time.
     */
    suspend fun setFocusStart(minutes: Int) {
        edit { setFocusStartLambda(minutes, it) }
    }

    suspend fun setFolderAnimation(anim: FolderAnimation) {
        edit { setFolderAnimationLambda(anim, it) }
    }

    suspend fun setFolderColor(color: FolderColor) {
        edit { setFolderColorLambda(color, it) }
    }

    suspend fun setFolderOpenStyle(style: FolderOpenStyle) {
        edit { setFolderOpenStyleLambda(style, it) }
    }

    /**
     * The direction, action and app are handed to one edit call together rather than three, so all
     * three go through the same write.
     */
    suspend fun setFolderSwipe(direction: String, a: GestureAction, app: String) {
        edit { setFolderSwipeLambda(direction, a, app, it) }
    }

    suspend fun setFontChoice(choice: FontChoice) {
        edit { setFontChoiceLambda(choice, it) }
    }

    suspend fun setFontScale(value: Float) {
        edit { setFontScaleLambda(value, it) }
    }

    suspend fun setForceStopFracture(on: Boolean) {
        edit { setForceStopFractureLambda(on, it) }
    }

    suspend fun setGlassOpacity(v: Float) {
        edit { setGlassOpacityLambda(v, it) }
    }

    suspend fun setGravityWell(on: Boolean) {
        edit { setGravityWellLambda(on, it) }
    }

    suspend fun setGrayscaleIcons(on: Boolean) {
        edit { setGrayscaleIconsLambda(on, it) }
    }

    /**
     * The count is handed on as given. Zero or negative values are not rejected here.
     */
    suspend fun setGridColumns(columns: Int) {
        edit { setGridColumnsLambda(columns, it) }
    }

    /**
     * The count is handed on as given. Zero or negative values are not rejected here.
     */
    suspend fun setGridRows(rows: Int) {
        edit { setGridRowsLambda(rows, it) }
    }

    suspend fun setHomeBatteryWidget(on: Boolean) {
        edit { setHomeBatteryWidgetLambda(on, it) }
    }

    suspend fun setHomeIconScale(value: Float) {
        edit { setHomeIconScaleLambda(value, it) }
    }

    /**
     * The colour stays a Long all the way into the edit lambda. This method does no narrowing or
     * masking.
     */
    suspend fun setHomeLabelColor(argb: Long) {
        edit { setHomeLabelColorLambda(argb, it) }
    }

    suspend fun setHomeLayoutAppCount(count: Int) {
        edit { setHomeLayoutAppCountLambda(count, it) }
    }

    suspend fun setHomeLayoutLocked(on: Boolean) {
        edit { setHomeLayoutLockedLambda(on, it) }
    }

    suspend fun setHomeLayoutStyle(style: HomeLayoutStyle) {
        edit { setHomeLayoutStyleLambda(style, it) }
    }

    suspend fun setHomeListAlignEnd(on: Boolean) {
        edit { setHomeListAlignEndLambda(on, it) }
    }

    suspend fun setHomeListShowIcons(on: Boolean) {
        edit { setHomeListShowIconsLambda(on, it) }
    }

    /**
     * The step number is stored as given. Nothing here checks that it moves forward.
     */
    suspend fun setHomeTourStep(step: Int) {
        edit { setHomeTourStepLambda(step, it) }
    }

    suspend fun setIconAmbient(v: Float) {
        edit { setIconAmbientLambda(v, it) }
    }

    suspend fun setIconBackdrop(b: IconBackdrop) {
        edit { setIconBackdropLambda(b, it) }
    }

    suspend fun setIconFxEnabled(on: Boolean) {
        edit { setIconFxEnabledLambda(on, it) }
    }

    suspend fun setIconGloss(v: Float) {
        edit { setIconGlossLambda(v, it) }
    }

    suspend fun setIconLightAngle(v: Float) {
        edit { setIconLightAngleLambda(v, it) }
    }

    /**
     * The package name is passed through unchanged. An empty string is not treated specially here.
     */
    suspend fun setIconPack(packageName: String) {
        edit { setIconPackLambda(packageName, it) }
    }

    suspend fun setIconPadding(v: Float) {
        edit { setIconPaddingLambda(v, it) }
    }

    suspend fun setIconRainOnApply(on: Boolean) {
        edit { setIconRainOnApplyLambda(on, it) }
    }

    suspend fun setIconRim(v: Float) {
        edit { setIconRimLambda(v, it) }
    }

    suspend fun setIconScale(value: Float) {
        edit { setIconScaleLambda(value, it) }
    }

    suspend fun setIconShape(shape: IconShape) {
        edit { setIconShapeLambda(shape, it) }
    }

    suspend fun setIconTiltX(v: Float) {
        edit { setIconTiltXLambda(v, it) }
    }

    suspend fun setIconTiltY(v: Float) {
        edit { setIconTiltYLambda(v, it) }
    }

    suspend fun setIconVignette(v: Float) {
        edit { setIconVignetteLambda(v, it) }
    }

    suspend fun setIdleShimmer(on: Boolean) {
        edit { setIdleShimmerLambda(on, it) }
    }

    /**
     * The source string is passed through unchanged, with no parsing or checking in this method.
     */
    suspend fun setImageBackground(source: String) {
        edit { setImageBackgroundLambda(source, it) }
    }

    suspend fun setImmersiveMode(on: Boolean) {
        edit { setImmersiveModeLambda(on, it) }
    }

    suspend fun setInfiniteScroll(on: Boolean) {
        edit { setInfiniteScrollLambda(on, it) }
    }

    suspend fun setIslandAnimation(anim: IslandAnimation) {
        edit { setIslandAnimationLambda(anim, it) }
    }

    suspend fun setIslandAutoHide(on: Boolean) {
        edit { setIslandAutoHideLambda(on, it) }
    }

    suspend fun setIslandFrosted(on: Boolean) {
        edit { setIslandFrostedLambda(on, it) }
    }

    suspend fun setIslandHeightScale(value: Float) {
        edit { setIslandHeightScaleLambda(value, it) }
    }

    suspend fun setIslandNotchMode(on: Boolean) {
        edit { setIslandNotchModeLambda(on, it) }
    }

}
