package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Which gesture / hit-zone opens the Control Center panel. */
enum class ControlCenterGesture(@StringRes val labelRes: Int) {
    /** The top-right corner of the home screen. */
    TOP_RIGHT(R.string.cc_gesture_top_right),
    /** Swipe down on the status bar row. */
    STATUS_BAR(R.string.cc_gesture_status_bar),
    /** Swipe down from the right-hand edge. */
    RIGHT_EDGE(R.string.cc_gesture_right_edge),
    /** A double swipe down. */
    DOUBLE_SWIPE_DOWN(R.string.cc_gesture_double_down),
}
