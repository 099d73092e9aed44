package com.elmedor.korelauncher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import org.json.JSONArray

/**
 * The delegate keeps one DataStore per process for the "kore_settings" file. A second DataStore
 * opened on the same file fails, so every read and write here goes through this property.
 */
private val Context.settingsDataStore by preferencesDataStore(name = "kore_settings")

// Parses a stored enum name; a missing or unknown value falls back to the default.
private inline fun <reified T : Enum<T>> String?.toEnum(default: T): T =
    this?.runCatching { enumValueOf<T>(this) }?.getOrNull() ?: default

/** The minimum and maximum home-icon scale offered in settings, as fractions of the default size. */
const val ICON_SCALE_MIN = 0.10f
/**
 * The setter and iconScaleFlow both clamp to this range, so a stored value outside it still reads
 * back within it.
 */
const val ICON_SCALE_MAX = 1.00f

/**
 * History holds at most four entries. writeAndRecord keeps three older ones plus the new one, and
 * recentChangesFlow trims again on read.
 */
private const val RECENT_CHANGE_LIMIT = 4

/** Persists launcher settings and keeps a short history of recent changes. */
class SettingsRepository(private val context: Context) {

    /** The total number of entries an app search shows. */
    val searchLimitFlow: Flow<Int> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.SEARCH_LIMIT] ?: 7).coerceAtLeast(1)
        }

    /** The number of columns for the grid app drawer. */
    val drawerColumnsFlow: Flow<Int> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.DRAWER_COLUMNS] ?: 4).coerceIn(3, 6)
        }

    /** The hidden apps the user chose to reveal in the drawer (their component strings). */
    val revealedAppsFlow: Flow<Set<String>> =
        context.settingsDataStore.data.map {
            // A missing key reads as an empty set. setAppRevealed removes the key rather than
            // storing an empty set, so both states mean the same.
            it[SettingKeys.REVEALED_APPS].orEmpty()
        }

    /** The app component currently shown in the left pager slot, or blank when hidden. */
    val leftSlotAppFlow: Flow<String> =
        context.settingsDataStore.data.map { it[SettingKeys.LEFT_SLOT_APP].orEmpty() }

    /** The app component currently shown in the right pager slot, or blank when hidden. */
    val rightSlotAppFlow: Flow<String> =
        context.settingsDataStore.data.map { it[SettingKeys.RIGHT_SLOT_APP].orEmpty() }

    /** The last user change per resettable setting, newest first, capped at four entries. */
    val recentChangesFlow: Flow<List<SettingChange>> =
        context.settingsDataStore.data.map { prefs ->
            prefs[SettingKeys.RECENT_CHANGES_JSON]
                ?.let { JSONArray(it).toSettingChangeList() }
                ?.take(RECENT_CHANGE_LIMIT)
                .orEmpty()
        }

    /** The home-screen icon scale (a fraction in [ICON_SCALE_MIN, ICON_SCALE_MAX]). */
    val iconScaleFlow: Flow<Float> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.ICON_SCALE] ?: 1.0f).coerceIn(ICON_SCALE_MIN, ICON_SCALE_MAX)
        }

    /** Raw font size in sp. */
    val textSizeFlow: Flow<Float> =
        context.settingsDataStore.data.map { prefs ->
            (prefs[SettingKeys.TEXT_SIZE] ?: 14f).coerceIn(12f, 20f)
        }

    /**
     * When no home size is stored, this follows the general text size, which textSizeFlow has
     * already clamped. The result is clamped again to 12–20 sp.
     */
    val homeTextSizeFlow: Flow<Float> =
        combine(context.settingsDataStore.data, textSizeFlow) { prefs, fallback ->
            (prefs[SettingKeys.HOME_TEXT_SIZE] ?: fallback).coerceIn(12f, 20f)
        }

    /**
     * Falls back to the general text size in the same way as homeTextSizeFlow.
     */
    val appTextSizeFlow: Flow<Float> =
        combine(context.settingsDataStore.data, textSizeFlow) { prefs, fallback ->
            (prefs[SettingKeys.APP_TEXT_SIZE] ?: fallback).coerceIn(12f, 20f)
        }

    /** Opacity for theme shape surfaces, as a fraction from 0 to 1. */
    val iconTransparencyFlow: Flow<Float> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.ICON_TRANSPARENCY] ?: 20).coerceIn(0, 40) / 40f
        }

    val textBoldFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.TEXT_WEIGHT_BOLD] ?: false
    }

    val textItalicFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.TEXT_ITALIC] ?: false
    }

    val appAlphabetStyleFlow: Flow<AppAlphabetStyle> = context.settingsDataStore.data.map {
        it[SettingKeys.APP_ALPHABET_STYLE].toEnum(AppAlphabetStyle.SIDE)
    }

    val homeClockSizeFlow: Flow<Float> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.HOME_CLOCK_SIZE] ?: 1f).coerceIn(0.5f, 2f)
        }

    val homeClockPlacementFlow: Flow<HomeClockPlacement> =
        context.settingsDataStore.data.map {
            it[SettingKeys.HOME_CLOCK_PLACEMENT].toEnum(HomeClockPlacement.TOP)
        }

    val homeDividerFlow: Flow<HomeDivider> =
        context.settingsDataStore.data.map {
            it[SettingKeys.HOME_DIVIDER].toEnum(HomeDivider.NONE)
        }

    val statusBarClockFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.STATUS_BAR_CLOCK] ?: false
    }

    val statusBarClockStyleFlow: Flow<StatusBarClockStyle> =
        context.settingsDataStore.data.map {
            it[SettingKeys.STATUS_BAR_CLOCK_STYLE].toEnum(StatusBarClockStyle.SOLID)
        }

    val statusBarDateFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.STATUS_BAR_DATE] ?: false
    }

    val statusBarBatteryFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.STATUS_BAR_BATTERY] ?: false
    }

    val statusBarBatteryStyleFlow: Flow<StatusBarBatteryStyle> =
        context.settingsDataStore.data.map {
            it[SettingKeys.STATUS_BAR_BATTERY_STYLE].toEnum(StatusBarBatteryStyle.OUTLINE)
        }

    /**
     * The color is stored as a Long and narrowed with toInt, which keeps the low 32 bits. The
     * default 0xFFFFFFFF (opaque white) becomes -1 as an Int.
     */
    val statusBarBatteryColorFlow: Flow<Int> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.STATUS_BAR_BATTERY_COLOR] ?: 0xFFFFFFFF).toInt()
        }

    val statusBarNotificationStyleFlow: Flow<StatusBarNotificationStyle> =
        context.settingsDataStore.data.map {
            it[SettingKeys.STATUS_BAR_NOTIFICATION_STYLE].toEnum(StatusBarNotificationStyle.DOTS)
        }

    val statusBarItalicFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.STATUS_BAR_ITALIC] ?: false
    }

    val newAppDotFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.NEW_APP_DOT] ?: false
    }

    val contextualBackKeyFlow: Flow<Boolean> = context.settingsDataStore.data.map {
        it[SettingKeys.CONTEXTUAL_BACK_KEY] ?: true
    }

    val screenTimeoutFlow: Flow<ScreenTimeout> = context.settingsDataStore.data.map {
        it[SettingKeys.SCREEN_TIMEOUT].toEnum(ScreenTimeout.MINUTES_1)
    }

    val updateNoticeFlow: Flow<Boolean> =
        context.settingsDataStore.data.map {
            it[SettingKeys.UPDATE_NOTICE] ?: true
        }

    /** The stored theme mode. */
    val themeModeFlow: Flow<ThemeMode> =
        context.settingsDataStore.data.map {
            it[SettingKeys.THEME_MODE].toEnum(ThemeMode.SYSTEM)
        }

    val scheduledLightHourFlow: Flow<Int> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.SCHEDULED_LIGHT_HOUR] ?: 6).coerceIn(0, 23)
        }

    val scheduledDarkHourFlow: Flow<Int> =
        context.settingsDataStore.data.map {
            (it[SettingKeys.SCHEDULED_DARK_HOUR] ?: 20).coerceIn(0, 23)
        }

    val wallpaperUriFlow: Flow<String> =
        context.settingsDataStore.data.map {
            it[SettingKeys.WALLPAPER_URI].orEmpty()
        }

    val wallpaperTargetFlow: Flow<WallpaperTarget> =
        context.settingsDataStore.data.map {
            it[SettingKeys.WALLPAPER_TARGET].toEnum(WallpaperTarget.HOME)
        }

    val leftSwipeFlow: Flow<SwipeAction> =
        context.settingsDataStore.data.map {
            it[SettingKeys.LEFT_SWIPE].toEnum(SwipeAction.OPEN_APP)
        }

    val rightSwipeFlow: Flow<SwipeAction> =
        context.settingsDataStore.data.map {
            it[SettingKeys.RIGHT_SWIPE].toEnum(SwipeAction.OPEN_APP)
        }

    val pullDownFlow: Flow<SwipeAction> =
        context.settingsDataStore.data.map {
            it[SettingKeys.PULL_DOWN].toEnum(SwipeAction.CLOSE_APP)
        }

    suspend fun setSearchLimit(limit: Int) {
        writeAndRecord { it[SettingKeys.SEARCH_LIMIT] = limit.coerceAtLeast(1) }
    }

    suspend fun setDrawerColumns(columns: Int) {
        writeAndRecord { it[SettingKeys.DRAWER_COLUMNS] = columns.coerceIn(3, 6) }
    }

    /** Reveals (or re-hides) one app in the drawer by toggling its component in the revealed set. */
    suspend fun setAppRevealed(component: String, revealed: Boolean) {
        writeAndRecord {
            val current = it[SettingKeys.REVEALED_APPS].orEmpty()
            // Adding a component that is already present, or removing one that is absent, leaves
            // the set unchanged. writeAndRecord then finds no difference and records nothing.
            val next = if (revealed) current + component else current - component
            if (next.isEmpty()) it.remove(SettingKeys.REVEALED_APPS)
            else it[SettingKeys.REVEALED_APPS] = next
        }
    }

    /** Assigns an app to one pager slot. A blank component hides that slot. */
    suspend fun setPagerSlotApp(right: Boolean, component: String) {
        writeAndRecord {
            val key = if (right) SettingKeys.RIGHT_SLOT_APP else SettingKeys.LEFT_SLOT_APP
            // A blank component deletes the key, so leftSlotAppFlow and rightSlotAppFlow emit "".
            if (component.isBlank()) it.remove(key) else it[key] = component
        }
    }

    suspend fun setIconScale(scale: Float) {
        writeAndRecord {
            it[SettingKeys.ICON_SCALE] = scale.coerceIn(ICON_SCALE_MIN, ICON_SCALE_MAX)
        }
    }

    suspend fun setTextSize(size: Float) {
        writeAndRecord { it[SettingKeys.TEXT_SIZE] = size.coerceIn(12f, 20f) }
    }

    suspend fun setHomeTextSize(size: Float) {
        writeAndRecord { it[SettingKeys.HOME_TEXT_SIZE] = size.coerceIn(12f, 20f) }
    }

    suspend fun setAppTextSize(size: Float) {
        writeAndRecord { it[SettingKeys.APP_TEXT_SIZE] = size.coerceIn(12f, 20f) }
    }

    suspend fun setIconTransparency(value: Float) {
        // The value is stored as a whole step from 0 to 40 and truncated. For example, 0.51 × 40 =
        // 20.4 is stored as 20 and reads back as 0.5.
        writeAndRecord { it[SettingKeys.ICON_TRANSPARENCY] = (value.coerceIn(0f, 1f) * 40f).toInt() }
    }

    suspend fun setTextBold(bold: Boolean) {
        writeAndRecord { it[SettingKeys.TEXT_WEIGHT_BOLD] = bold }
    }

    suspend fun setTextItalic(italic: Boolean) {
        writeAndRecord { it[SettingKeys.TEXT_ITALIC] = italic }
    }

    suspend fun setAppAlphabetStyle(style: AppAlphabetStyle) {
        writeAndRecord { it[SettingKeys.APP_ALPHABET_STYLE] = style.name }
    }

    suspend fun setHomeClockSize(size: Float) {
        writeAndRecord { it[SettingKeys.HOME_CLOCK_SIZE] = size.coerceIn(0.5f, 2f) }
    }

    suspend fun setHomeClockPlacement(placement: HomeClockPlacement) {
        writeAndRecord { it[SettingKeys.HOME_CLOCK_PLACEMENT] = placement.name }
    }

    suspend fun setHomeDivider(divider: HomeDivider) {
        writeAndRecord { it[SettingKeys.HOME_DIVIDER] = divider.name }
    }

    suspend fun setStatusBarClock(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_CLOCK] = enabled }
    }

    suspend fun setStatusBarClockStyle(style: StatusBarClockStyle) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_CLOCK_STYLE] = style.name }
    }

    suspend fun setStatusBarDate(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_DATE] = enabled }
    }

    suspend fun setStatusBarBattery(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_BATTERY] = enabled }
    }

    suspend fun setStatusBarBatteryStyle(style: StatusBarBatteryStyle) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_BATTERY_STYLE] = style.name }
    }

    suspend fun setStatusBarBatteryColor(color: Int) {
        // toLong sign-extends, so an opaque color such as -1 is stored as -1L.
        // statusBarBatteryColorFlow's toInt recovers the same Int.
        writeAndRecord { it[SettingKeys.STATUS_BAR_BATTERY_COLOR] = color.toLong() }
    }

    suspend fun setStatusBarNotificationStyle(style: StatusBarNotificationStyle) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_NOTIFICATION_STYLE] = style.name }
    }

    suspend fun setStatusBarItalic(italic: Boolean) {
        writeAndRecord { it[SettingKeys.STATUS_BAR_ITALIC] = italic }
    }

    suspend fun setNewAppDot(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.NEW_APP_DOT] = enabled }
    }

    suspend fun setContextualBackKey(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.CONTEXTUAL_BACK_KEY] = enabled }
    }

    suspend fun setScreenTimeout(value: ScreenTimeout) {
        writeAndRecord { it[SettingKeys.SCREEN_TIMEOUT] = value.name }
    }

    suspend fun setUpdateNotice(enabled: Boolean) {
        writeAndRecord { it[SettingKeys.UPDATE_NOTICE] = enabled }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        writeAndRecord { it[SettingKeys.THEME_MODE] = mode.name }
    }

    suspend fun setScheduledLightHour(hour: Int) {
        writeAndRecord { it[SettingKeys.SCHEDULED_LIGHT_HOUR] = hour.coerceIn(0, 23) }
    }

    suspend fun setScheduledDarkHour(hour: Int) {
        writeAndRecord { it[SettingKeys.SCHEDULED_DARK_HOUR] = hour.coerceIn(0, 23) }
    }

    /** Persists the chosen wallpaper's content URI; a blank value clears it. */
    suspend fun setWallpaperUri(uri: String) {
        // As with the pager slots, a blank URI removes the key and wallpaperUriFlow emits "".
        writeAndRecord { if (uri.isBlank()) it.remove(SettingKeys.WALLPAPER_URI) else it[SettingKeys.WALLPAPER_URI] = uri }
    }

    suspend fun setWallpaperTarget(target: WallpaperTarget) {
        writeAndRecord { it[SettingKeys.WALLPAPER_TARGET] = target.name }
    }

    suspend fun setLeftSwipe(action: SwipeAction) {
        writeAndRecord { it[SettingKeys.LEFT_SWIPE] = action.name }
    }

    suspend fun setRightSwipe(action: SwipeAction) {
        writeAndRecord { it[SettingKeys.RIGHT_SWIPE] = action.name }
    }

    suspend fun setPullDown(action: SwipeAction) {
        writeAndRecord { it[SettingKeys.PULL_DOWN] = action.name }
    }

    /**
     * Runs the edit and the history update inside one DataStore transaction. No other write can
     * land between reading the old value, applying the edit and recording the change.
     */
    private suspend fun writeAndRecord(edit: (MutablePreferences) -> Unit) {
        context.settingsDataStore.edit { prefs ->
            val setting = settingChangeRegistry.firstOrNull { it.record(prefs) != null }
            // Read before edit runs, so this is the value being replaced. It stays null when the
            // setting had no stored value.
            val before = setting?.record(prefs)
            edit(prefs)
            // Nothing is recorded in three cases: no registry setting applies, the setting reads
            // as absent after the edit, or its value did not change (for example, setting 4
            // columns when 4 are already stored).
            if (setting == null) return@edit
            val after = setting.record(prefs) ?: return@edit
            if (before == after) return@edit

            val now = System.currentTimeMillis()
            // Drops any earlier entry for the same setting and keeps three others. For example,
            // four stored entries with one for this key leave three; the new entry brings the
            // total back to four.
            val history = prefs[SettingKeys.RECENT_CHANGES_JSON]
                ?.let { JSONArray(it).toSettingChangeList() }
                .orEmpty()
                .filterNot { it.key == setting.key }
                .take(RECENT_CHANGE_LIMIT - 1)
            // previousLabel is null when there was no earlier value. previousValue keeps the raw
            // value so undoChange can restore it exactly.
            val update = SettingChange(
                key = setting.key,
                label = context.getString(setting.labelRes),
                sectionId = setting.sectionId,
                previousLabel = before?.let { context.getString(setting.valueLabel(it)) },
                newLabel = context.getString(setting.valueLabel(after)),
                timestamp = now,
                previousValue = before,
                focusKey = setting.key,
            )
            // The new change is written ahead of the older history, which keeps the list newest
            // first.
            prefs[SettingKeys.RECENT_CHANGES_JSON] =
                update.toJson(now).put(history.toSettingChangeJson()).toString()
        }
    }

    /** Reverts a recorded change only when its current value still matches the change result. */
    @Suppress("UNCHECKED_CAST")
    suspend fun undoChange(change: SettingChange): Boolean {
        // edit's transform cannot return a result, so success is passed out through this flag. It
        // becomes true only after the revert has been written into prefs.
        var undone = false
        context.settingsDataStore.edit { prefs ->
            val setting = settingChangeRegistry.firstOrNull { it.key == change.key } ?: return@edit
            // Refuses if the setting has moved on since the change. For example, a 4→5 column
            // change is not undone once the user has picked 6. The call then returns false and the
            // history is left as it was.
            if (setting.record(prefs) != change.newValue) return@edit

            // The undone change and any other entry for the same setting leave the history.
            val history = prefs[SettingKeys.RECENT_CHANGES_JSON]
                ?.let { JSONArray(it).toSettingChangeList() }
                .orEmpty()
                .filterNot { it.key == change.key }
            // Restores the exact value the change replaced, or removes the key if the
            // setting had no value before that change.
            val previousValue = change.previousValue
            val key = setting.key
            if (previousValue == null) {
                prefs.remove(key)
            } else {
                // The key's type is erased here. previousValue must have the type the key was
                // declared with, or a later typed read of this key will fail.
                prefs[key as Preferences.Key<Any>] = previousValue
            }
            prefs[SettingKeys.RECENT_CHANGES_JSON] = history.toSettingChangeJson().toString()
            undone = true
        }
        return undone
    }
}
