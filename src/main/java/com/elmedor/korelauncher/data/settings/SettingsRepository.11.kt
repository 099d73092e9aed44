package com.elmedor.korelauncher.data.settings

// Suspending setters that each write one preference through edit().
class SettingsRepository {
    /**
     * Every setter here suspends, so it can only be called from a coroutine or another suspend
     * function.
     */
    suspend fun setShowLabels(show: Boolean) { edit { applyShowLabels(show, it) } }
    suspend fun setMinimalSetupEnabled(enabled: Boolean) { edit { applyMinimalSetupEnabled(enabled, it) } }
    suspend fun setMinimalEnabled(enabled: Boolean) { edit { applyMinimalEnabled(enabled, it) } }
    suspend fun setShowAllAppsButton(on: Boolean) { edit { applyShowAllAppsButton(on, it) } }
    /**
     * The scale is forwarded without clamping here, so any limit has to come from
     * applyNativeClockScale or the caller.
     */
    suspend fun setNativeClockScale(scale: Float) { edit { applyNativeClockScale(scale, it) } }
    suspend fun setSearchIconHidden(on: Boolean) { edit { applySearchIconHidden(on, it) } }
    suspend fun setNativeClockRemoveBackground(remove: Boolean) { edit { applyNativeClockRemoveBackground(remove, it) } }
    suspend fun setPageDotsHidden(on: Boolean) { edit { applyPageDotsHidden(on, it) } }
    suspend fun setLabelPosition(position: LabelPosition) { edit { applyLabelPosition(position, it) } }
    suspend fun setPixelDrawerLayout(on: Boolean) { edit { applyPixelDrawerLayout(on, it) } }
    suspend fun setPixelDrawer(on: Boolean) { edit { applyPixelDrawer(on, it) } }
    suspend fun setLiquidIcons(on: Boolean) { edit { applyLiquidIcons(on, it) } }
    suspend fun setKoreIconStyle(style: KoreIconStyle) { edit { applyKoreIconStyle(style, it) } }
    suspend fun setSeparateIconSizes(on: Boolean) { edit { applySeparateIconSizes(on, it) } }
    suspend fun setRemovalAnimation(anim: RemovalAnimation) { edit { applyRemovalAnimation(anim, it) } }
    suspend fun setProfileName(value: String) { edit { applyProfileName(value, it) } }
    suspend fun setProfileSubtitle(value: String) { edit { applyProfileSubtitle(value, it) } }
    suspend fun setProfileAvatar(uri: String) { edit { applyProfileAvatar(uri, it) } }
    suspend fun setProfileLocation(value: String) { edit { applyProfileLocation(value, it) } }
    suspend fun setQuoteStyle(style: Int) { edit { applyQuoteStyle(style, it) } }
    suspend fun setSwapAnimation(anim: SwapAnimation) { edit { applySwapAnimation(anim, it) } }
    suspend fun setQuantumTunnel(on: Boolean) { edit { applyQuantumTunnel(on, it) } }
    suspend fun setNeonDragTrail(on: Boolean) { edit { applyNeonDragTrail(on, it) } }
    suspend fun setLockWidgets(on: Boolean) { edit { applyLockWidgets(on, it) } }
    suspend fun setPastelHome(enabled: Boolean) { edit { applyPastelHome(enabled, it) } }
    suspend fun setRetroHome(enabled: Boolean) { edit { applyRetroHome(enabled, it) } }
    /**
     * The start and end hours are separate setters, so changing both takes two edit calls. The
     * hour is passed on exactly as given, with no range check in this method.
     */
    suspend fun setScheduleDarkStart(hour: Int) { edit { applyScheduleDarkStart(hour, it) } }
    suspend fun setScheduleDarkEnd(hour: Int) { edit { applyScheduleDarkEnd(hour, it) } }
    suspend fun setSmartDock(enabled: Boolean) { edit { applySmartDock(enabled, it) } }
    suspend fun setScrollableDock(enabled: Boolean) { edit { applyScrollableDock(enabled, it) } }
    suspend fun setSearchBarPosition(position: SearchBarPosition) { edit { applySearchBarPosition(position, it) } }
    suspend fun setPreferredMusicApp(pkg: String) { edit { applyPreferredMusicApp(pkg, it) } }
    /**
     * The action and its app go into one edit call, so they are written together; splitting this
     * into two setters would mean two separate edits.
     */
    suspend fun setNotchTap(action: GestureAction, app: String) { edit { applyNotchTap(action, app, it) } }
    suspend fun setPageTransition(transition: PageTransition) { edit { applyPageTransition(transition, it) } }
    suspend fun setPerformanceMode(mode: PerformanceMode) { edit { applyPerformanceMode(mode, it) } }
    suspend fun setNewAppsToHome(on: Boolean) { edit { applyNewAppsToHome(on, it) } }
    suspend fun setLiquidGlass(on: Boolean) { edit { applyLiquidGlass(on, it) } }
    suspend fun setLiquidGlassBlur(value: Float) { edit { applyLiquidGlassBlur(value, it) } }
    suspend fun setLiquidGlassTint(value: Float) { edit { applyLiquidGlassTint(value, it) } }
    suspend fun setLiquidGlassReflection(value: Float) { edit { applyLiquidGlassReflection(value, it) } }
    suspend fun setRainEffect(on: Boolean) { edit { applyRainEffect(on, it) } }
    suspend fun setSnapToGrid(enabled: Boolean) { edit { applySnapToGrid(enabled, it) } }
    suspend fun setSwipeDownEnabled(enabled: Boolean) { edit { applySwipeDownEnabled(enabled, it) } }
    suspend fun setSwipeDownArea(value: Float) { edit { applySwipeDownArea(value, it) } }
    /**
     * The list is handed to applyNoctaviaCardApps as received; this method does not sort it or
     * remove duplicates.
     */
    suspend fun setNoctaviaCardApps(keys: List<String>) { edit { applyNoctaviaCardApps(keys, it) } }
    suspend fun setStatusBarEnabled(on: Boolean) { edit { applyStatusBarEnabled(on, it) } }
    suspend fun setStatusBarScale(scale: Float) { edit { applyStatusBarScale(scale, it) } }
    suspend fun setStatusBarShowWifi(on: Boolean) { edit { applyStatusBarShowWifi(on, it) } }
    suspend fun setStatusBarShowCellular(on: Boolean) { edit { applyStatusBarShowCellular(on, it) } }
    suspend fun setStatusBarShowDate(on: Boolean) { edit { applyStatusBarShowDate(on, it) } }
    suspend fun setStatusBarShowNotifications(on: Boolean) { edit { applyStatusBarShowNotifications(on, it) } }
    suspend fun setStatusBarNotificationStyle(style: StatusBarNotificationStyle) { edit { applyStatusBarNotificationStyle(style, it) } }
    suspend fun setStatusBarShowSeconds(on: Boolean) { edit { applyStatusBarShowSeconds(on, it) } }
    suspend fun setStatusBarShowBatteryPercent(on: Boolean) { edit { applyStatusBarShowBatteryPercent(on, it) } }
    suspend fun setStatusBarBackground(on: Boolean) { edit { applyStatusBarBackground(on, it) } }
    suspend fun setOnboardingComplete(done: Boolean) { edit { applyOnboardingComplete(done, it) } }
    /**
     * The code is stored exactly as given, so this method does not prevent a lower code from
     * replacing a higher one.
     */
    suspend fun setLastChangelogCode(code: Int) { edit { applyLastChangelogCode(code, it) } }
    suspend fun setStatusBarBackgroundOpacity(value: Float) { edit { applyStatusBarBackgroundOpacity(value, it) } }
    suspend fun setStatusBarBatteryStyle(style: StatusBarBatteryStyle) { edit { applyStatusBarBatteryStyle(style, it) } }
    suspend fun setIslandScale(value: Float) { edit { applyIslandScale(value, it) } }
    suspend fun setIslandWidthScale(value: Float) { edit { applyIslandWidthScale(value, it) } }
    /**
     * X and Y offsets each have their own setter, so moving the island on both axes takes two edit
     * calls. The value is passed on unchanged.
     */
    suspend fun setIslandOffsetX(value: Float) { edit { applyIslandOffsetX(value, it) } }
    suspend fun setIslandOffsetY(value: Float) { edit { applyIslandOffsetY(value, it) } }
}
