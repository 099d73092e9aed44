package com.elmedor.korelauncher.data.widgetstudio

/**
 * The {placeholder} tokens a user can type/tap into a text widget.
 */
object WidgetBindings {

    /** Palette tokens, in display order. */
    val all: List<String> = listOf(
        "{time}", "{time24}", "{date}", "{day}", "{day_short}", "{month}", "{date_num}",
        "{battery}", "{music_title}", "{music_artist}",
        "{temperature}", "{weather}", "{humidity}",
        "{storage_used}", "{storage_total}",
        "{ram_used}", "{ram_total}",
        "{next_alarm}",
        "{network}",
    )
}
