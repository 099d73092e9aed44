package com.elmedor.korelauncher.data.discovery

import com.elmedor.korelauncher.R

/**
 * Picks AT MOST one suggestion at a time — never a wall of them. A suggestion is eligible once a
 * signal it listens for has fired recently, the user has settled in enough ([Suggestion.minDays]),
 * nudges are currently allowed ([DiscoveryState.mayShow]), and it hasn't been retired. Among the
 * eligible it shows the most-foundational one ([Suggestion.priority]).
 */
object SuggestionEngine {

    /** How long a pending signal stays usable: six hours. */
    private const val SIGNAL_FRESHNESS_MILLIS = 21_600_000L

    /**
     * True once every suggestion in the catalogue has been retired. Shown by the Settings
     * "Discover Kore" card.
     */
    fun exhausted(state: DiscoveryState): Boolean = catalogue.all { state.isRetired(it.feature) }

    /**
     * Pick the single suggestion to show given accumulated [DiscoveryState], or null if none is
     * warranted. A still-shown suggestion stays pinned so navigating to Settings can't rotate it.
     */
    fun pick(state: DiscoveryState, now: Long = System.currentTimeMillis()): Suggestion? {
        // No pending signal means nothing is shown, even if a suggestion is currently pinned as
        // showing.
        val signal = state.pendingSignal ?: return null
        // Signals expire: only react to one that fired recently. A signal with no timestamp
        // can't be attributed, so it is never shown.
        if (state.pendingSignalAt <= 0 || now - state.pendingSignalAt > SIGNAL_FRESHNESS_MILLIS) {
            // This check runs before the pinned lookup, so a stale signal hides even the shown
            // suggestion. The bound is inclusive: with the signal at t, now = t + 21_600_000 still
            // passes and t + 21_600_001 returns null.
            return null
        }

        // Already showing one? Keep it — unless it has been retired meanwhile, in which case it
        // no longer holds the slot and we fall through to pick another.
        state.showingFeature?.let { shown ->
            catalogue.find { it.feature.id == shown }
                ?.takeUnless { state.isRetired(it.feature) }
                ?.let { return it }
        }

        // Respect the state's show throttle.
        if (!state.mayShow(now)) return null

        // Computed once so every candidate is judged against the same day count.
        val daysSettled = state.daysSinceFirstSeen(now)
        // Lower priority wins, and minByOrNull keeps the first of equal priorities, so catalogue
        // order breaks ties. On WIDGET_ADDED, WIDGET_STUDIO (15) is shown before WIDGET_SHAPES
        // (18), which only comes up once WIDGET_STUDIO is retired. No match yields null.
        return catalogue.asSequence()
            .filter { s -> signal in s.signals }                // context: the signal that just fired
            .filterNot { state.isRetired(it.feature) }          // don't repeat retired tips
            .filter { daysSettled >= it.minDays }               // only once settled in enough
            .minByOrNull { it.priority }                        // most-foundational first
    }

    /**
     * Signals shared by several entries form a queue ordered by priority. DRAWER_OPENED_OFTEN
     * offers DRAWER_SORT (30), then DRAWER_BACKGROUND (45), then DRAWER_TABS (50, from day 1). The
     * SETTLED_IN entries rise in both minDays and priority, so on day 12 with none retired
     * ICON_PACKS (55) comes first and BACKUP (80) last. Entries without minDays take the
     * Suggestion default. Every entry counts towards exhausted, so one that is never retired keeps
     * it false.
     */
    val catalogue: List<Suggestion> = listOf(
        Suggestion(
            feature = KoreFeature.HOME_LAYOUT,
            titleRes = R.string.hint_home_layout_title,
            bodyRes = R.string.hint_home_layout_body,
            actionRes = R.string.hint_action_open_home_layout,
            signals = setOf(DiscoverySignal.PAGE_EDITOR_OPENED),
            priority = 8,
            gesture = HintGesture.LONG_PRESS_HOME,
        ),
        Suggestion(
            feature = KoreFeature.WIDGET_SHAPES,
            titleRes = R.string.hint_widget_shapes_title,
            bodyRes = R.string.hint_widget_shapes_body,
            actionRes = R.string.hint_action_got_it,
            signals = setOf(DiscoverySignal.WIDGET_ADDED),
            priority = 18,
            gesture = HintGesture.LONG_PRESS_ICON,
        ),
        Suggestion(
            feature = KoreFeature.DRAWER_SORT,
            titleRes = R.string.hint_drawer_sort_title,
            bodyRes = R.string.hint_drawer_sort_body,
            actionRes = R.string.hint_action_got_it,
            signals = setOf(DiscoverySignal.DRAWER_OPENED_OFTEN),
            minDays = 0,
            priority = 30,
        ),
        Suggestion(
            feature = KoreFeature.ICON_QUICK_EDIT,
            titleRes = R.string.hint_icon_quick_title,
            bodyRes = R.string.hint_icon_quick_body,
            actionRes = R.string.hint_action_got_it,
            signals = setOf(DiscoverySignal.ICON_CHANGED),
            priority = 25,
            gesture = HintGesture.LONG_PRESS_ICON,
        ),
        Suggestion(
            feature = KoreFeature.THEMES,
            titleRes = R.string.hint_themes_title,
            bodyRes = R.string.hint_themes_body,
            actionRes = R.string.hint_action_open_themes,
            signals = setOf(DiscoverySignal.WALLPAPER_CHANGED),
            priority = 10,
        ),
        Suggestion(
            feature = KoreFeature.THEME_STUDIO,
            titleRes = R.string.hint_theme_studio_title,
            bodyRes = R.string.hint_theme_studio_body,
            actionRes = R.string.hint_action_open_studio,
            signals = setOf(DiscoverySignal.THEME_APPLIED_REPEATEDLY),
            minDays = 0,
            priority = 20,
        ),
        Suggestion(
            feature = KoreFeature.WIDGET_STUDIO,
            titleRes = R.string.hint_widget_studio_title,
            bodyRes = R.string.hint_widget_studio_body,
            actionRes = R.string.hint_action_open_widget_studio,
            signals = setOf(DiscoverySignal.WIDGET_ADDED),
            priority = 15,
        ),
        Suggestion(
            feature = KoreFeature.BLUR_EFFECTS,
            titleRes = R.string.hint_glass_title,
            bodyRes = R.string.hint_glass_body,
            actionRes = R.string.hint_action_open_themes,
            signals = setOf(DiscoverySignal.BLUR_ENABLED),
            priority = 25,
        ),
        Suggestion(
            feature = KoreFeature.FOLDER_CUSTOMIZATION,
            titleRes = R.string.hint_folders_title,
            bodyRes = R.string.hint_folders_body,
            actionRes = R.string.hint_action_got_it,
            signals = setOf(DiscoverySignal.FOLDER_CREATED),
            priority = 18,
        ),
        Suggestion(
            feature = KoreFeature.TEXT_COLORS,
            titleRes = R.string.hint_text_colors_title,
            bodyRes = R.string.hint_text_colors_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.LABELS_ON_WALLPAPER, DiscoverySignal.THEME_APPLIED),
            minDays = 0,
            priority = 40,
        ),
        Suggestion(
            feature = KoreFeature.HIDDEN_APPS,
            titleRes = R.string.hint_hidden_apps_title,
            bodyRes = R.string.hint_hidden_apps_body,
            actionRes = R.string.hint_action_open_hidden,
            signals = setOf(DiscoverySignal.APP_HIDDEN),
            priority = 12,
        ),
        Suggestion(
            feature = KoreFeature.DRAWER_BACKGROUND,
            titleRes = R.string.hint_drawer_bg_title,
            bodyRes = R.string.hint_drawer_bg_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.DRAWER_OPENED_OFTEN),
            minDays = 0,
            priority = 45,
        ),
        Suggestion(
            feature = KoreFeature.DRAWER_TABS,
            titleRes = R.string.hint_drawer_tabs_title,
            bodyRes = R.string.hint_drawer_tabs_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.DRAWER_OPENED_OFTEN),
            minDays = 1,
            priority = 50,
        ),
        Suggestion(
            feature = KoreFeature.APP_PAIRS,
            titleRes = R.string.hint_app_pairs_title,
            bodyRes = R.string.hint_app_pairs_body,
            actionRes = R.string.hint_action_open_pairs,
            signals = setOf(DiscoverySignal.DOCK_CHANGED),
            minDays = 3,
            priority = 60,
        ),
        Suggestion(
            feature = KoreFeature.ICON_PACKS,
            titleRes = R.string.hint_icon_packs_title,
            bodyRes = R.string.hint_icon_packs_body,
            actionRes = R.string.hint_action_open_icons,
            signals = setOf(DiscoverySignal.SETTLED_IN, DiscoverySignal.THEME_APPLIED),
            minDays = 3,
            priority = 55,
        ),
        Suggestion(
            feature = KoreFeature.CONTROL_CENTER,
            titleRes = R.string.hint_control_center_title,
            bodyRes = R.string.hint_control_center_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.SETTLED_IN),
            minDays = 5,
            priority = 65,
        ),
        Suggestion(
            feature = KoreFeature.DASHBOARD,
            titleRes = R.string.hint_dashboard_title,
            bodyRes = R.string.hint_dashboard_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.SETTLED_IN),
            minDays = 7,
            priority = 70,
        ),
        Suggestion(
            feature = KoreFeature.GESTURES,
            titleRes = R.string.hint_gestures_title,
            bodyRes = R.string.hint_gestures_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.SETTLED_IN),
            minDays = 9,
            priority = 75,
        ),
        Suggestion(
            feature = KoreFeature.BACKUP,
            titleRes = R.string.hint_backup_title,
            bodyRes = R.string.hint_backup_body,
            actionRes = R.string.hint_action_open_settings,
            signals = setOf(DiscoverySignal.SETTLED_IN),
            minDays = 12,
            priority = 80,
        ),
    )
}
