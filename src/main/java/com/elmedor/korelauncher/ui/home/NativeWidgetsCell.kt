/*
 * A built-in widget placed on a home cell: the shared widget data and the clock settings are
 * provided here (the home provides the clock settings), then the type is drawn by its renderer. NativeWidgetView (NativeWidgets.9.kt)
 * routes all catalog types but stays out of the build until every renderer it names compiles, so
 * this routes the ones that do; the page editor offers only these.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.ui.home.widgets.CleanActivityWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanAgendaWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanCalendarWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanDayWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanWeatherWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanWorldClockWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveAgendaWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveBatteryBarWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveBatteryClusterWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveClockWideWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveClockXlWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveCountdownWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveDayWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveEqualizerWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveGreetingWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniDateWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniTempWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniToggleWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressivePhotoCloudWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveQuoteWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveRadialDialWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveSearchBarWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveSplitCardWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveStickerWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveToggleGridWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveVinylWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveVolumeColumnWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWeatherColumnWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWeatherDetailWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWordClockWidget
import com.elmedor.korelauncher.ui.home.widgets.LocalKoreWidgetData
import com.elmedor.korelauncher.ui.home.widgets.NothingAnalogClockWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingClockWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingDateWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingDayProgressWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingNextEventWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingQuickActionsWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingScreenTimeWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingWeatherWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingWeekWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoCardWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoDateWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoFrameWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelClockWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelDateWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelNoteWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelQuickTilesWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelSearchWidget
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreWidgetData

/** The built-in widget types a home cell can draw, in the order the page editor lists them. */
internal val homeNativeWidgetTypes = listOf(
    "clock",
    // Flip and 3D clocks (WidgetClockAndPreviews.kt)
    "clock_flip", "clock_analog_3d",
    "weather", "notes",
    "card_weather", "card_calendar", "card_agenda", "card_media", "card_battery", "card_activity",
    "card_world_clock", "card_storage", "card_day", "battery_bar", "battery", "calendar",
    "calendar_today", "earbuds",
    // Music, search, device status and the Kore expressive widgets.
    "music", "music_compact", "music_expanded", "music_teal_wave", "music_teal_minimal",
    "music_teal_split", "music_teal_orbit", "music_teal_art", "search", "search_expressive",
    "device_status", "battery_expressive", "notes_expressive", "controls_expressive",
    "dot_clock", "dot_date", "dot_week", "dot_day", "dot_weather", "dot_battery",
    "dot_media", "dot_screen_time", "dot_next_event", "dot_storage", "dot_actions", "dot_analog",
    "photo_frame", "photo_tall", "photo_wide", "xp_search_bar", "xp_battery", "xp_battery_cluster",
    "xp_mini_battery", "xp_mini_temp", "xp_mini_date", "xp_mini_toggle", "xp_weather_col",
    "xp_volume_col", "xp_day", "xp_agenda", "xp_weather_detail", "xp_toggles", "xp_countdown",
    "xp_equalizer", "xp_photo_cloud", "xp_storage", "xp_sticker", "xp_quote", "xp_vinyl",
    "clk_xl", "clk_split", "clk_dial", "clk_greeting", "clk_wide", "clk_word",
    // Clock designs.
    "clock_expressive", "clock_analog", "clock_date",
    // Colour widgets; clock_color, search_color and calendar_color are hidden in the catalog.
    "music_color", "status_color",
    // Pixel widgets; exp_date, exp_battery and exp_search are hidden in the catalog.
    "exp_clock", "exp_media", "exp_note", "exp_tiles",
)

/** Draws the built-in widget [type] with the device data the widget faces share. */
@Composable
internal fun NativeWidgetCell(type: String, modifier: Modifier = Modifier) {
    CompositionLocalProvider(LocalKoreWidgetData provides rememberKoreWidgetData()) {
        when (type) {
            "clock" -> NativeClockWidget(modifier)
            "weather" -> NativeWeatherWidget(modifier)
            "notes" -> NativeNotesWidget(modifier)
            // ── Clean home-grid designs ──────────────────────────────
            "card_weather" -> CleanWeatherWidget(modifier)
            "card_calendar" -> CleanCalendarWidget(modifier)
            "card_agenda" -> CleanAgendaWidget(modifier)
            "card_media" -> CleanMediaWidget(modifier)
            "card_battery" -> CleanBatteryWidget(modifier)
            "card_activity" -> CleanActivityWidget(modifier)
            "card_world_clock" -> CleanWorldClockWidget(modifier)
            "card_storage" -> CleanStorageWidget(modifier)
            "card_day" -> CleanDayWidget(modifier)
            // ── iOS-style widgets, battery bar and earbuds ───────────
            "battery_bar" -> BatteryBarWidget(modifier)
            "battery" -> IosBatteryWidget(modifier)
            "calendar" -> IosCalendarWidget(modifier)
            "calendar_today" -> IosCalendarWidget(modifier)
            "earbuds" -> EarbudsWidget(modifier)
            // ── Music, search, device status and Kore expressive widgets ──
            "music" -> KoreConnectedMusicWidget(modifier)
            "music_compact" -> KoreCompactMusicWidget(modifier)
            "music_expanded" -> KoreExpandedMusicWidget(modifier)
            "music_teal_wave" -> KoreTealMusicWidget(TealMusicStyle.WAVE, modifier)
            "music_teal_minimal" -> KoreTealMusicWidget(TealMusicStyle.MINIMAL, modifier)
            "music_teal_split" -> KoreTealMusicWidget(TealMusicStyle.SPLIT, modifier)
            "music_teal_orbit" -> KoreTealMusicWidget(TealMusicStyle.ORBIT, modifier)
            "music_teal_art" -> KoreTealMusicWidget(TealMusicStyle.ARTWORK, modifier)
            "search" -> KoreSearchWidget(modifier)
            "search_expressive" -> KoreExpressiveSearchWidget(modifier)
            "device_status" -> KoreDeviceStatusWidget(modifier)
            "battery_expressive" -> KoreExpressiveBatteryWidget(modifier)
            "notes_expressive" -> KoreExpressiveNotesWidget(modifier)
            "controls_expressive" -> KoreExpressiveControlsWidget(modifier)
            // ── Nothing-style widgets ────────────────────────────────
            "dot_clock" -> NothingClockWidget(modifier)
            "dot_date" -> NothingDateWidget(modifier)
            "dot_week" -> NothingWeekWidget(modifier)
            "dot_day" -> NothingDayProgressWidget(modifier)
            "dot_weather" -> NothingWeatherWidget(modifier)
            "dot_battery" -> NothingBatteryWidget(modifier)
            "dot_media" -> NothingMediaWidget(modifier)
            "dot_screen_time" -> NothingScreenTimeWidget(modifier)
            "dot_next_event" -> NothingNextEventWidget(modifier)
            "dot_storage" -> NothingStorageWidget(modifier)
            "dot_actions" -> NothingQuickActionsWidget(modifier)
            "dot_analog" -> NothingAnalogClockWidget(modifier)
            // ── Photos ───────────────────────────────────────────────
            "photo_frame" -> PhotoFrameWidget(modifier)
            "photo_tall" -> PhotoCardWidget(modifier)
            "photo_wide" -> PhotoDateWidget(modifier)
            // ── Expressive tiles ─────────────────────────────────────
            "xp_search_bar" -> ExpressiveSearchBarWidget(modifier)
            "xp_battery" -> ExpressiveBatteryBarWidget(modifier)
            "xp_battery_cluster" -> ExpressiveBatteryClusterWidget(modifier)
            "xp_mini_battery" -> ExpressiveMiniBatteryWidget(modifier)
            "xp_mini_temp" -> ExpressiveMiniTempWidget(modifier)
            "xp_mini_date" -> ExpressiveMiniDateWidget(modifier)
            "xp_mini_toggle" -> ExpressiveMiniToggleWidget(modifier)
            "xp_weather_col" -> ExpressiveWeatherColumnWidget(modifier)
            "xp_volume_col" -> ExpressiveVolumeColumnWidget(modifier)
            "xp_day" -> ExpressiveDayWidget(modifier)
            "xp_agenda" -> ExpressiveAgendaWidget(modifier)
            "xp_weather_detail" -> ExpressiveWeatherDetailWidget(modifier)
            "xp_toggles" -> ExpressiveToggleGridWidget(modifier)
            "xp_countdown" -> ExpressiveCountdownWidget(modifier)
            "xp_equalizer" -> ExpressiveEqualizerWidget(modifier)
            "xp_photo_cloud" -> ExpressivePhotoCloudWidget(modifier)
            "xp_storage" -> ExpressiveStorageWidget(modifier)
            "xp_sticker" -> ExpressiveStickerWidget(modifier)
            "xp_quote" -> ExpressiveQuoteWidget(modifier)
            "xp_vinyl" -> ExpressiveVinylWidget(modifier)
            // ── Expressive clocks and greeting ───────────────────────
            "clk_xl" -> ExpressiveClockXlWidget(modifier)
            "clk_split" -> ExpressiveSplitCardWidget(modifier)
            "clk_dial" -> ExpressiveRadialDialWidget(modifier)
            "clk_greeting" -> ExpressiveGreetingWidget(modifier)
            "clk_wide" -> ExpressiveClockWideWidget(modifier)
            "clk_word" -> ExpressiveWordClockWidget(modifier)
            // ── Color widgets ────────────────────────────────────────
            "clock_color" -> KoreColorClockWidget(modifier)
            "music_color" -> KoreColorMusicWidget(modifier)
            "search_color" -> KoreColorSearchWidget(modifier)
            "status_color" -> KoreColorStatusWidget(modifier)
            "calendar_color" -> KoreColorCalendarWidget(modifier)
            // ── Clock designs ────────────────────────────────────────
            "clock_expressive" -> KoreExpressiveClockWidget(modifier)
            "clock_analog" -> KoreAnalogClockWidget(modifier)
            "clock_date" -> KoreDateClockWidget(modifier)
            // ── Pixel-style widgets ──────────────────────────────────
            "exp_date" -> PixelDateWidget(modifier)
            "exp_clock" -> PixelClockWidget(modifier)
            "exp_battery" -> PixelBatteryWidget(modifier)
            "exp_note" -> PixelNoteWidget(modifier)
            "exp_search" -> PixelSearchWidget(modifier)
            "exp_media" -> PixelMediaWidget(modifier)
            "exp_tiles" -> PixelQuickTilesWidget(modifier)
            // ── Flip and 3D clocks ───────────────────────────────────
            "clock_flip" -> KoreFlipClockWidget(modifier)
            "clock_analog_3d" -> KoreThreeDimensionalClockWidget(modifier)
            else -> Box(modifier)
        }
    }
}
