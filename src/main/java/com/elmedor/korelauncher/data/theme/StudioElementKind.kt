/*
 * Names eight studio element kinds; the constants carry no data.
 */
package com.elmedor.korelauncher.data.theme

enum class StudioElementKind { CLOCK, SHAPE, APP, APP_GRID, APP_LIST, WIDGET, TEXT, IMAGE }
