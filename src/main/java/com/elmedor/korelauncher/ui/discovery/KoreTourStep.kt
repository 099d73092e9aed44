package com.elmedor.korelauncher.ui.discovery

/**
 * The guided discovery tour, in teaching order.
 * Stored as its ordinal; FINISHED (-1) ends the tour.
 */
enum class KoreTourStep {
    /** Long-press gesture lesson (home screen). */
    HOME_GESTURE,
    /** Intro to the Home Layout page. */
    EDITOR_HOME_LAYOUT,
    /** Intro to the widget gallery. */
    EDITOR_WIDGETS,
    /** Swipe-up gesture lesson (home screen). */
    DRAWER_SWIPE;

    companion object {
        const val FINISHED = -1
        /**
         * Reordering entries changes what stored ordinals mean. FINISHED and any other
         * out-of-range value return null.
         */
        fun fromStored(value: Int): KoreTourStep? = entries.getOrNull(value)
    }
}
