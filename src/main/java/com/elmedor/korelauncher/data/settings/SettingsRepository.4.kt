package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Every setter is a private extension on MutablePreferences. It can only be called inside this
 * class, on preferences that are being edited.
 */
class SettingsRepository {

    // ─────────────────────────────────────────────────────────────────────────
    // Setters. Each one writes its setting into the preferences being edited;
    // ranged values are clamped here before they are stored.
    // ─────────────────────────────────────────────────────────────────────────

    private fun MutablePreferences.resetIconFx(): Unit = this.run {
        set(Keys.ICON_FX_ENABLED, false)
        set(Keys.ICON_FX_TILT_X, 0f)
        set(Keys.ICON_FX_TILT_Y, 0f)
        set(Keys.ICON_FX_GLOSS, 0f)
        set(Keys.ICON_FX_LIGHT_ANGLE, 45f)
        set(Keys.ICON_FX_AMBIENT, 0f)
        set(Keys.ICON_FX_VIGNETTE, 0f)
        set(Keys.ICON_FX_RIM, 0f)
    }

    /**
     * Records the answer to the one-time haptics prompt: stores [value] and
     * marks the prompt as done.
     */
    private fun MutablePreferences.resolveDrawerHapticPrompt(value: Boolean) = this.run {
        set(Keys.DRAWER_HAPTICS, value)
        set(Keys.DRAWER_HAPTIC_PROMPT_DONE, true)
    }

    /** Marks whether the accessibility disclosure has been shown. */
    private fun MutablePreferences.setA11yDisclosureShown(value: Boolean) = this.run {
        set(Keys.A11Y_DISCLOSURE_SHOWN, value)
    }

    /**
     * Enum settings are stored by constant name. Renaming a constant changes the string written,
     * so values saved under the old name no longer match it.
     */
    private fun MutablePreferences.setAccent(choice: AccentChoice) = this.run {
        set(Keys.ACCENT, choice.name)
    }

    private fun MutablePreferences.setAgendaHome(value: Boolean) = this.run {
        set(Keys.AGENDA_HOME, value)
    }

    private fun MutablePreferences.setAgendaMusicCard(value: Boolean) = this.run {
        set(Keys.AGENDA_MUSIC_CARD, value)
    }

    /** Stores the AI API key with surrounding whitespace trimmed. */
    private fun MutablePreferences.setAiApiKey(apiKey: String) = this.run {
        set(Keys.AI_API_KEY, apiKey.trim())
    }

    /**
     * Every effect change rewrites FAKE_RAIN: it becomes true only for RAIN and false for any
     * other effect, so the two keys cannot disagree after this call.
     */
    private fun MutablePreferences.setAmbientEffect(effect: AmbientEffect) = this.run {
        set(Keys.AMBIENT_EFFECT, effect.name)
        set(Keys.FAKE_RAIN, effect == AmbientEffect.RAIN)   // keep the rain key in sync
    }

    /**
     * The language is stored exactly as given. Unlike the API key, it is not trimmed.
     */
    private fun MutablePreferences.setAppLanguage(language: String) = this.run {
        set(Keys.APP_LANGUAGE, language)
    }

    private fun MutablePreferences.setAppOpenAnimation(animation: AppOpenAnimation) =
        this.run {
            set(Keys.APP_OPEN_ANIM, animation.name)
        }

    /**
     * coerceIn only clamps values that compare below or above the bounds. NaN compares as neither,
     * so it is stored unchanged in this and every other clamped setter.
     */
    private fun MutablePreferences.setBackgroundBlur(value: Float) = this.run {
        set(Keys.BACKGROUND_BLUR, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setBackgroundDim(value: Float) = this.run {
        set(Keys.BACKGROUND_DIM, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setBackgroundType(type: BackgroundType) = this.run {
        set(Keys.BACKGROUND_TYPE, type.name)
    }

    /**
     * Colors are stored as the given Long with no range check. The same holds for the drawer
     * background and label colors.
     */
    private fun MutablePreferences.setBadgeColor(color: Long) = this.run {
        set(Keys.BADGE_COLOR, color)
    }

    private fun MutablePreferences.setBadgeStyle(style: BadgeStyle) = this.run {
        set(Keys.BADGE_STYLE, style.name)
    }

    private fun MutablePreferences.setBadgesEnabled(value: Boolean) = this.run {
        set(Keys.BADGES_ENABLED, value)
    }

    private fun MutablePreferences.setBentoMode(value: Boolean) = this.run {
        set(Keys.BENTO_ENABLED, value)
    }

    private fun MutablePreferences.setBlurIntensity(value: Float) = this.run {
        set(Keys.BLUR_INTENSITY, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setBlurScrollEdges(value: Boolean) = this.run {
        set(Keys.BLUR_SCROLL_EDGES, value)
    }

    private fun MutablePreferences.setBlurStyle(style: BlurStyle) = this.run {
        set(Keys.BLUR_STYLE, style.name)
    }

    private fun MutablePreferences.setCategoryRail(placement: CategoryRailPlacement) =
        this.run {
            set(Keys.CATEGORY_RAIL, placement.name)
        }

    private fun MutablePreferences.setClockAlignment(alignment: ClockAlignment) =
        this.run {
            set(Keys.CLOCK_ALIGN, alignment.name)
        }

    private fun MutablePreferences.setClockColorFromWallpaper(value: Boolean) =
        this.run {
            set(Keys.CLOCK_COLOR_FROM_WALLPAPER, value)
        }

    private fun MutablePreferences.setClockFirstPageOnly(value: Boolean) = this.run {
        set(Keys.CLOCK_FIRST_PAGE, value)
    }

    private fun MutablePreferences.setClockHidden(value: Boolean) = this.run {
        set(Keys.CLOCK_HIDDEN, value)
    }

    private fun MutablePreferences.setClockHourFormat(format: ClockHourFormat) = this.run {
        set(Keys.CLOCK_HOUR_FORMAT, format.name)
    }

    /**
     * Clock scale is kept between 0.6 and 2.5. For example, 3.0 is stored as 2.5 and 0.4 as 0.6.
     */
    private fun MutablePreferences.setClockScale(value: Float) = this.run {
        set(Keys.CLOCK_SCALE, value.coerceIn(0.6f, 2.5f))
    }

    private fun MutablePreferences.setClockShowBattery(value: Boolean) = this.run {
        set(Keys.CLOCK_SHOW_BATTERY, value)
    }

    private fun MutablePreferences.setClockShowDate(value: Boolean) = this.run {
        set(Keys.CLOCK_SHOW_DATE, value)
    }

    private fun MutablePreferences.setClockSize(size: ClockSize) = this.run {
        set(Keys.CLOCK_SIZE, size.name)
    }

    private fun MutablePreferences.setClockStyle(style: ClockStyle) = this.run {
        set(Keys.CLOCK_STYLE, style.name)
    }

    private fun MutablePreferences.setConstellationIdle(value: Boolean) = this.run {
        set(Keys.CONSTELLATION, value)
    }

    private fun MutablePreferences.setControlCenterEnabled(value: Boolean) = this.run {
        set(Keys.CONTROL_CENTER, value)
    }

    private fun MutablePreferences.setControlCenterGesture(gesture: ControlCenterGesture) =
        this.run {
            set(Keys.CONTROL_CENTER_GESTURE, gesture.name)
        }

    private fun MutablePreferences.setCoreIntelligence(value: Boolean) = this.run {
        set(Keys.CORE_INTELLIGENCE, value)
    }

    /** Shows or hides one dashboard card by its name ("summary", "quote", …); unknown names are ignored. */
    private fun MutablePreferences.setDashCard(card: String, value: Boolean) = this.run {
        // A name other than the four listed writes nothing, so a mistyped card name silently
        // leaves every card unchanged.
        when (card) {
            "summary" -> set(Keys.DASH_SUMMARY, value)
            "quote" -> set(Keys.DASH_QUOTE, value)
            "now_playing" -> set(Keys.DASH_NOW_PLAYING, value)
            "countdown" -> set(Keys.DASH_COUNTDOWN, value)
            else -> {}
        }
    }

    private fun MutablePreferences.setDashboardEnabled(value: Boolean) = this.run {
        set(Keys.DASHBOARD_ENABLED, value)
    }

    private fun MutablePreferences.setDockCorner(value: Float) = this.run {
        set(Keys.DOCK_CORNER, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setDockEnabled(value: Boolean) = this.run {
        set(Keys.DOCK_ENABLED, value)
    }

    /**
     * Height may exceed 1, unlike width. For example, 1.5 is stored as 1.4 and 0.5 as 0.7.
     */
    private fun MutablePreferences.setDockHeightScale(value: Float) = this.run {
        set(Keys.DOCK_HEIGHT_SCALE, value.coerceIn(0.7f, 1.4f))
    }

    private fun MutablePreferences.setDockHidden(value: Boolean) = this.run {
        set(Keys.DOCK_HIDDEN, value)
    }

    private fun MutablePreferences.setDockLabelsHidden(value: Boolean) = this.run {
        set(Keys.DOCK_LABELS_HIDDEN, value)
    }

    private fun MutablePreferences.setDockMagnify(value: Boolean) = this.run {
        set(Keys.DOCK_MAGNIFY, value)
    }

    private fun MutablePreferences.setDockOffsetX(value: Float) = this.run {
        set(Keys.DOCK_OFFSET_X, value.coerceIn(-1f, 1f))
    }

    private fun MutablePreferences.setDockOffsetY(value: Float) = this.run {
        set(Keys.DOCK_OFFSET_Y, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setDockOpacity(value: Float) = this.run {
        set(Keys.DOCK_OPACITY, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setDockTabs(value: Boolean) = this.run {
        set(Keys.DOCK_TABS, value)
    }

    /**
     * Width is capped at 1, so the dock is never stored wider than full scale. For example, 1.2 is
     * stored as 1.0 and 0.3 as 0.5.
     */
    private fun MutablePreferences.setDockWidthScale(value: Float) = this.run {
        set(Keys.DOCK_WIDTH_SCALE, value.coerceIn(0.5f, 1f))
    }

    private fun MutablePreferences.setDoubleTapAction(action: DoubleTapAction) = this.run {
        set(Keys.DOUBLE_TAP, action.name)
    }

    private fun MutablePreferences.setDrawerAnimation(animation: DrawerAnimation) =
        this.run {
            set(Keys.DRAWER_ANIM, animation.name)
        }

    private fun MutablePreferences.setDrawerBackgroundColor(color: Long) = this.run {
        set(Keys.DRAWER_BG_COLOR, color)
    }

    private fun MutablePreferences.setDrawerBackgroundMode(mode: DrawerBackgroundMode) =
        this.run {
            set(Keys.DRAWER_BG_MODE, mode.name)
        }

    /**
     * This writes the given value, so passing false marks the banner as unseen again.
     */
    private fun MutablePreferences.setDrawerBannerSeen(value: Boolean) = this.run {
        set(Keys.DRAWER_BANNER_SEEN, value)
    }

    private fun MutablePreferences.setDrawerBlur(value: Float) = this.run {
        set(Keys.DRAWER_BLUR, value.coerceIn(0f, 1f))
    }

    private fun MutablePreferences.setDrawerDepthLayers(value: Boolean) = this.run {
        set(Keys.DRAWER_DEPTH, value)
    }

    private fun MutablePreferences.setDrawerEnabled(value: Boolean) = this.run {
        set(Keys.DRAWER_ENABLED, value)
    }

    /**
     * Unlike resolveDrawerHapticPrompt, this leaves DRAWER_HAPTIC_PROMPT_DONE untouched, so
     * changing haptics here does not mark the prompt as answered.
     */
    private fun MutablePreferences.setDrawerHaptics(value: Boolean) = this.run {
        set(Keys.DRAWER_HAPTICS, value)
    }

    /**
     * The lower bound is 0.1 rather than 0, so an input of 0 is stored as 0.1 and icons are never
     * scaled away entirely.
     */
    private fun MutablePreferences.setDrawerIconScale(value: Float) = this.run {
        set(Keys.DRAWER_ICON_SCALE, value.coerceIn(0.1f, 1f))
    }

    private fun MutablePreferences.setDrawerLabelColor(color: Long) = this.run {
        set(Keys.DRAWER_LABEL_COLOR, color)
    }

    private fun MutablePreferences.setDrawerLayout(layout: DrawerLayout) = this.run {
        set(Keys.DRAWER_LAYOUT, layout.name)
    }

    private fun MutablePreferences.setDrawerScrollMode(mode: DrawerScrollMode) =
        this.run {
            set(Keys.DRAWER_SCROLL, mode.name)
        }

    private fun MutablePreferences.setDrawerSort(sort: DrawerSort) = this.run {
        set(Keys.DRAWER_SORT, sort.name)
    }

    private fun MutablePreferences.setDrawerStyle(style: DrawerStyle) = this.run {
        set(Keys.DRAWER_STYLE, style.name)
    }

    private fun MutablePreferences.setDrawerTabSlam(value: Boolean) = this.run {
        set(Keys.DRAWER_TABSLAM, value)
    }

    private fun MutablePreferences.setDrawerTabsEnabled(value: Boolean) = this.run {
        set(Keys.DRAWER_TABS_ENABLED, value)
    }

    private fun MutablePreferences.setDrawerViewMode(mode: DrawerViewMode) = this.run {
        set(Keys.DRAWER_VIEW, mode.name)
    }

    private fun MutablePreferences.setDrawerWake(value: Boolean) = this.run {
        set(Keys.DRAWER_WAKE, value)
    }

    private fun MutablePreferences.setDynamicColor(value: Boolean) = this.run {
        set(Keys.DYNAMIC_COLOR, value)
    }

}
