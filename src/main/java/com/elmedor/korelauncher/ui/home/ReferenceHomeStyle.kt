/*
 * Lists the three selectable home-screen looks as distinct constants.
 */
package com.elmedor.korelauncher.ui.home

enum class ReferenceHomeStyle {
    KLWP_DARK,
    KLWP_LIGHT,
    MONOCHROME,
}
