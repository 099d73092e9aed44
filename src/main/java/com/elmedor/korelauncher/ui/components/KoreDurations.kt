/*
 * Enter and exit durations are paired for each surface, each exit shorter than its enter, plus
 * stagger steps.
 */
package com.elmedor.korelauncher.ui.components

/** Exit is shorter than enter. */
object KoreDurations {
    const val SCREEN_ENTER = 320
    const val SCREEN_EXIT = 220
    const val MENU_ENTER = 260
    const val MENU_EXIT = 150
    const val DIALOG_ENTER = 220
    const val DIALOG_EXIT = 140
    const val STAGGER_STEP = 22
    const val SECTION_STAGGER_STEP = 30
}
