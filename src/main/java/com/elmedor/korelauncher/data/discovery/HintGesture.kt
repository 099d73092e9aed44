package com.elmedor.korelauncher.data.discovery

/** The gesture hint attached to a suggestion. */
enum class HintGesture { NONE, LONG_PRESS_HOME, LONG_PRESS_ICON }
