package com.elmedor.korelauncher.ui.widgetstudio

/** Names of the data sources a widget element can be filled from. */
object WidgetFillSources {
    /**
     * Fixed lowercase names; storage and ram match the WidgetData readers.
     */
    val all: List<String> = listOf("battery", "storage", "ram")
}
