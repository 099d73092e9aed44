package com.elmedor.korelauncher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.edit

// Each entry point hands a small edit block to the private edit helper.
class SettingsRepository(private val context: Context) {

    // ── Writers ──────────────────────────────────────────────────────────────

    suspend fun setDockHidden(enabled: Boolean) = edit { setDockHidden(enabled, it) }

    suspend fun setDockLabelsHidden(hidden: Boolean) = edit { setDockLabelsHidden(hidden, it) }

    suspend fun setDockOpacity(value: Float) = edit { setDockOpacity(value, it) }

    suspend fun setClockShowDate(on: Boolean) = edit { setClockShowDate(on, it) }

    suspend fun setConstellationIdle(on: Boolean) = edit { setConstellationIdle(on, it) }

    suspend fun setBackgroundBlur(value: Float) = edit { setBackgroundBlur(value, it) }

    suspend fun setBackgroundDim(value: Float) = edit { setBackgroundDim(value, it) }

    suspend fun setBackgroundType(type: BackgroundType) = edit { setBackgroundType(type, it) }

    suspend fun setDockEnabled(enabled: Boolean) = edit { setDockEnabled(enabled, it) }

    suspend fun setDockCorner(value: Float) = edit { setDockCorner(value, it) }

    suspend fun setDrawerBannerSeen(seen: Boolean) = edit { setDrawerBannerSeen(seen, it) }

    suspend fun setDockMagnify(on: Boolean) = edit { setDockMagnify(on, it) }

    suspend fun setDockWidthScale(value: Float) = edit { setDockWidthScale(value, it) }

    suspend fun setDockHeightScale(value: Float) = edit { setDockHeightScale(value, it) }

    suspend fun setDockOffsetX(value: Float) = edit { setDockOffsetX(value, it) }

    suspend fun setDockOffsetY(value: Float) = edit { setDockOffsetY(value, it) }

    suspend fun setDockTabs(enabled: Boolean) = edit { setDockTabs(enabled, it) }

    suspend fun setAppOpenAnimation(anim: AppOpenAnimation) = edit { setAppOpenAnimation(anim, it) }

    suspend fun setDrawerBackgroundMode(m: DrawerBackgroundMode) = edit { setDrawerBackgroundMode(m, it) }

    suspend fun setDrawerBackgroundColor(argb: Long) = edit { setDrawerBackgroundColor(argb, it) }

    suspend fun setDrawerBlur(v: Float) = edit { setDrawerBlur(v, it) }

    suspend fun setBlurIntensity(v: Float) = edit { setBlurIntensity(v, it) }

    suspend fun setBlurStyle(style: BlurStyle) = edit { setBlurStyle(style, it) }

    suspend fun setDrawerAnimation(a: DrawerAnimation) = edit { setDrawerAnimation(a, it) }

    suspend fun setAgendaMusicCard(on: Boolean) = edit { setAgendaMusicCard(on, it) }

    suspend fun setAgendaHome(enabled: Boolean) = edit { setAgendaHome(enabled, it) }

    suspend fun setBentoMode(enabled: Boolean) = edit { setBentoMode(enabled, it) }

    suspend fun setDoubleTapAction(a: DoubleTapAction) = edit { setDoubleTapAction(a, it) }

    suspend fun setCoreIntelligence(on: Boolean) = edit { setCoreIntelligence(on, it) }

    suspend fun setDrawerDepthLayers(on: Boolean) = edit { setDrawerDepthLayers(on, it) }

    suspend fun setBlurScrollEdges(on: Boolean) = edit { setBlurScrollEdges(on, it) }

    suspend fun setAiApiKey(key: String) = edit { setAiApiKey(key, it) }

    suspend fun setA11yDisclosureShown(shown: Boolean) = edit { setA11yDisclosureShown(shown, it) }

    suspend fun migrateMorphDrawerDefault() {
        edit { migrateMorphDrawerDefault(it) }
    }

    suspend fun migratePixelDrawerDefaultOn() {
        edit { migratePixelDrawerDefaultOn(it) }
    }

    suspend fun setClockHourFormat(format: ClockHourFormat) = edit { setClockHourFormat(format, it) }

    /**
     * Reads and increments inside one DataStore edit, which runs as a single transaction and
     * serializes with other edits, so calls made at the same time never lose an increment. A
     * missing key counts as zero, so the first call stores 1.
     */
    suspend fun recordSettingsChange() {
        context.settingsDataStore.edit { prefs ->
            prefs[Keys.SETTINGS_CHANGES] = (prefs[Keys.SETTINGS_CHANGES] ?: 0) + 1
        }
    }

    suspend fun recordDrawerOpen() = edit { recordDrawerOpen(it) }

    /**
     * Only ever writes true, and nothing in this class clears the flag, so calling it again leaves
     * the same stored state. Like the counter above, it writes to the DataStore directly rather
     * than through the edit helper.
     */
    suspend fun markRated() {
        context.settingsDataStore.edit { prefs -> prefs[Keys.RATING_DONE] = true }
    }

    suspend fun setClockShowBattery(on: Boolean) = edit { setClockShowBattery(on, it) }

    suspend fun setClockAlignment(align: ClockAlignment) = edit { setClockAlignment(align, it) }

    suspend fun setBadgesEnabled(enabled: Boolean) = edit { setBadgesEnabled(enabled, it) }

    suspend fun setDashboardEnabled(enabled: Boolean) = edit { setDashboardEnabled(enabled, it) }

    suspend fun setDashCard(id: String, enabled: Boolean) = edit { setDashCard(id, enabled, it) }

    suspend fun migrateV31VisualDefaults() {
        edit { migrateV31VisualDefaults(it) }
    }

    suspend fun setBadgeStyle(style: BadgeStyle) = edit { setBadgeStyle(style, it) }

    suspend fun setBadgeColor(argb: Long) = edit { setBadgeColor(argb, it) }

    suspend fun setControlCenterEnabled(on: Boolean) = edit { setControlCenterEnabled(on, it) }

    suspend fun setControlCenterGesture(g: ControlCenterGesture) = edit { setControlCenterGesture(g, it) }

    suspend fun setCategoryRail(p: CategoryRailPlacement) = edit { setCategoryRail(p, it) }

    suspend fun setClockFirstPageOnly(enabled: Boolean) = edit { setClockFirstPageOnly(enabled, it) }

    suspend fun setClockColorFromWallpaper(on: Boolean) =
        edit { setClockColorFromWallpaper(on, it) }

    suspend fun migrateV37AppearanceDefaults() {
        edit { migrateV37AppearanceDefaults(it) }
    }

    suspend fun setClockHidden(hidden: Boolean) = edit { setClockHidden(hidden, it) }

    suspend fun setClockSize(size: ClockSize) = edit { setClockSize(size, it) }

    suspend fun setAppLanguage(tag: String) = edit { setAppLanguage(tag, it) }

    suspend fun resolveDrawerHapticPrompt(keep: Boolean) = edit { resolveDrawerHapticPrompt(keep, it) }

    suspend fun migrateV38IconMetrics() {
        edit { migrateV38IconMetrics(it) }
    }

    suspend fun setAmbientEffect(effect: AmbientEffect) = edit { setAmbientEffect(effect, it) }

    suspend fun setClockScale(scale: Float) = edit { setClockScale(scale, it) }

    suspend fun resetIconFx() = edit { resetIconFx(it) }

    suspend fun setClockStyle(style: ClockStyle) = edit { setClockStyle(style, it) }

    suspend fun setAccent(accent: AccentChoice) = edit { setAccent(accent, it) }
}
