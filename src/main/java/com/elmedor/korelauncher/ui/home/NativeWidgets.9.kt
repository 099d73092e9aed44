/*
 * Maps a stored widget key string to the composable that draws it, so every home-screen slot can
 * be rendered by calling one function with its key and a layout modifier. The function holds no
 * state and performs no lookup beyond a single string match. It passes the caller's modifier
 * unchanged to whichever renderer is chosen. Some keys share a renderer: "calendar" and
 * "calendar_today" both draw IosCalendarWidget. The five teal music keys all reach
 * KoreTealMusicWidget and differ only in the TealMusicStyle value passed with them.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.ui.home.widgets.CleanActivityWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanCalendarWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanWeatherWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanDayWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanWorldClockWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.CleanAgendaWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveClockXlWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveSplitCardWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveGreetingWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveRadialDialWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveClockWideWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWordClockWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniDateWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniTempWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveEqualizerWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWeatherDetailWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveToggleGridWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveCountdownWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveDayWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveBatteryBarWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveBatteryClusterWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveAgendaWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveVolumeColumnWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveWeatherColumnWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressivePhotoCloudWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveMiniToggleWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveStickerWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveQuoteWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveVinylWidget
import com.elmedor.korelauncher.ui.home.widgets.ExpressiveSearchBarWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingQuickActionsWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingClockWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingScreenTimeWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingAnalogClockWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingWeatherWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingDateWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingNextEventWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingStorageWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingWeekWidget
import com.elmedor.korelauncher.ui.home.widgets.NothingDayProgressWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoCardWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoDateWidget
import com.elmedor.korelauncher.ui.home.widgets.PhotoFrameWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelDateWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelNoteWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelBatteryWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelSearchWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelClockWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelMediaWidget
import com.elmedor.korelauncher.ui.home.widgets.PixelQuickTilesWidget

/** Routes a widget [type] to its renderer. Unknown types render blank. */
@Composable
fun NativeWidgetView(type: String, modifier: Modifier = Modifier) {
    // The when compares type with each string literal using equals, which is case-sensitive, and
    // runs the first branch that matches. For example, "Clock" or " clock" falls through to else,
    // while "music_teal_orbit" calls KoreTealMusicWidget with TealMusicStyle.ORBIT. An empty
    // string also reaches else, which draws an empty Box that still applies the caller's modifier,
    // so any size or padding it sets keeps the slot's space. A new key needs its own branch here.
    // If a key is repeated, the later branch can never run because the earlier match always wins.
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
        "search" -> KoreSearchWidget(modifier)
        "device_status" -> KoreDeviceStatusWidget(modifier)
        "battery_bar" -> BatteryBarWidget(modifier)
        // ── iOS-style widgets ────────────────────────────────────
        "battery" -> IosBatteryWidget(modifier)
        "calendar" -> IosCalendarWidget(modifier)
        "calendar_today" -> IosCalendarWidget(modifier)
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
        // ── Kore expressive widgets ──────────────────────────────
        "music" -> KoreConnectedMusicWidget(modifier)
        "battery_expressive" -> KoreExpressiveBatteryWidget(modifier)
        "search_expressive" -> KoreExpressiveSearchWidget(modifier)
        "notes_expressive" -> KoreExpressiveNotesWidget(modifier)
        "controls_expressive" -> KoreExpressiveControlsWidget(modifier)
        "earbuds" -> EarbudsWidget(modifier)
        // ── Color widgets ────────────────────────────────────────
        "clock_color" -> KoreColorClockWidget(modifier)
        "music_color" -> KoreColorMusicWidget(modifier)
        "search_color" -> KoreColorSearchWidget(modifier)
        "status_color" -> KoreColorStatusWidget(modifier)
        "calendar_color" -> KoreColorCalendarWidget(modifier)
        // ── Clock designs ────────────────────────────────────────
        "clock_expressive" -> KoreExpressiveClockWidget(modifier)
        "clock_analog" -> KoreAnalogClockWidget(modifier)
        "clock_flip" -> KoreFlipClockWidget(modifier)
        "clock_analog_3d" -> KoreThreeDimensionalClockWidget(modifier)
        "clock_date" -> KoreDateClockWidget(modifier)
        // ── Music designs ────────────────────────────────────────
        "music_compact" -> KoreCompactMusicWidget(modifier)
        "music_expanded" -> KoreExpandedMusicWidget(modifier)
        // ── Photos ───────────────────────────────────────────────
        "photo_frame" -> PhotoFrameWidget(modifier)
        "photo_tall" -> PhotoCardWidget(modifier)
        "photo_wide" -> PhotoDateWidget(modifier)
        // ── Pixel-style widgets ──────────────────────────────────
        "exp_date" -> PixelDateWidget(modifier)
        "exp_clock" -> PixelClockWidget(modifier)
        "exp_battery" -> PixelBatteryWidget(modifier)
        "exp_note" -> PixelNoteWidget(modifier)
        "exp_search" -> PixelSearchWidget(modifier)
        "exp_media" -> PixelMediaWidget(modifier)
        "exp_tiles" -> PixelQuickTilesWidget(modifier)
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
        // ── Teal music players ───────────────────────────────────
        "music_teal_wave" -> KoreTealMusicWidget(TealMusicStyle.WAVE, modifier)
        "music_teal_minimal" -> KoreTealMusicWidget(TealMusicStyle.MINIMAL, modifier)
        "music_teal_split" -> KoreTealMusicWidget(TealMusicStyle.SPLIT, modifier)
        "music_teal_orbit" -> KoreTealMusicWidget(TealMusicStyle.ORBIT, modifier)
        "music_teal_art" -> KoreTealMusicWidget(TealMusicStyle.ARTWORK, modifier)
        // ── Expressive clocks and greeting ───────────────────────
        "clk_xl" -> ExpressiveClockXlWidget(modifier)
        "clk_split" -> ExpressiveSplitCardWidget(modifier)
        "clk_dial" -> ExpressiveRadialDialWidget(modifier)
        "clk_greeting" -> ExpressiveGreetingWidget(modifier)
        "clk_wide" -> ExpressiveClockWideWidget(modifier)
        "clk_word" -> ExpressiveWordClockWidget(modifier)
        else -> Box(modifier)
    }
}
