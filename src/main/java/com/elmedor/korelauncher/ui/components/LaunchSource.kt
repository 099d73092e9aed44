package com.elmedor.korelauncher.ui.components

import android.graphics.Rect
import android.os.Bundle

/**
 * Snapshot of where a tile was at the moment of click, together with the activity options bundle
 * built from it (null if none could be built).
 */
data class LaunchSource(val bounds: Rect, val options: Bundle?)
