/*
 * A built-in widget placed on a home cell: the shared widget data the widget faces read is provided
 * here (the home provides the clock settings), then NativeWidgetView draws the type.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.ui.home.widgets.LocalKoreWidgetData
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
        NativeWidgetView(type, modifier)
    }
}
