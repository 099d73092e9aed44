package com.elmedor.korelauncher.data.settings

// Each setter writes a single setting into the preferences, clamping numeric
// values to their allowed ranges and storing enum values by name.
class SettingsRepository {
    fun setNativeClockRemoveBackground(enabled: Boolean) = edit { it[Keys.NATIVE_CLOCK_REMOVE_BACKGROUND] = enabled }

    /**
     * Out-of-range scales are pinned to the nearest bound, e.g. 2.0 is stored as 1.8 and 0.5 as
     * 0.6.
     */
    fun setNativeClockScale(scale: Float) = edit { it[Keys.NATIVE_CLOCK_SCALE] = scale.coerceIn(0.6f, 1.8f) }

    fun setNeonDragTrail(enabled: Boolean) = edit { it[Keys.NEON_TRAIL] = enabled }

    fun setNewAppsToHome(enabled: Boolean) = edit { it[Keys.NEW_APPS_HOME] = enabled }

    /**
     * Packages are stored as one comma-joined string in list order, so readers must split on the
     * same comma.
     */
    fun setNoctaviaCardApps(packages: List<String>) = edit { it[Keys.NOCTAVIA_CARD_APPS] = packages.joinToString(",") }

    /**
     * Action and target app are written in the same edit so the pair always changes together. The
     * app is stored even when the action ignores it.
     */
    fun setNotchTap(action: GestureAction, targetApp: String) = edit {
        it[Keys.NOTCH_TAP_ACTION] = action.name
        it[Keys.NOTCH_TAP_APP] = targetApp
    }

    fun setOnboardingComplete(done: Boolean) = edit { it[Keys.ONBOARDING_DONE] = done }

    fun setPageDotsHidden(hidden: Boolean) = edit { it[Keys.PAGE_DOTS_HIDDEN] = hidden }

    /**
     * Enums are persisted by name, so renaming a constant leaves older stored values unmatched.
     */
    fun setPageTransition(transition: PageTransition) = edit { it[Keys.PAGE_TRANSITION] = transition.name }

    fun setPastelHome(enabled: Boolean) = edit { it[Keys.PASTEL_HOME] = enabled }

    fun setPerformanceMode(mode: PerformanceMode) = edit { it[Keys.PERFORMANCE_MODE] = mode.name }

    fun setPixelDrawer(enabled: Boolean) = edit { it[Keys.PIXEL_DRAWER] = enabled }

    fun setPixelDrawerLayout(enabled: Boolean) = edit { it[Keys.PIXEL_DRAWER_LAYOUT] = enabled }

    fun setPreferredMusicApp(packageName: String) = edit { it[Keys.PREFERRED_MUSIC_APP] = packageName }

    fun setProfileAvatar(value: String) = edit { it[Keys.PROFILE_AVATAR] = value }

    /**
     * Surrounding whitespace is stripped before storing. The avatar value is stored untrimmed.
     */
    fun setProfileLocation(value: String) = edit { it[Keys.PROFILE_LOCATION] = value.trim() }

    fun setProfileName(value: String) = edit { it[Keys.PROFILE_NAME] = value.trim() }

    fun setProfileSubtitle(value: String) = edit { it[Keys.PROFILE_SUBTITLE] = value.trim() }

    fun setQuantumTunnel(enabled: Boolean) = edit { it[Keys.QUANTUM_TUNNEL] = enabled }

    /**
     * Unlike the other numeric setters, the style is stored without clamping.
     */
    fun setQuoteStyle(style: Int) = edit { it[Keys.QUOTE_STYLE] = style }

    fun setRainEffect(enabled: Boolean) = edit { it[Keys.RAIN_EFFECT] = enabled }

    fun setRemovalAnimation(animation: RemovalAnimation) = edit { it[Keys.REMOVAL_ANIM] = animation.name }

    fun setRetroHome(enabled: Boolean) = edit { it[Keys.RETRO_HOME] = enabled }

    fun setScheduleDarkEnd(hour: Int) = edit { it[Keys.SCHEDULE_DARK_END] = hour.coerceIn(0, 23) }

    /**
     * Start and end are clamped separately to 0..23, and start may exceed end (e.g. 22 to 6), so
     * readers must handle a window that wraps past midnight.
     */
    fun setScheduleDarkStart(hour: Int) = edit { it[Keys.SCHEDULE_DARK_START] = hour.coerceIn(0, 23) }

    fun setScrollableDock(scrollable: Boolean) = edit { it[Keys.SCROLLABLE_DOCK] = scrollable }

    fun setSearchBarPosition(position: SearchBarPosition) = edit { it[Keys.SEARCH_POS] = position.name }

    fun setSearchIconHidden(hidden: Boolean) = edit { it[Keys.SEARCH_ICON_HIDDEN] = hidden }

    fun setSeparateIconSizes(enabled: Boolean) = edit { it[Keys.SEPARATE_ICON_SIZES] = enabled }

    fun setShowAllAppsButton(show: Boolean) = edit { it[Keys.SHOW_ALL_APPS_BTN] = show }

    fun setShowLabels(show: Boolean) = edit { it[Keys.SHOW_LABELS] = show }

    fun setSmartDock(enabled: Boolean) = edit { it[Keys.SMART_DOCK] = enabled }

    fun setSnapToGrid(enabled: Boolean) = edit { it[Keys.SNAP_TO_GRID] = enabled }

    fun setStatusBarBackground(enabled: Boolean) = edit { it[Keys.STATUS_BAR_BACKGROUND] = enabled }

    fun setStatusBarBackgroundOpacity(opacity: Float) = edit {
        it[Keys.STATUS_BAR_BACKGROUND_OPACITY] = opacity.coerceIn(0f, 1f)
    }

    fun setStatusBarBatteryStyle(style: StatusBarBatteryStyle) = edit { it[Keys.STATUS_BAR_BATTERY_STYLE] = style.name }

    fun setStatusBarEnabled(enabled: Boolean) = edit { it[Keys.STATUS_BAR_ENABLED] = enabled }

    fun setStatusBarNotificationStyle(style: StatusBarNotificationStyle) = edit {
        it[Keys.STATUS_BAR_NOTIFICATION_STYLE] = style.name
    }

    fun setStatusBarScale(scale: Float) = edit { it[Keys.STATUS_BAR_SCALE] = scale.coerceIn(0.8f, 1.6f) }

    fun setStatusBarShowBatteryPercent(show: Boolean) = edit { it[Keys.STATUS_BAR_BATTERY_PERCENT] = show }

    fun setStatusBarShowCellular(show: Boolean) = edit { it[Keys.STATUS_BAR_CELLULAR] = show }

    fun setStatusBarShowDate(show: Boolean) = edit { it[Keys.STATUS_BAR_DATE] = show }

    fun setStatusBarShowNotifications(show: Boolean) = edit { it[Keys.STATUS_BAR_NOTIFICATIONS] = show }

    fun setStatusBarShowSeconds(show: Boolean) = edit { it[Keys.STATUS_BAR_SECONDS] = show }

    fun setStatusBarShowWifi(show: Boolean) = edit { it[Keys.STATUS_BAR_WIFI] = show }

    fun setSwapAnimation(animation: SwapAnimation) = edit { it[Keys.SWAP_ANIM] = animation.name }

    /**
     * The lower bound of 0.1 keeps the swipe area from collapsing to nothing, e.g. 0.0 becomes
     * 0.1.
     */
    fun setSwipeDownArea(area: Float) = edit { it[Keys.SWIPE_DOWN_AREA] = area.coerceIn(0.1f, 1f) }

    fun setSwipeDownEnabled(enabled: Boolean) = edit { it[Keys.SWIPE_DOWN_ENABLED] = enabled }

    fun setSwipeDownSensitivity(sensitivity: Float) = edit { it[Keys.SWIPE_DOWN_SENSITIVITY] = sensitivity.coerceIn(0f, 1f) }

    fun setTapSeismicWave(enabled: Boolean) = edit { it[Keys.SEISMIC_WAVE] = enabled }

    fun setTerminalHome(enabled: Boolean) = edit { it[Keys.TERMINAL_HOME] = enabled }

    fun setThemeId(themeId: String) = edit { it[Keys.THEME_ID] = themeId }

    fun setThemeMode(mode: ThemeMode) = edit { it[Keys.THEME_MODE] = mode.name }

    fun setThemedIconColor(color: Long) = edit { it[Keys.THEMED_ICON_COLOR] = color }

    fun setThemedIcons(enabled: Boolean) = edit { it[Keys.THEMED_ICONS] = enabled }

    /**
     * As with the notch tap, both fields are replaced in one edit.
     */
    fun setThreeFingerHold(action: GestureAction, targetApp: String) = edit {
        it[Keys.THREE_FINGER_HOLD_ACTION] = action.name
        it[Keys.THREE_FINGER_HOLD_APP] = targetApp
    }

    fun setThreeFingerSwipe(action: GestureAction, targetApp: String) = edit {
        it[Keys.THREE_FINGER_ACTION] = action.name
        it[Keys.THREE_FINGER_APP] = targetApp
    }

    fun setTooltipFrosted(enabled: Boolean) = edit { it[Keys.TOOLTIP_FROSTED] = enabled }

    fun setTwoFingerHold(action: GestureAction, targetApp: String) = edit {
        it[Keys.TWO_FINGER_HOLD_ACTION] = action.name
        it[Keys.TWO_FINGER_HOLD_APP] = targetApp
    }

    fun setTwoFingerSwipe(action: GestureAction, targetApp: String) = edit {
        it[Keys.TWO_FINGER_ACTION] = action.name
        it[Keys.TWO_FINGER_APP] = targetApp
    }

    fun setUnusedDust(enabled: Boolean) = edit { it[Keys.UNUSED_DUST] = enabled }

    fun setVideoBackground(source: String) = edit {
        // The type and source are written in one edit, so a video source is never stored alongside
        // a stale background type.
        it[Keys.BACKGROUND_TYPE] = "VIDEO"
        it[Keys.BACKGROUND_SOURCE] = source
    }

    fun setWallpaperBreathing(enabled: Boolean) = edit { it[Keys.WALLPAPER_BREATHING] = enabled }

    fun setWallpaperParallax(enabled: Boolean) = edit { it[Keys.WALLPAPER_PARALLAX] = enabled }

    fun setWallpaperUnlockZoom(enabled: Boolean) = edit { it[Keys.WALLPAPER_UNLOCK_ZOOM] = enabled }

    /**
     * Zoom never drops below 1, so the wallpaper is only ever enlarged, at most 2.5 times.
     */
    fun setWallpaperZoom(zoom: Float) = edit { it[Keys.WALLPAPER_ZOOM] = zoom.coerceIn(1f, 2.5f) }

    fun setWeatherIcons(enabled: Boolean) = edit { it[Keys.WEATHER_ICONS] = enabled }

    fun setWidgetBlurEnabled(enabled: Boolean) = edit { it[Keys.WIDGET_BLUR] = enabled }

    fun setWidgetCorner(corner: Float) = edit { it[Keys.WIDGET_CORNER] = corner.coerceIn(0f, 1f) }

    fun setWidgetMonochrome(enabled: Boolean) = edit { it[Keys.WIDGET_MONO] = enabled }
}
