/*
 * Names six studio widget kinds; the constants carry no data.
 */
package com.elmedor.korelauncher.data.theme

enum class StudioWidgetKind { WEATHER, SEARCH, BATTERY, MUSIC, CALENDAR, SYSTEM }
