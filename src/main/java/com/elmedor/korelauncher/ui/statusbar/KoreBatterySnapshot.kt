/*
 * Immutable pair of battery percent and charging flag, compared by value.
 */
package com.elmedor.korelauncher.ui.statusbar

data class KoreBatterySnapshot(
    val percent: Int,
    val charging: Boolean,
)
