/*
 * Declares the home screen's widget catalog and three composition locals that pass clock settings,
 * clock actions and a preview flag down the Compose tree. Each NativeWidgetSpec pairs a string id
 * with a string resource and two sizes, which match the W×H labels in the section comments. The
 * family-themed specs also name a KoreWidgetFamily. The base list and the family list are joined
 * into a visible catalog of 75 specs, a separate hidden list holds 14 more, and
 * allNativeWidgetSpecs joins both for 89 in all. Everything here is private top-level state, built
 * once as the file's properties initialize, so only code in this file can reach it.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.staticCompositionLocalOf
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.widgets.KoreWidgetFamily

/**
 * Holds 54 family-themed specs in order: 12 NOTHING, 30 PIXEL and 12 CLEAN. That order is kept
 * when they are appended after the 21 base specs, so "dot_clock" lands at index 21 of
 * nativeWidgetCatalog. Every entry here passes family explicitly, while the base specs leave it to
 * NativeWidgetSpec's default. The two sizes follow the section labels: "clk_wide" at 4, 1 is the
 * 4×1 shape, and "xp_weather_col" at 1, 2 is a 1×2 column. Belonging to a family does not make a
 * spec visible, since exp_search, exp_battery and exp_date are PIXEL but sit in the hidden list.
 */
private val koreAdaptiveWidgetCatalog = listOf(
        // ── Nothing family ───────────────────────────────────────────────────
        NativeWidgetSpec("dot_clock", R.string.nwx_dot_clock, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_date", R.string.nwx_dot_date, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_battery", R.string.nwx_dot_battery, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_media", R.string.nwx_dot_media, 4, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_weather", R.string.nwx_dot_weather, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_screen_time", R.string.nwx_dot_screen_time, 4, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_analog", R.string.nwx_dot_analog, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_actions", R.string.nwx_dot_actions, 4, 1, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_day", R.string.nwx_dot_day, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_next_event", R.string.nwx_dot_next_event, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_storage", R.string.nwx_dot_storage, 2, 2, family = KoreWidgetFamily.NOTHING),
        NativeWidgetSpec("dot_week", R.string.nwx_dot_week_title, 4, 2, family = KoreWidgetFamily.NOTHING),

        // ── Pixel · clocks ───────────────────────────────────────────────────
        NativeWidgetSpec("exp_clock", R.string.nwx_exp_clock, 4, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_xl", R.string.nwx_clk_xl, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_dial", R.string.nwx_clk_dial, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_word", R.string.nwx_clk_word, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_greeting", R.string.nwx_clk_greeting, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_wide", R.string.nwx_clk_wide, 4, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("clk_split", R.string.nwx_clk_split, 4, 1, family = KoreWidgetFamily.PIXEL),

        // Pixel — mini pills (1×1)
        NativeWidgetSpec("xp_mini_date", R.string.nwx_xp_mini_date, 1, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_mini_battery", R.string.nwx_xp_mini_battery, 1, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_mini_temp", R.string.nwx_xp_mini_temp, 1, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_mini_toggle", R.string.nwx_xp_mini_toggle, 1, 1, family = KoreWidgetFamily.PIXEL),

        // Pixel — 2×1 info
        NativeWidgetSpec("xp_battery", R.string.nwx_xp_battery, 2, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_storage", R.string.nwx_xp_storage, 2, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_quote", R.string.nwx_xp_quote, 2, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_countdown", R.string.nwx_xp_countdown, 2, 1, family = KoreWidgetFamily.PIXEL),

        // Pixel — columns (1×2) and 2×2
        NativeWidgetSpec("xp_weather_col", R.string.nwx_xp_weather_col, 1, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_volume_col", R.string.nwx_xp_volume_col, 1, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_day", R.string.nwx_xp_day, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_agenda", R.string.nwx_xp_agenda, 2, 2, family = KoreWidgetFamily.PIXEL),

        // Pixel — 2×2
        NativeWidgetSpec("xp_vinyl", R.string.nwx_xp_vinyl, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_toggles", R.string.nwx_xp_toggles, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_photo_cloud", R.string.nwx_xp_photo_cloud, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_sticker", R.string.nwx_xp_sticker, 2, 2, family = KoreWidgetFamily.PIXEL),

        // Pixel — wide (4×1)
        NativeWidgetSpec("xp_battery_cluster", R.string.nwx_xp_battery_cluster, 4, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_equalizer", R.string.nwx_xp_equalizer, 4, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("xp_search_bar", R.string.nwx_xp_search_bar, 4, 1, family = KoreWidgetFamily.PIXEL),

        // Pixel — 4×2
        NativeWidgetSpec("xp_weather_detail", R.string.nwx_xp_weather_detail, 4, 2, family = KoreWidgetFamily.PIXEL),

        // Pixel — media, note and tiles
        NativeWidgetSpec("exp_media", R.string.nwx_exp_media, 4, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("exp_note", R.string.nwx_exp_note, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("exp_tiles", R.string.nwx_exp_tiles, 4, 2, family = KoreWidgetFamily.PIXEL),

        // ── Clean ────────────────────────────────────────────────────────────
        NativeWidgetSpec("photo_frame", R.string.nwx_photo_frame, 2, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("photo_wide", R.string.nwx_photo_wide, 4, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("photo_tall", R.string.nwx_photo_tall, 2, 4, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_media", R.string.nwx_card_media, 4, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_battery", R.string.nwx_card_battery, 2, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_world_clock", R.string.nwx_card_world_clock, 4, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_calendar", R.string.nwx_card_calendar, 4, 4, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_activity", R.string.nwx_card_activity, 2, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_weather", R.string.nwx_card_weather, 2, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_agenda", R.string.nwx_card_agenda, 4, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_storage", R.string.nwx_card_storage, 2, 2, family = KoreWidgetFamily.CLEAN),
        NativeWidgetSpec("card_day", R.string.nwx_card_day, 2, 2, family = KoreWidgetFamily.CLEAN),
)

// Visible catalog: the base native widgets followed by the family-themed ones.
internal val nativeWidgetCatalog: List<NativeWidgetSpec> = listOf(
        NativeWidgetSpec("calendar", R.string.nw_calendar, 2, 2),
        NativeWidgetSpec("clock_flip", R.string.nw_clock_flip, 4, 2),
        NativeWidgetSpec("clock_analog_3d", R.string.nw_clock_analog_3d, 2, 2),
        NativeWidgetSpec("calendar_today", R.string.nw_calendar_today, 4, 2),
        NativeWidgetSpec("clock", R.string.nw_clock, 4, 2),
        NativeWidgetSpec("clock_analog", R.string.nw_clock_analog, 2, 2),
        NativeWidgetSpec("clock_date", R.string.nw_clock_date, 4, 2),
        NativeWidgetSpec("clock_expressive", R.string.nw_clock_expressive, 2, 4),
        NativeWidgetSpec("music", R.string.nw_music, 2, 2),
        NativeWidgetSpec("music_expanded", R.string.nw_music_expanded, 4, 2),
        NativeWidgetSpec("music_color", R.string.nw_music_color, 4, 2),
        NativeWidgetSpec("music_teal_wave", R.string.nw_music_teal_wave, 2, 2),
        NativeWidgetSpec("status_color", R.string.nw_status_color, 2, 2),
        NativeWidgetSpec("search", R.string.nw_search, 4, 1),
        NativeWidgetSpec("controls_expressive", R.string.nw_controls_expressive, 2, 2),
        NativeWidgetSpec("search_expressive", R.string.nw_search_expressive, 4, 1),
        NativeWidgetSpec("battery_bar", R.string.nw_battery_bar, 2, 1),
        NativeWidgetSpec("battery", R.string.nw_battery, 2, 2),
        NativeWidgetSpec("earbuds", R.string.nw_earbuds, 2, 2),
        NativeWidgetSpec("weather", R.string.nw_weather, 2, 2),
        NativeWidgetSpec("notes", R.string.nw_notes, 2, 2),
) + koreAdaptiveWidgetCatalog

// Specs kept out of the visible catalog.
internal val hiddenNativeWidgetCatalog = listOf(
        NativeWidgetSpec("clock_color", R.string.nw_clock_color, 2, 2),
        NativeWidgetSpec("music_compact", R.string.nw_music_compact, 4, 1),
        NativeWidgetSpec("music_teal_art", R.string.nw_music_teal_art, 2, 2),
        NativeWidgetSpec("music_teal_orbit", R.string.nw_music_teal_orbit, 2, 2),
        NativeWidgetSpec("music_teal_split", R.string.nw_music_teal_split, 2, 2),
        NativeWidgetSpec("music_teal_minimal", R.string.nw_music_teal_minimal, 2, 2),
        NativeWidgetSpec("calendar_color", R.string.nw_calendar_color, 2, 2),
        NativeWidgetSpec("device_status", R.string.nw_device_status, 2, 2),
        NativeWidgetSpec("search_color", R.string.nw_search_color, 4, 1),
        NativeWidgetSpec("battery_expressive", R.string.nw_battery_expressive, 2, 2),
        NativeWidgetSpec("notes_expressive", R.string.nw_notes_expressive, 2, 2),
        NativeWidgetSpec("exp_search", R.string.nwx_exp_search, 4, 1, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("exp_battery", R.string.nwx_exp_battery, 2, 2, family = KoreWidgetFamily.PIXEL),
        NativeWidgetSpec("exp_date", R.string.nwx_exp_date, 2, 2, family = KoreWidgetFamily.PIXEL),
)
